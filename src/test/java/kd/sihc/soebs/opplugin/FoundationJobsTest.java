/*
 * Runs small operations end to end through their plug-ins and checks what reaches the Store. The
 * cases are: base-data status on save, copying a parameter flag onto system config, urgent-send
 * timestamps, and the field keys each preloading plug-in asks the host to load.
 */
package kd.sihc.soebs.opplugin;

import static kd.sihc.soebs.opplugin.ScenarioFiles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Store;

/**
 * The base-data, parameter-config and urgent-send operations and the preloading ops, each run
 * through its plug-in as the host runs it.
 */
class FoundationJobsTest {

    @Test
    void baseDataSaveSetsStatusAOnEveryEntity() {
        // Row 1 starts with status C and row 2 has no status. Both must come out as "A".
        Outcome o = run("{'entity':'soebs_exittype','operation':'save',"
                + "'plugins':['kd.sihc.soebs.opplugin.common.BaseDataStatusSaveOp'],"
                + "'data':[{'id':1,'status':'C'},{'id':2}]}");
        assertEquals("done", o.result);
        assertEquals("A", Store.get("soebs_exittype", 1).getString("status"));
        assertEquals("A", Store.get("soebs_exittype", 2).getString("status"));
    }

    @Test
    void cadreParamConfigCopiesTheEndStatusFlagOntoSystemConfig() {
        // The %s slot takes an unquoted JSON boolean. The save has to turn true into "1" and false
        // into "0" on system-config row 1010.
        String scenario = "{'db':{'soecs_systemconfig':[{'id':1010,'ifendstatus':'0'}]},"
                + "'entity':'soecs_cadreparamconfig','operation':'save',"
                + "'plugins':['kd.sihc.soebs.opplugin.config.CadreParamConfigOp'],'data':[{'id':7,'ifendstatus':%s}]}";
        run(String.format(scenario, "true"));
        assertEquals("1", Store.get("soecs_systemconfig", 1010).getString("ifendstatus"));
        run(String.format(scenario, "false"));
        assertEquals("0", Store.get("soecs_systemconfig", 1010).getString("ifendstatus"));
    }

    @Test
    void urgentSendStampsThePlanAndTheListedTasksOnly() {
        // Tasks 601 and 602 are listed and get stamped. Task 603 is not listed and stays null.
        // Task 999 is listed but does not exist, and no row is created for it.
        Outcome o = run("{'db':{'soebs_researchplan':[{'id':501}],"
                + "'soebs_researchtask':[{'id':601},{'id':602},{'id':603}]},"
                + "'entity':'soebs_urgentsend','operation':'urgentsend',"
                + "'plugins':['kd.sihc.soebs.opplugin.bakcadre.UrgentSendOp'],"
                + "'data':[{'planid':501,'entryentity':[{'taskid':601},{'taskid':602},{'taskid':999}]}]}");
        assertEquals("done", o.result);
        assertNotNull(Store.get("soebs_researchplan", 501).getDate("urgenttime"));
        assertNotNull(Store.get("soebs_researchtask", 601).getDate("urgenttime"));
        assertNotNull(Store.get("soebs_researchtask", 602).getDate("urgenttime"));
        assertNull(Store.get("soebs_researchtask", 603).getDate("urgenttime"));
        assertNull(Store.get("soebs_researchtask", 999));
    }

    @Test
    void preloadingOpsNameTheFieldsTheHostLoads() {
        // Each pair is a plug-in path relative to kd.sihc.soebs.opplugin and the comma-joined
        // field keys it must declare. TaskReportOp declares none, so the expected string is empty.
        String[][] cases = {
            {"bakcadre.EnterPtyCmmteInfoPreOp", "filestatus"},
            {"bakcadre.BakCadreExpirationPreOp", "businessstatus,expdate,datastatus"},
            {"bakcadre.BakCadreTodoIgnorePreOp", "operatestatus,id,employee,ignorereason"},
            {"bakcadre.BakCadreTodoRemovePreOp", "operatestatus,id,employee,ignorereason"},
            {"cadrefile.CadrefileQuitInputOp", "businessstatus,cadreFileId,person.name"},
            {"web.manageorg.ManageDelOp", "manageorg"},
            {"disreptask.TaskReportOp", ""},
        };
        for (String[] c : cases) {
            // The same one-row to-do store and id 1 are used for every plug-in. The plug-in name
            // is passed as the message of each assertion, so a failure shows which case broke.
            Outcome o = run("{'db':{'soebs_bakcadretodolist':[{'id':1,'employee':{'id':11},'ignorereason':'x'}]},"
                    + "'entity':'soebs_bakcadretodolist','operation':'op','plugins':['kd.sihc.soebs.opplugin." + c[0] + "'],'ids':[1]}");
            assertEquals("done", o.result, c[0]);
            assertEquals(c[1], String.join(",", o.fieldKeys), c[0]);
        }
    }
}
