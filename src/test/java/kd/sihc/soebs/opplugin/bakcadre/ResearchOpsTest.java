/*
 * Runs the start-task, stop-task, stop-into-pool and save-to-pool plug-ins on scenarios written as
 * single-quoted JSON strings. Each scenario gives the seeded db rows, the entity, the operation,
 * the plug-in or validator classes and the submitted data, and sometimes an option map. Each test
 * calls run once and checks the Outcome's result and errors. It then reads the store back by
 * entity and id to check the status codes the plug-in wrote, and the recorded messages where any
 * are sent.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import static kd.sihc.soebs.opplugin.ScenarioFiles.field;
import static kd.sihc.soebs.opplugin.ScenarioFiles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Recorder;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.message.MessageInfo;

/**
 * Starting and stopping research tasks and stopping or saving pool entries through their plug-ins as the host runs them.
 */
class ResearchOpsTest {

    /**
     * Format template in which %s is researcher 801's surverystatus, so one string serves both the
     * success test and the refusal test. Plan 501 has two org entries: org 11 with employees 101
     * and 102, and org 12 with employee 103. The submitted row addresses org 11 to employee 201
     * and org 12 to employee 202, and hrpi_employeeuserrel maps those employees to users 9201 and
     * 9202.
     */
    private static final String START = "{'db':{'soebs_researchplan':[{'id':501,'name':'P','filestatus':'0','replanentry':["
            + "{'adminorg':{'id':11},'replanentity':[{'employee':{'id':101,'name':'Li'}},{'employee':{'id':102,'name':'Wang'}}]},"
            + "{'adminorg':{'id':12},'replanentity':[{'employee':{'id':103,'name':'Zhao'}}]}]}],"
            + "'hrpi_employeeuserrel':[{'id':1,'employee':201,'user':9201},{'id':2,'employee':202,'user':9202}],"
            + "'soebs_researchernew':[{'id':801,'employee':103,'fullname':'Zhao','surverystatus':'%s'}]},"
            + "'entity':'soebs_startresearch','operation':'startresearch','plugins':['kd.sihc.soebs.opplugin.bakcadre.StartResearchOp'],"
            + "'data':[{'researchtask':501,'message':'Go','entryentity':[{'org':{'id':11},'user':[{'fbasedataid':{'id':201}}]},"
            + "{'org':{'id':12},'user':[{'fbasedataid':{'id':202}}]}]}]}";

    @Test
    void startResearchMakesATaskPerOrgWithItsPeopleAndOneMessagePerRow() {
        // With status F on 103's existing record nothing blocks the start, so plan 501 moves from
        // filestatus 0 to 1.
        Outcome o = run(String.format(START, "F"));
        assertEquals("done", o.result);
        assertEquals("1", field("soebs_researchplan", 501, "filestatus"));
        List<DynamicObject> tasks = Store.rows("soebs_researchtask");
        assertEquals(2, tasks.size());
        DynamicObject plan = Store.get("soebs_researchplan", 501);
        // The seeded plan has no restartdate, so the plug-in sets it during the run; each task's
        // startdate must match it.
        tasks.forEach(task -> assertEquals(plan.getDate("restartdate"), task.getDate("startdate")));
        // All three employees of the two org entries get a researcher record in status A; record
        // 801's own status is F, so it is not counted.
        List<DynamicObject> researchers = Store.rows("soebs_researchernew").stream()
                .filter(r -> "A".equals(r.getString("surverystatus"))).collect(Collectors.toList());
        assertEquals(3, researchers.size());
        // The first task corresponds to org 11, so both of its employees must be linked to that
        // task; the third researcher belongs to the second task.
        assertEquals(2, researchers.stream().filter(r -> r.getLong("researchtask") == tasks.get(0).getLong("id")).count());
        // One message per submitted row; the second goes to 9202, the user related to employee 202
        // named on org 12's row.
        assertEquals(2, Recorder.messages.size());
        assertEquals(9202L, ((MessageInfo) Recorder.messages.get(1)).getUserIds().get(0));
    }

    @Test
    void startResearchRefusesAPlanWhosePersonIsInProcessElsewhere() {
        // With status E on employee 103's existing record, the whole start is refused with an
        // error naming the person's fullname, and no task is written.
        Outcome o = run(String.format(START, "E"));
        assertEquals("stopped", o.result);
        assertEquals("Zhao：该人员正在呈报中，请移除此人员后重试。", o.errors.get(0));
        assertTrue(Store.rows("soebs_researchtask").isEmpty());
    }

    @Test
    void stopTaskPausesTasksPeopleDraftBillsAndClosesThePlanWithNoOpenTask() {
        // STOPTASKID selects tasks 601, 602 and 603 but not 604, so every task of plan 501 is
        // selected while plan 502 keeps 604 at taskstatus 1.
        Outcome o = run("{'db':{'soebs_researchplan':[{'id':501,'filestatus':'1'},{'id':502,'filestatus':'1'}],"
                + "'soebs_researchtask':[{'id':601,'researchplan':501,'taskstatus':'1'},{'id':602,'researchplan':501,'taskstatus':'3'},"
                + "{'id':603,'researchplan':502,'taskstatus':'0'},{'id':604,'researchplan':502,'taskstatus':'1'}],"
                + "'soebs_researchernew':[{'id':701,'researchtask':601,'surverystatus':'A'},{'id':702,'researchtask':603,'surverystatus':'B'}],"
                + "'soebs_reportappr':[{'id':1001,'researchtask':601,'billstatus':'G'},{'id':1002,'researchtask':603,'billstatus':'B'}]},"
                + "'entity':'soebs_researchtask','operation':'stoptask','plugins':['kd.sihc.soebs.opplugin.bakcadre.StopTaskOp'],"
                + "'option':{'STOPTASKID':[601,602,603]},'data':[{'stopreason':'R'}]}");
        assertEquals("done", o.result);
        // Task 601 goes from 1 to 4, while 602, already at 3, keeps 3.
        assertEquals("4", field("soebs_researchtask", 601, "taskstatus"));
        assertEquals("3", field("soebs_researchtask", 602, "taskstatus"));
        // Researcher 702 on task 603 goes from B to F.
        assertEquals("F", field("soebs_researchernew", 702, "surverystatus"));
        // Bill 1001 in status G becomes F, while bill 1002 in status B is left as it was.
        assertEquals("F", field("soebs_reportappr", 1001, "billstatus"));
        assertEquals("B", field("soebs_reportappr", 1002, "billstatus"));
        // Plan 501 has no task left open, so it closes with filestatus 2 and gets an actual end
        // date; plan 502 still has 604 at 1 and stays at 1.
        assertEquals("2", field("soebs_researchplan", 501, "filestatus"));
        assertNotNull(Store.get("soebs_researchplan", 501).getDate("actualenddate"));
        assertEquals("1", field("soebs_researchplan", 502, "filestatus"));
    }

    @Test
    void stopIntoPoolPausesOpenFilesAndClosesThePlanWithNothingOpen() {
        // The ids option selects pool entries 901, 902 and 903; 904 on plan 502 stays unselected
        // at filestatus 0.
        Outcome o = run("{'db':{'soebs_researchplan':[{'id':501,'filestatus':'1'},{'id':502,'filestatus':'1'}],"
                + "'soebs_researchtask':[{'id':601,'researchplan':501,'taskstatus':'3'},{'id':602,'researchplan':502,'taskstatus':'3'}],"
                + "'soebs_researchernew':[{'id':701,'surverystatus':'D'},{'id':702,'surverystatus':'D'},{'id':703,'surverystatus':'D'}],"
                + "'soebs_intopoolperson':[{'id':901,'researchplan':501,'researcherid':701,'filestatus':'0'},"
                + "{'id':902,'researchplan':501,'researcherid':702,'filestatus':'1'},{'id':903,'researchplan':502,'researcherid':703,'filestatus':'0'},"
                + "{'id':904,'researchplan':502,'filestatus':'0'}]},"
                + "'entity':'soebs_intopoolperson','operation':'stopintopool','plugins':['kd.sihc.soebs.opplugin.bakcadre.StopIntoPoolOp'],"
                + "'option':{'ids':[901,902,903]},'data':[{'stopreason':'Full','remark':'later'}]}");
        assertEquals("done", o.result);
        // Entry 901 moves from 0 to 3 and records the submitted stopreason as stopintoreason; 902,
        // already at 1, is not changed.
        assertEquals("3", field("soebs_intopoolperson", 901, "filestatus"));
        assertEquals("Full", field("soebs_intopoolperson", 901, "stopintoreason"));
        assertEquals("1", field("soebs_intopoolperson", 902, "filestatus"));
        // Researcher 702, referenced by entry 902, goes from D to F.
        assertEquals("F", field("soebs_researchernew", 702, "surverystatus"));
        // Plan 501 has no entry left at 0 and closes with 2; plan 502 still has unselected entry
        // 904 at 0 and stays at 1.
        assertEquals("2", field("soebs_researchplan", 501, "filestatus"));
        assertEquals("1", field("soebs_researchplan", 502, "filestatus"));
    }

    @Test
    void saveTobeIntoPoolSavesTheInfoUnlessAFileIsAlreadyGenerated() {
        // The validator rejects row 902 because its filestatus 1 means a file was already
        // generated; 902 is listed first, so its error is errors[0], and row 901 is still saved
        // with its note.
        Outcome o = run("{'db':{'soebs_intopoolperson':[{'id':901,'filestatus':'0'},{'id':902,'filestatus':'1'}]},"
                + "'entity':'soebs_intopoolperson','operation':'savetobeintopool','plugins':['kd.sihc.soebs.opplugin.bakcadre.SaveTobeIntoPoolOp'],"
                + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.TobeIntoPoolAlreadyGenerateBakcadreValidator'],"
                + "'data':[{'id':902,'filestatus':'1','note':'x'},{'id':901,'filestatus':'0','note':'y'}]}");
        assertEquals("当前人员已生成后备干部档案。", o.errors.get(0));
        assertEquals("y", field("soebs_intopoolperson", 901, "note"));
        // The stored note of 902 stays null, so the rejected row is never written.
        assertEquals(null, field("soebs_intopoolperson", 902, "note"));
    }
}
