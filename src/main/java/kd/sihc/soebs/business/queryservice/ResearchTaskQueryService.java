/*
 * Loads research tasks by id or by plan, and answers per plan whether any task is still in
 * progress. groupByPlan, which TobeIntoPoolFileQueryService also uses, turns a flat row array into
 * a map with one list per requested plan. isExistInWayTaskByPlanIds reads that map.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研任务查询
 */
public class ResearchTaskQueryService {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    /**
     * 调研任务状态 已完成（3）、暂停（4）：不在途
     */
    private static final List<String> END_TASK_STATUS = Arrays.asList("3", "4");

    public static boolean isInWayTask(DynamicObject task) {
        // Any status other than the two ended ones, including an unknown one, counts as in
        // progress.
        return !END_TASK_STATUS.contains(task.getString("taskstatus"));
    }

    public DynamicObject queryResearchTask(long taskId) {
        return TASK_HELPER.loadSingle(taskId);
    }

    public DynamicObject[] queryResearchTasks(List<Long> taskIds) {
        return TASK_HELPER.loadDynamicObjectArray(new QFilter("id", QCP.in, taskIds).toArray());
    }

    public DynamicObject[] queryTaskByPlanId(long planId) {
        return TASK_HELPER.loadDynamicObjectArray(new QFilter("researchplan.id", QCP.equals, planId).toArray());
    }

    public List<Long> queryTaskIdsByPlanId(long planId) {
        return Arrays.stream(queryTaskByPlanId(planId)).map(task -> task.getLong("id")).collect(Collectors.toList());
    }

    public Map<Long, List<DynamicObject>> queryTasksByPlanIdList(List<Long> planIds) {
        DynamicObject[] tasks = TASK_HELPER.loadDynamicObjectArray(new QFilter("researchplan.id", QCP.in, planIds).toArray());
        return groupByPlan(tasks, planIds);
    }

    /**
     * 计划下是否存在在途（未完成、未暂停）的调研任务，每个计划都有结果
     */
    public Map<Long, Boolean> isExistInWayTaskByPlanIds(List<Long> planIds) {
        Map<Long, Boolean> result = new LinkedHashMap<>(planIds.size());
        // Plans with no tasks still get an entry, with false. Example: plan 7 has tasks in status
        // 3 and 1, so it maps to true. Plan 8 has only status 4, so it maps to false.
        queryTasksByPlanIdList(planIds).forEach((planId, tasks) ->
                result.put(planId, tasks.stream().anyMatch(ResearchTaskQueryService::isInWayTask)));
        return result;
    }

    /**
     * 按调研计划分组，每个计划都有一组（可能为空）
     */
    static Map<Long, List<DynamicObject>> groupByPlan(DynamicObject[] rows, List<Long> planIds) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(planIds.size());
        // Pre-filling keeps every requested plan in request order, and a repeated id is merged
        // into one entry.
        planIds.forEach(planId -> result.put(planId, new ArrayList<>()));
        for (DynamicObject row : rows) {
            // A row whose plan was not requested gets its own list rather than being dropped.
            result.computeIfAbsent(row.getLong("researchplan.id"), k -> new ArrayList<>()).add(row);
        }
        return result;
    }
}
