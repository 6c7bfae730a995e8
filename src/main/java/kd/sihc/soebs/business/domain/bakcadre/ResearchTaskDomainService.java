/*
 * Creates and updates research tasks: builds one in-progress task for an organisation with its
 * notified users, copies a plan's start time to its tasks, and records which report approval bill
 * a task uses. Every write goes through updateTasks, which saves the whole batch.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 调研任务
 */
public class ResearchTaskDomainService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    private final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    public void updateTasks(List<DynamicObject> tasks) {
        TASK_HELPER.save(tasks.toArray(new DynamicObject[0]));
    }

    /**
     * 新的调研任务：一个行政组织一个任务，进行中，带通知接收人员
     */
    public DynamicObject buildTask(long planId, Long orgId, List<Long> userIds) {
        DynamicObject task = TASK_HELPER.generateEmptyDynamicObject();
        // The id is generated at build time, so researchers can be linked to the task before it is
        // saved.
        task.set("id", ID.genLongId());
        task.set("researchplan", planId);
        task.set("org", orgId);
        // Status 1 marks the new task as in progress.
        task.set("taskstatus", "1");
        DynamicObjectCollection users = task.getDynamicObjectCollection("user");
        // Each user id becomes a new row of the user collection through fbasedataid.
        userIds.forEach(userId -> users.addNew().set("fbasedataid", userId));
        return task;
    }

    /**
     * 计划下的任务记下计划的开始时间，startDate 为日期的字符串形式（yyyy-MM-dd HH:mm:ss.f）
     */
    public void updateTasksStartDateByPlanId(long planId, String startDate) {
        DynamicObject[] tasks = researchTaskQueryService.queryTaskByPlanId(planId);
        // Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss[.f...]; any other format throws
        // IllegalArgumentException before any task is changed.
        Timestamp date = Timestamp.valueOf(startDate);
        Arrays.stream(tasks).forEach(task -> task.set("startdate", date));
        updateTasks(Arrays.asList(tasks));
    }

    /**
     * 更新任务"所引入呈报单"（单号与单据id），billNo 为空、billId 为 0 时即清空
     */
    public void batchUpdateReportapprWhenSaveOrSubmit(String billNo, long billId, List<Long> taskIds) {
        DynamicObject[] tasks = researchTaskQueryService.queryResearchTasks(taskIds);
        Arrays.stream(tasks).forEach(task -> {
            // Every task gets the same bill number and id; an empty number with 0 clears the link.
            task.set("reportapprno", billNo);
            task.set("reportappr", billId);
        });
        updateTasks(Arrays.asList(tasks));
    }

    public void updateReportapprWhenSaveOrSubmit(String billNo, long billId, long taskId) {
        // Single-task form of the batch update.
        batchUpdateReportapprWhenSaveOrSubmit(billNo, billId, Collections.singletonList(taskId));
    }
}
