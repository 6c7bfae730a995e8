/*
 * Checks the exit to-do operation on reserve cadre files in three passes, keyed by each entity's
 * employee global person id. Pass one rejects entities whose operate status is not "1" (pending).
 * The files of the remaining persons are then loaded once. Pass two rejects persons whose file is
 * already in a running exit application, and pass three rejects persons whose file already has an
 * exit date. The shared errorBakcadreList carries rejected person ids forward, so a person gets at
 * most one message from passes two and three after failing an earlier pass.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * 后备干部档案退出待办操作状态-校验器
 */
public class BakCadreTodoStatusValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Holds every selected person, including those rejected in pass one; the filter below
        // removes them.
        List<Long> globalPersonIds = new ArrayList<>(getDataEntities().length);
        List<Long> errorBakcadreList = new ArrayList<>(10);
        // 校验操作状态
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            globalPersonIds.add(dataEntity.getLong("employee.globalperson.id"));
            String operateStatus = dataEntity.getString("operatestatus");
            if (!HRStringUtils.equals(operateStatus, "1")) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("仅支持对后备干部档案操作状态为“待处理”的数据进行操作。",
                                "BakCadreTodoStatusValidator", "sihc-soebs-opplugin", new Object[0]));
                // Recorded by person id, not by entity, so every selected entity for that person
                // is skipped by the later passes.
                errorBakcadreList.add(dataEntity.getLong("employee.globalperson.id"));
            }
        }

        List<Long> checkedPersonIds = globalPersonIds.stream().filter(personId -> !errorBakcadreList.contains(personId))
                .collect(Collectors.toList());
        // Loads only the current version of files with business status "1". A person with no such
        // file gets no map entry, so passes two and three add no error for them.
        DynamicObject[] bakCadreFileDOArr = HRBaseServiceHelper.create("soebs_bakcadrefile").query(
                "id, employee, bakexitdate",
                new QFilter[]{
                        new QFilter("employee.globalperson.id", "in", checkedPersonIds),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1")
                });
        // 校验进行中的退出申请单
        Map<Long, Long> bakIdMap = Arrays.stream(bakCadreFileDOArr).collect(Collectors
                .toMap(bakCadreFile -> bakCadreFile.getLong("employee.globalperson.id"), bakCadreFile -> bakCadreFile.getLong("id")));

        // Given the ids of all loaded files, this returns those that already have an exit
        // application in process.
        List<Long> inWayBakcadreIds = RemoveBakCadreFileService.batchValidateInWay(
                Arrays.stream(bakCadreFileDOArr).map(bakCadreFile -> bakCadreFile.getLong("id"))
                        .collect(Collectors.toList()));

        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The null check covers persons missing from the query, that is, those rejected in
            // pass one or those without a matching current file.
            if (bakIdMap.get(extendedDataEntity.getDataEntity().getLong("employee.globalperson.id")) != null &&
                    inWayBakcadreIds.contains(bakIdMap.get(extendedDataEntity.getDataEntity().getLong("employee.globalperson.id")))) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("已存在流程中的后备干部退出申请单。",
                                "BakRemoveAppStateValidator_3", "sihc-soebs-opplugin", new Object[0]));
                // Adding the person here keeps pass three from also reporting "pending expiry" for
                // the same entity.
                errorBakcadreList.add(dataEntity.getLong("employee.globalperson.id"));
            }
        }

        List<ExtendedDataEntity> extendedDataEntitys = Arrays.stream(getDataEntities()).filter(
                extendedDataEntity -> !errorBakcadreList.contains(extendedDataEntity.getDataEntity().getLong("employee.globalperson.id")))
                .collect(Collectors.toList());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntitys) {
            for (DynamicObject dynamicObject : bakCadreFileDOArr) {
                // A current file that already has an exit date is reported as pending expiry. The
                // nested loop compares every remaining entity with every loaded file.
                if (extendedDataEntity.getDataEntity().getLong("employee.globalperson.id") == dynamicObject.getLong("employee.globalperson.id")
                        && (dynamicObject.getDate("bakexitdate") != null)) {
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("后备干部档案“待失效”，无需退出。",
                                    "BakRemoveAppStateValidator_6", "sihc-soebs-opplugin", new Object[0]));
                }
            }
        }
    }
}
