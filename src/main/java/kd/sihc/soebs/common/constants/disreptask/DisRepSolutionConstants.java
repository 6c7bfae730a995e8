/*
 * Entity keys and status codes for report solutions and their fill-in tasks. Solution statuses and
 * task statuses reuse the same letters: "A" is SOLUTION_DRAFT on a solution and TASK_TO_FILL on a
 * task. A code only has meaning next to its own field, SOLUTION_STATUS or TASK_STATUS.
 */
package kd.sihc.soebs.common.constants.disreptask;

import java.util.Arrays;
import java.util.List;

/**
 * 报送方案与填报任务：实体、字段与状态
 */
public interface DisRepSolutionConstants {

    /** 报送方案，上级方案 parent，填报组织分录 orgentity(org) */
    String SOLUTION_ENTITY = "soebs_disrepsolution";

    /** 填报任务：方案 solution，组织 org */
    String TASK_ENTITY = "soebs_disreptask";

    /** 任务退回记录：任务 task，原因 reason，操作人 operator，时间 operatetime */
    String TASK_RECORD_ENTITY = "soebs_disreptaskrecord";

    String SOLUTION_STATUS = "solutionstatus";

    String SOLUTION_DRAFT = "A";

    String SOLUTION_PUBLISHED = "B";

    String SOLUTION_FINISHED = "C";

    String SOLUTION_STOPPED = "D";

    String TASK_STATUS = "taskstatus";

    /** 待填报 */
    String TASK_TO_FILL = "A";

    /** 已上报（流程中） */
    String TASK_REPORTED = "B";

    /** 已退回 */
    String TASK_REPULSED = "C";

    String TASK_FINISHED = "D";

    String TASK_STOPPED = "E";

    /**
     * The task statuses that count as still open: to fill, reported and repulsed. TASK_FINISHED
     * and TASK_STOPPED are left out. Arrays.asList gives a fixed-size list shared by every user of
     * this interface, so add or remove on it throws UnsupportedOperationException.
     */
    List<String> TASK_OPEN_STATUS = Arrays.asList(TASK_TO_FILL, TASK_REPORTED, TASK_REPULSED);
}
