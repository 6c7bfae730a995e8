/*
 * Validates saving a research plan, checking each plan in the batch on its own. A plan with more
 * than 200 group members gets one error and is not checked further. Otherwise the newly added
 * people not yet linked to a researcher are looked up through the researcher domain service, and
 * each one already in an ongoing research gets an error naming its current survey stage.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class EntryResearchResultSaveValidator extends AbstractValidator {

    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    /**
     * Maps a survey status code to its display text for the error message; a status not in the map
     * gives a null text in the message.
     */
    private static Map<String, String> MAP_REL_HANDLE_MAP = new ConcurrentHashMap<String, String>();

    static {
        // 调研状态对应的提示文本
        MAP_REL_HANDLE_MAP.put("A", ResManager.loadKDString("调研中", "ResearcherOnWayWhenPalnValidator_1",
                "sihc-soebs-opplugin", new Object[]{}));
        MAP_REL_HANDLE_MAP.put("B", ResManager.loadKDString("待呈报", "ResearcherOnWayWhenPalnValidator_2",
                "sihc-soebs-opplugin", new Object[]{}));
        MAP_REL_HANDLE_MAP.put("E", ResManager.loadKDString("呈报中", "ResearcherOnWayWhenPalnValidator_3",
                "sihc-soebs-opplugin", new Object[]{}));
        MAP_REL_HANDLE_MAP.put("D", ResManager.loadKDString("待入池", "ResearcherOnWayWhenPalnValidator_4",
                "sihc-soebs-opplugin", new Object[]{}));

    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // Each plan of the batch is checked on its own.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The map step does not drop any rows, so this is the row count of the group-member
            // entry, duplicates included.
            long groupMemberCount = dataEntity.getDynamicObjectCollection("groupmember").stream().map(d -> d.getString("fbasedataid")).count();
            // 201 rows fail and 200 pass; the continue skips the in-process lookup for a plan
            // already rejected.
            if (groupMemberCount > 200) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("最多支持200人。",
                        "BakResearchPlanSaveValidator_7", "sihc-soebs-opplugin", new Object[]{}));
                continue;
            }
            //判断是否为新增人员
            DynamicObjectCollection addPersonEntity = dataEntity.getDynamicObjectCollection("addpersonentity");
            // Rows whose researcher id is 0 are people added without a researcher record; only
            // their employee ids are checked.
            List<Long> addPersonEmployeeIds = addPersonEntity.stream().filter(entity -> 0L == entity.getLong("addresearcher_id")).map((d) -> (d.getLong("addemployee_id"))).collect(Collectors.toList());

            // Returns the researcher records of those employees that are still in process; an
            // empty list is passed as is when nothing was added.
            DynamicObject[] inWayResearcher = this.researcherDomainService.validateEmployeesInWay(addPersonEmployeeIds);
            if (!HRObjectUtils.isEmpty(inWayResearcher)) {
                for (DynamicObject researcher : inWayResearcher) {
                    String message = String.format(ResManager.loadKDString("%s：该人员正在%s，请移除此人员后重试。",
                            "ResearcherOnWayWhenPalnValidator_0", "sihc-soebs-opplugin", new Object[]{}), researcher.get("fullname"),
                            MAP_REL_HANDLE_MAP.get(researcher.getString("surverystatus")));
                    // One message per in-process researcher, on its plan.
                    addErrorMessage(extendedDataEntity, message);
                }
            }
        }
    }


}
