/*
 * Turns approved researchers into pending pool-entry rows of soebs_intopoolperson, and saves
 * changes to such rows. createTobeIntoPoolFiles reads each researcher's task and asks
 * ResearchTaskQueryService for the research plan of those tasks. It then writes one new row per
 * researcher. The other two methods write back rows the caller already holds.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 待入库对象（待进入资源池人员）
 */
public class TobeIntoPoolFileDomainService {

    private static final HRBaseServiceHelper INTOPOOL_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    private final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    public void updateFilesStatus(List<DynamicObject> files) {
        INTOPOOL_HELPER.save(files.toArray(new DynamicObject[0]));
    }

    public void updateTobeIntoPoolInfo(DynamicObject info) {
        INTOPOOL_HELPER.updateOne(info);
    }

    /**
     * 审核通过的调研人员生成待入库对象（流程中），记下其调研计划
     */
    public void createTobeIntoPoolFiles(List<DynamicObject> researchers) {
        // Each researcher must carry researchtask.id. Repeated task ids are fine, because the load
        // below returns each task row once, so toMap meets no duplicate key.
        List<Long> taskIds = researchers.stream().map(researcher -> researcher.getLong("researchtask.id")).collect(Collectors.toList());
        Map<Long, Long> taskPlanMap = Arrays.stream(researchTaskQueryService.queryResearchTasks(taskIds))
                .collect(Collectors.toMap(task -> task.getLong("id"), task -> task.getLong("researchplan.id")));
        DynamicObject[] files = researchers.stream().map(researcher -> {
            DynamicObject file = INTOPOOL_HELPER.generateEmptyDynamicObject();
            // Each row gets a fresh id here, so calling this twice for the same researchers saves
            // two rows.
            file.set("id", ID.genLongId());
            file.set("researcherid", researcher.getLong("id"));
            file.set("employee", researcher.get("employee"));
            file.set("fullname", researcher.getString("fullname"));
            // A researcher whose task was not found gets plan 0 instead of failing.
            file.set("researchplan", taskPlanMap.getOrDefault(researcher.getLong("researchtask.id"), 0L));
            file.set("filestatus", "0");
            return file;
        }).toArray(DynamicObject[]::new);
        INTOPOOL_HELPER.save(files);
    }
}
