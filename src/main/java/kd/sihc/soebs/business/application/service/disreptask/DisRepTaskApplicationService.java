/*
 * Drives the lifecycle of report solutions and filling tasks. Publishing turns each draft
 * solution's organization rows into to-fill tasks. Finishing or stopping closes published
 * solutions, optionally with all their descendants, and closes their open tasks. Tasks can also be
 * sent back or have their workflow stopped. Each operation first filters its input by status,
 * abandons the workflow of reported tasks before changing their status, and saves solutions before
 * tasks or records.
 */
package kd.sihc.soebs.business.application.service.disreptask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.common.constants.disreptask.DisRepSolutionConstants;

/**
 * 报送方案与填报任务：发布、结束、终止方案，退回任务，终止任务流程。
 * 返回null表示所给数据均不可处理。
 */
public class DisRepTaskApplicationService implements DisRepSolutionConstants {

    /**
     * Shared persistence helpers for the solution, task and task-record entities named in the
     * constants interface.
     */
    private static final HRBaseServiceHelper SOLUTION_HELPER = new HRBaseServiceHelper(SOLUTION_ENTITY);

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper(TASK_ENTITY);

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper(TASK_RECORD_ENTITY);

    /**
     * 发布暂存的方案：填报组织分录每行生成一个待填报任务
     *
     * @return 生成的任务
     */
    public List<DynamicObject> publishSolution(DynamicObject[] solutions) {
        // Only draft solutions are published. Others are skipped without error.
        List<DynamicObject> drafts = withStatus(Arrays.asList(solutions), SOLUTION_STATUS, SOLUTION_DRAFT);
        if (drafts.isEmpty()) {
            return null;
        }
        List<DynamicObject> tasks = new ArrayList<>();
        for (DynamicObject solution : drafts) {
            solution.set(SOLUTION_STATUS, SOLUTION_PUBLISHED);
            for (DynamicObject row : solution.getDynamicObjectCollection("orgentity")) {
                DynamicObject task = TASK_HELPER.generateEmptyDynamicObject();
                // Ids are generated at build time so that the tasks can be saved and returned in
                // one step.
                task.set("id", ID.genLongId());
                task.set("solution", solution.getLong("id"));
                task.set("org", row.get("org"));
                task.set(TASK_STATUS, TASK_TO_FILL);
                tasks.add(task);
            }
        }
        // Solutions are saved before their tasks.
        SOLUTION_HELPER.save(drafts.toArray(new DynamicObject[0]));
        TASK_HELPER.save(tasks.toArray(new DynamicObject[0]));
        return tasks;
    }

    /**
     * 结束方案及其全部下级方案
     */
    public List<DynamicObject> finishRecursiveSolutions(DynamicObject[] solutions, String stopReason) {
        // Descendants are gathered first. Only the published ones among them are closed.
        return closeSolutions(withSubSolutions(solutions), SOLUTION_FINISHED, TASK_FINISHED, stopReason);
    }

    /**
     * 终止方案及其全部下级方案
     */
    public List<DynamicObject> stopRecursiveSolutions(DynamicObject[] solutions, String stopReason) {
        return closeSolutions(withSubSolutions(solutions), SOLUTION_STOPPED, TASK_STOPPED, stopReason);
    }

    /**
     * 仅终止所选方案
     */
    public List<DynamicObject> stopSolutions(DynamicObject[] solutions, String stopReason) {
        return closeSolutions(Arrays.asList(solutions), SOLUTION_STOPPED, TASK_STOPPED, stopReason);
    }

    /**
     * 退回已上报的任务，终止其流程并记下退回原因
     *
     * @return 退回记录
     */
    public List<DynamicObject> repulseAllTask(DynamicObject[] tasks, String rejectReason) {
        // Only reported tasks can be sent back. A null return means none qualified.
        List<DynamicObject> reported = withStatus(Arrays.asList(tasks), TASK_STATUS, TASK_REPORTED);
        if (reported.isEmpty()) {
            return null;
        }
        // The workflow is abandoned before the status changes.
        abandonWorkFlow(reported);
        // One operator and one time are used for every record in the batch.
        long userId = RequestContext.get().getCurrUserId();
        Date now = HRDateTimeUtils.getNowDateTime();
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject task : reported) {
            task.set(TASK_STATUS, TASK_REPULSED);
            task.set("rejectreason", rejectReason);
            // One record per task keeps the history of send-backs, while the task itself only
            // holds the latest reason.
            DynamicObject record = RECORD_HELPER.generateEmptyDynamicObject();
            record.set("id", ID.genLongId());
            record.set("task", task.getLong("id"));
            record.set("reason", rejectReason);
            record.set("operator", userId);
            record.set("operatetime", now);
            records.add(record);
        }
        TASK_HELPER.save(reported.toArray(new DynamicObject[0]));
        RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
        return records;
    }

    /**
     * 终止已上报任务的流程，任务回到待填报
     */
    public void stopTaskWorkFlow(DynamicObject[] tasks) {
        // Unlike the other operations there is no null return. With no reported tasks it saves an
        // empty array.
        List<DynamicObject> reported = withStatus(Arrays.asList(tasks), TASK_STATUS, TASK_REPORTED);
        abandonWorkFlow(reported);
        reported.forEach(task -> task.set(TASK_STATUS, TASK_TO_FILL));
        TASK_HELPER.save(reported.toArray(new DynamicObject[0]));
    }

    /**
     * 关闭已发布的方案及其未关闭的任务，流程中的任务终止流程
     *
     * @return 关闭的任务，无已发布方案时为null
     */
    private List<DynamicObject> closeSolutions(List<DynamicObject> solutions, String solutionStatus, String taskStatus,
                                               String stopReason) {
        // Unpublished solutions in the list are ignored. Their tasks are not touched.
        List<DynamicObject> published = withStatus(solutions, SOLUTION_STATUS, SOLUTION_PUBLISHED);
        if (published.isEmpty()) {
            return null;
        }
        // Ids are taken before any change and are used to load the tasks of exactly these
        // solutions.
        List<Long> solutionIds = published.stream().map(solution -> solution.getLong("id")).collect(Collectors.toList());
        published.forEach(solution -> {
            solution.set(SOLUTION_STATUS, solutionStatus);
            solution.set("stopreason", stopReason);
        });
        List<DynamicObject> tasks = Arrays.asList(TASK_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("solution.id", QCP.in, solutionIds), new QFilter(TASK_STATUS, QCP.in, TASK_OPEN_STATUS)}));
        // Only reported tasks have a workflow to abandon. The others just change status.
        abandonWorkFlow(withStatus(tasks, TASK_STATUS, TASK_REPORTED));
        tasks.forEach(task -> task.set(TASK_STATUS, taskStatus));
        SOLUTION_HELPER.save(published.toArray(new DynamicObject[0]));
        TASK_HELPER.save(tasks.toArray(new DynamicObject[0]));
        // Returned as a new modifiable list, because Arrays.asList is fixed-size.
        return new ArrayList<>(tasks);
    }

    /**
     * 所选方案加上逐级查出的下级方案（上级方案 parent）
     */
    private List<DynamicObject> withSubSolutions(DynamicObject[] solutions) {
        // Keeps insertion order, which is the selected solutions followed by descendants level by
        // level. It also removes duplicates.
        Map<Long, DynamicObject> all = new LinkedHashMap<>();
        Arrays.stream(solutions).forEach(solution -> all.put(solution.getLong("id"), solution));
        List<Long> parentIds = new ArrayList<>(all.keySet());
        // Each pass loads the children of the previous level. Example: A has child B, and B has
        // child C, giving A, B, C after three passes.
        while (!parentIds.isEmpty()) {
            DynamicObject[] children = SOLUTION_HELPER.loadDynamicObjectArray(
                    new QFilter("parent.id", QCP.in, parentIds).toArray());
            parentIds = new ArrayList<>();
            for (DynamicObject child : children) {
                // Only solutions not seen before are queued, so a repeated or cyclic parent link
                // cannot loop forever.
                if (all.putIfAbsent(child.getLong("id"), child) == null) {
                    parentIds.add(child.getLong("id"));
                }
            }
        }
        return new ArrayList<>(all.values());
    }

    private static void abandonWorkFlow(List<DynamicObject> tasks) {
        // The workflow business key is the task id as a string.
        tasks.forEach(task -> WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(task.getLong("id"))));
    }

    private static List<DynamicObject> withStatus(List<DynamicObject> objs, String statusField, String status) {
        // Calling equals on the constant makes a null field value count as no match, with no
        // exception.
        return objs.stream().filter(obj -> status.equals(obj.getString(statusField))).collect(Collectors.toList());
    }
}
