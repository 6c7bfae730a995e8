/*
 * Drives the report solution and task plug-ins (publish, finish, stop, repulse, workflow abort)
 * through the runner on the disrep scenario. Each test then checks three things: the statuses left
 * in the store, the count of the list a plug-in serialized into option variable
 * SOEHRR_DISREP_TASK, and the workflow calls Recorder logged. When nothing qualifies, a plug-in
 * cancels the operation and the runner stops before its own work and the later transaction events.
 */
package kd.sihc.soebs.opplugin.disreptask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Recorder;
import host.Store;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * The report solution and task operations on scenarios/disrep.json: solutions 1 > 2 > 3 published, 4 and 5 drafts; tasks 21 to fill,
 * 22 reported (in workflow), 23 finished, 24 repulsed.
 */
class DisRepTaskOpTest {

    /**
     * Splices the operation code, the plug-in's class name in the disreptask package and raw extra
     * JSON members into one override text, so overrides must be valid JSON members with no leading
     * comma.
     */
    private static Outcome run(String op, String plugin, String overrides) {
        return ScenarioFiles.run("disrep", "{'operation':'" + op + "','plugins':['kd.sihc.soebs.opplugin.disreptask."
                + plugin + "']," + overrides + "}");
    }

    /**
     * Tasks keep their state in taskstatus, and solutions keep theirs in solutionstatus; any
     * entity name other than soebs_disreptask is read as a solution.
     */
    private static String status(String entity, long id) {
        return Store.get(entity, id).getString("soebs_disreptask".equals(entity) ? "taskstatus" : "solutionstatus");
    }

    /**
     * Decodes the answer variable with the same SerializationUtils that wrote it and counts its
     * entries.
     */
    private static int answered(Outcome o) {
        return ((List<?>) SerializationUtils.deSerializeFromBase64(o.option.getVariableValue("SOEHRR_DISREP_TASK"))).size();
    }

    @Test
    void publishMakesOneTaskPerOrgRowOfTheDraftSolutions() {
        // Ids 4 and 5 are drafts and 1 is already published, so three entries are answered. The
        // task table grows from 4 to 7 rows: three new tasks come from the drafts' org rows and
        // none from solution 1.
        Outcome o = run("publish", "PublishSolutionOp", "'ids':[4,5,1]");
        assertEquals(3, answered(o));
        assertEquals(7, Store.rows("soebs_disreptask").size());
        assertEquals(Arrays.asList("B", "B"), Arrays.asList(status("soebs_disrepsolution", 4), status("soebs_disrepsolution", 5)));
    }

    @Test
    void finishReachesSubSolutionsAndClosesTheirOpenTasks() {
        // Finishing solution 1 reaches its sub-solutions 2 and 3, so three solutions are answered
        // and all of them get status C and the stop reason.
        Outcome o = run("finish", "SolutionFinishOp", "'ids':[1]");
        assertEquals(3, answered(o));
        for (long id : new long[]{1, 2, 3}) {
            assertEquals("C", status("soebs_disrepsolution", id));
            assertEquals("closed early", Store.get("soebs_disrepsolution", id).getString("stopreason"));
        }
        // Open tasks 21, 22 and 24 end in D, while finished task 23 is left out. Only task 22 was
        // reported, so only its process is abandoned by business key.
        assertEquals(Arrays.asList("D", "D", "D"), Arrays.asList(status("soebs_disreptask", 21),
                status("soebs_disreptask", 22), status("soebs_disreptask", 24)));
        assertEquals(Collections.singletonList("abandonByBusinessKey 22"), Recorder.workflow);
    }

    @Test
    void stopEndsTheChosenSolutionOnlyUnlessRecursive() {
        // Without the recursive option, only solution 1 and its task 21 end; sub-solution 2 and
        // its task 22 keep status B.
        run("stop", "SolutionStopOp", "'ids':[1]");
        assertEquals("D", status("soebs_disrepsolution", 1));
        assertEquals("B", status("soebs_disrepsolution", 2));
        assertEquals("E", status("soebs_disreptask", 21));
        assertEquals("B", status("soebs_disreptask", 22));

        // Setting isRecursiveAllSolution to its own name turns recursion on, so this stop also
        // reaches solution 3 and its task 24.
        run("stop", "SolutionStopOp", "'ids':[1],'option':{'isRecursiveAllSolution':'isRecursiveAllSolution'}");
        assertEquals("D", status("soebs_disrepsolution", 3));
        assertEquals("E", status("soebs_disreptask", 24));
    }

    @Test
    void repulseSendsReportedTasksBackAndRecordsTheReason() {
        Outcome o = run("repulse", "TaskRepulseOp", "'entity':'soebs_disreptask','ids':[21,22],"
                + "'option':{'variable_rejectreason':'figures missing'}");
        assertEquals("done", o.result);
        // Task 21, still being filled, stays A. Only reported task 22 goes back to C, takes the
        // reason from variable_rejectreason, gets one task record and has its workflow abandoned.
        assertEquals("A", status("soebs_disreptask", 21));
        assertEquals("C", status("soebs_disreptask", 22));
        assertEquals("figures missing", Store.get("soebs_disreptask", 22).getString("rejectreason"));
        assertEquals(22L, Store.rows("soebs_disreptaskrecord").get(0).getLong("task"));
        assertEquals(Collections.singletonList("abandonByBusinessKey 22"), Recorder.workflow);
    }

    @Test
    void workflowAbortReturnsReportedTasksToFilling() {
        // Of the two tasks, only task 22 was in workflow, so only it returns to filling (A) and
        // has its process abandoned.
        run("wfabort", "TaskWFAbortOp", "'entity':'soebs_disreptask','ids':[21,22]");
        assertEquals("A", status("soebs_disreptask", 22));
        assertEquals(Collections.singletonList("abandonByBusinessKey 22"), Recorder.workflow);
    }

    @Test
    void nothingToDoAnswersNullAndCancels() {
        // Publishing an already published solution leaves nothing to do: the run is cancelled, no
        // answer variable is set and the task table keeps its 4 rows.
        Outcome o = run("publish", "PublishSolutionOp", "'ids':[1]");
        assertEquals("cancelled", o.result);
        assertNull(o.option.getVariableValue("SOEHRR_DISREP_TASK"));
        assertEquals(4, Store.rows("soebs_disreptask").size());

        // Finishing draft 4, or repulsing task 21 (filling) and task 24 (already repulsed), is
        // cancelled the same way, and no task record is written.
        assertEquals("cancelled", run("finish", "SolutionFinishOp", "'ids':[4]").result);
        o = run("repulse", "TaskRepulseOp", "'entity':'soebs_disreptask','ids':[21,24]");
        assertEquals("cancelled", o.result);
        assertEquals(0, Store.rows("soebs_disreptaskrecord").size());
    }
}
