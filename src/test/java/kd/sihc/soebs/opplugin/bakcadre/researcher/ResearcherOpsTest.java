/*
 * Covers the researcher-side operations: stopping research on plans, saving research results, and
 * the report approval bill steps from submit through delete. Each scenario is a JSON string run
 * through the host with the named plug-in. The test then checks status codes on plans, tasks,
 * researcher records, pool entries and bills, plus the workflow and attachment calls the Recorder
 * captured. Three templates take %s parameters, so one seeded db serves several cases. The
 * bill-step helper returns the three values that differ between steps, so one assertion per step
 * compares them.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import static kd.sihc.soebs.opplugin.ScenarioFiles.field;
import static kd.sihc.soebs.opplugin.ScenarioFiles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Recorder;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stopping research, entering results and the report approval bill steps through their plug-ins as the host runs them.
 */
class ResearcherOpsTest {

    /**
     * Package prefix joined to the plug-in class names in the scenarios below.
     */
    private static final String PKG = "kd.sihc.soebs.opplugin.bakcadre.researcher.";

    @Test
    void stopResearchCascadesFromPlansInResearchAndAbandonsTheirBillsWorkflows() {
        // User 7 runs the operation; plans 501 (filestatus 1), 502 (0) and 503 (2) are all
        // selected.
        Outcome o = run("{'user':7,'db':{'soebs_researchplan':[{'id':501,'filestatus':'1'},{'id':502,'filestatus':'0'},{'id':503,'filestatus':'2'}],"
                + "'soebs_researchtask':[{'id':601,'researchplan':501,'taskstatus':'1'}],"
                + "'soebs_researchernew':[{'id':701,'researchtask':601,'surverystatus':'A'}],"
                + "'soebs_intopoolperson':[{'id':901,'researchplan':501,'filestatus':'0'}],"
                + "'soebs_reportappr':[{'id':1001,'researchtask':601,'billstatus':'B'}]},"
                + "'entity':'soebs_researchplan','operation':'stopresearch','plugins':['" + PKG + "StopResearchOp'],"
                + "'option':{'ids':[501,502,503]},'data':[{'stopreason':'Cut'}]}");
        assertEquals("done", o.result);
        // Plans 501 and 502 go to 3, while 503, already at 2, is left alone.
        assertEquals("3", field("soebs_researchplan", 501, "filestatus"));
        assertEquals("3", field("soebs_researchplan", 502, "filestatus"));
        assertEquals("2", field("soebs_researchplan", 503, "filestatus"));
        // From plan 501 the stop reaches task 601 (to 4), researcher 701 (the stop reason becomes
        // its termreason), pool entry 901 (to 3) and bill 1001 (to F). One workflow abandon is
        // then recorded, keyed by the bill id.
        assertEquals("4", field("soebs_researchtask", 601, "taskstatus"));
        assertEquals("Cut", field("soebs_researchernew", 701, "termreason"));
        assertEquals("3", field("soebs_intopoolperson", 901, "filestatus"));
        assertEquals("F", field("soebs_reportappr", 1001, "billstatus"));
        assertEquals(Arrays.asList("abandonByBusinessKey 1001"), Recorder.workflow);
    }

    /**
     * Format template in which %s is the surverystatus of researcher 709, an existing record for
     * employee 106. The result lists existing researcher 701 and two employees, 105 and 106, who
     * have no record on task 601.
     */
    private static final String RESULT = "{'user':7,'db':{'soebs_researchtask':[{'id':601,'taskstatus':'1'}],"
            + "'soebs_researchernew':[{'id':701,'researchtask':601,'employee':101,'surverystatus':'A'},"
            + "{'id':709,'employee':106,'fullname':'Zhou','surverystatus':'%s'}]},"
            + "'entity':'soebs_researchresult','operation':'save','plugins':['" + PKG + "EntryResearchResultSaveOp'],"
            + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.EntryResearchResultSaveValidator'],"
            + "'data':[{'id':1201,'researchtask':601,'addpersonentity':[{'addresearcher':701},"
            + "{'addemployee':{'id':105,'name':'Qian'}},{'addemployee':{'id':106,'name':'Zhou'}}]}]}";

    @Test
    void researchResultMovesTheTaskPeopleToWaitingAndAddsTheNewOnes() {
        Outcome o = run(String.format(RESULT, "F"));
        assertEquals("done", o.result);
        // Researcher 701 already on the task moves from A to B.
        assertEquals("B", field("soebs_researchernew", 701, "surverystatus"));
        List<DynamicObject> added = Store.rows("soebs_researchernew").stream()
                .filter(r -> r.getLong("researchtask") == 601 && r.getLong("id") != 701).collect(Collectors.toList());
        // One new record per added employee is created on task 601 in entry order, with the
        // employee's name as fullname.
        assertEquals(Arrays.asList("Qian", "Zhou"), added.stream().map(r -> r.getString("fullname")).collect(Collectors.toList()));
        // Entry 1, the first added employee, gets the id of the record created for it written back
        // as addresearcher.
        assertEquals(added.get(0).getLong("id"), Store.get("soebs_researchresult", 1201)
                .getDynamicObjectCollection("addpersonentity").get(1).getLong("addresearcher"));
        // The task's operator becomes the running user, 7.
        assertEquals(7L, Store.get("soebs_researchtask", 601).getLong("operator"));

        // With status D, employee 106 is already waiting to enter the pool, so the save stops and
        // names the person.
        o = run(String.format(RESULT, "D"));
        assertEquals("stopped", o.result);
        assertEquals("Zhou：该人员正在待入池，请移除此人员后重试。", o.errors.get(0));

        // each result of a batch is checked
        String members = "'groupmember':[" + String.join(",", java.util.Collections.nCopies(201, "{'fbasedataid':{'id':1}}")) + "]";
        // Two rows are put ahead of the template's row: one with 201 group members, and one adding
        // employee 106 by bare id. All three rows are reported.
        o = run(String.format(RESULT, "D").replace("'data':[", "'data':[{" + members + "},{'addpersonentity':[{'addemployee':106}]},"));
        assertEquals(Arrays.asList(0, 1, 2), o.errorRows);
    }

    /**
     * Format template in which %s is the employee of researcher 709 in status A. Plan 501 asks for
     * baksurvey. Bills 1001 and 1002 name tasks 601 and 602, and 1003 names no task. The
     * researcher entry of 1002 has baksurvey 0, the entry of 1001 has 1, and the entry of 1003 has
     * none.
     */
    private static final String SUBMIT = "{'db':{'soebs_researchplan':[{'id':501,'baksurvey':true}],"
            + "'soebs_researchtask':[{'id':601,'researchplan':501},{'id':602,'researchplan':501}],"
            + "'soebs_researchernew':[{'id':701,'researchtask':601,'employee':101,'surverystatus':'B'},"
            + "{'id':702,'researchtask':602,'employee':102,'surverystatus':'B'},{'id':703,'employee':103,'surverystatus':'B'},"
            + "{'id':709,'employee':%s,'fullname':'Li','surverystatus':'A'}],"
            + "'soebs_reportappr':[{'id':1001,'billno':'R1','researchtask':601,'rserentity':[{'researcher':701,'baksurvey':'1'}]},"
            + "{'id':1002,'billno':'R2','researchtask':602,'rserentity':[{'researcher':702,'baksurvey':'0'}]},"
            + "{'id':1003,'billno':'R3','rserentity':[{'researcher':703}]}]},"
            + "'entity':'soebs_reportappr','operation':'submit','plugins':['" + PKG + "ReportApprovalSubmitOp'],'ids':[1001,1002,1003]}";

    @Test
    void submitMarksTheBillsPeopleAndTaskAndChecksTheProcessInfoThePlanAsks() {
        // With employee 109 nobody clashes. Only bill 1002 fails, for missing research info on
        // entry row 1.
        Outcome o = run(String.format(SUBMIT, 109));
        assertEquals(Arrays.asList("“呈报人员”第“1”行，请录入调研信息。"), o.errors);
        // Researchers 701 and 703 go to E and 701 takes bill number R1, while 702 of the failed
        // bill stays B.
        assertEquals("E", field("soebs_researchernew", 701, "surverystatus"));
        assertEquals("R1", field("soebs_researchernew", 701, "reportapprno"));
        assertEquals("E", field("soebs_researchernew", 703, "surverystatus"));
        assertEquals("B", field("soebs_researchernew", 702, "surverystatus"));
        // Task 601 records its submitted bill 1001.
        assertEquals(1001L, Store.get("soebs_researchtask", 601).getLong("reportappr"));

        // With employee 101, record 709 in status A shares 701's employee, so submit reports that
        // person as in research and 701 stays B.
        o = run(String.format(SUBMIT, 101));
        assertTrue(o.errors.contains("Li：该人员正在调研中，请移除此人员后重试。"));
        assertEquals("B", field("soebs_researchernew", 701, "surverystatus"));
    }

    /**
     * Format template taking the operation name and the plug-in class name. Bill 1001 is tied to
     * task 601 and researcher 701; bill 1003 has no task and covers researcher 704. Both
     * researchers start at E.
     */
    private static final String BILLS = "{'db':{'soebs_researchtask':[{'id':601,'researchplan':501,'reportapprno':'R1','reportappr':1001}],"
            + "'soebs_researchernew':[{'id':701,'researchtask':601,'employee':101,'surverystatus':'E','reportappr':1001},"
            + "{'id':704,'employee':104,'surverystatus':'E','reportappr':1003}],"
            + "'soebs_reportappr':[{'id':1001,'researchtask':601,'rserentity':[{'researcher':{'id':701,'researchtask':601}}]},"
            + "{'id':1003,'rserentity':[{'researcher':{'id':704}}]}]},"
            + "'entity':'soebs_reportappr','operation':'%s','plugins':['" + PKG + "%s'],'ids':[1001,1003]}";

    /**
     * Runs one bill step on bills 1001 and 1003. Returns researcher 701's status, researcher 704's
     * status (null once the record is gone) and task 601's reportappr id as text.
     */
    static String[] statuses(String op, String plugin) {
        run(String.format(BILLS, op, plugin));
        DynamicObject task = Store.get("soebs_researchtask", 601);
        DynamicObject person = Store.get("soebs_researchernew", 704);
        return new String[]{field("soebs_researchernew", 701, "surverystatus"), person == null ? null : person.getString("surverystatus"),
                String.valueOf(task.getLong("reportappr"))};
    }

    @Test
    void laterBillStepsSetTheResearchersStatusAndTheirOtherEffects() {
        // Audit puts both researchers at D and keeps the task's bill link.
        assertEquals(Arrays.asList("D", "D", "1001"), Arrays.asList(statuses("audit", "ReportApprAuditOp")));
        List<DynamicObject> pool = Store.rows("soebs_intopoolperson");
        // One pool entry per researcher is created in bill order; 701's entry takes plan 501
        // through task 601 and starts at filestatus 0.
        assertEquals(Arrays.asList(701L, 704L), pool.stream().map(p -> p.getLong("researcherid")).collect(Collectors.toList()));
        assertEquals(501L, pool.get(0).getLong("researchplan"));
        assertEquals("0", pool.get(0).getString("filestatus"));

        // 704's bill has no task: its researcher is rejected, not stopped
        assertEquals(Arrays.asList("F", "C", "1001"), Arrays.asList(statuses("auditnotpass", "ReportApprAuditNotPassOp")));
        // Reject-to-submit returns both researchers to B.
        assertEquals(Arrays.asList("B", "B", "1001"), Arrays.asList(statuses("rejecttosubmit", "ReportApprRejectToSubmitOp")));
        // Discard returns 701 to B, sets 704 to F and clears the bill link on task 601.
        assertEquals(Arrays.asList("B", "F", "0"), Arrays.asList(statuses("discard", "ReportApprDiscardOp")));
        assertEquals(0L, Store.get("soebs_researchernew", 701).getLong("reportappr"));

        // Delete keeps 701 at E, removes 704's record, clears the task link and removes bill 1001.
        // It records one attachment removal for researcher record 701.
        assertEquals(Arrays.asList("E", null, "0"), Arrays.asList(statuses("delete", "ReportApprDeleteOp")));
        assertEquals(Arrays.asList("remove soebs_researchernew 701"), Recorder.attachments);
        assertNull(Store.get("soebs_reportappr", 1001));
    }
}
