/*
 * Runs when a report approval bill is submitted. It follows the bill's research task to its
 * research plan. For each kind of process info the plan requires, it flags every reporter row
 * whose value for that field is still "0". A bill with no task, a task that cannot be found, or no
 * plan is skipped without an error. The plan flag and the row value use the same field key.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 呈报单提交：调研计划要求收集的过程信息（培训信息、申请信息、调研信息），每个呈报人员都须已录入（"0" 为未录入）
 */
public class ReportApprProcessInfoValidator extends AbstractValidator {

    @Override
    public void validate() {
        // A LinkedHashMap keeps insertion order, so errors on one bill always come out as training
        // info, then application info, then survey info.
        Map<String, String> processInfos = new LinkedHashMap<>(4);
        processInfos.put("baktraininfo", ResManager.loadKDString("培训信息", "ReportApprProcessInfoValidator_1", "sihc-soebs-opplugin", new Object[0]));
        processInfos.put("bakapply", ResManager.loadKDString("申请信息", "ReportApprProcessInfoValidator_2", "sihc-soebs-opplugin", new Object[0]));
        processInfos.put("baksurvey", ResManager.loadKDString("调研信息", "ReportApprProcessInfoValidator_3", "sihc-soebs-opplugin", new Object[0]));
        ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
        ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long taskId = dataEntity.getLong("researchtask.id");
            // A task id of 0 means the bill has no task, so the lookup is skipped. That case then
            // falls through to the "plan == null" skip below.
            DynamicObject task = taskId == 0L ? null : researchTaskQueryService.queryResearchTask(taskId);
            DynamicObject plan = task == null ? null : researchPlanDomainService.queryResearchPlan(task.getLong("researchplan.id"));
            if (plan == null) {
                continue;
            }
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("rserentity");
            processInfos.forEach((field, name) -> {
                // If the plan does not ask for this kind of info, the rows are not checked for it.
                // This return only leaves the lambda for the current field; the other fields are
                // still checked.
                if (!plan.getBoolean(field)) {
                    return;
                }
                // 行号从 1 起，与界面一致
                for (int index = 1; index <= rows.size(); index++) {
                    // Example: with three rows and the plan requiring survey info, a second row
                    // whose baksurvey is "0" produces row 2 with 调研信息. One message is added per
                    // row and per missing kind of info.
                    if ("0".equals(rows.get(index - 1).getString(field))) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("“呈报人员”第“%1$s”行，请录入%2$s。",
                                "ReportApprProcessInfoValidator_0", "sihc-soebs-opplugin", index, name));
                    }
                }
            });
        }
    }
}
