/*
 * Runs one cadrefile validator at a time, without plug-ins, on the cadrefile scenario. It covers
 * the single-row probation list check and the rule that a quit end date may not come before the
 * appointment.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * On scenarios/cadrefile.json: the probation list check (bill 604 is discarded) and the quit date
 * check (Wang was appointed on 2020-01-01).
 */
class CadreFileRegisteredValidatorsTest {

    /**
     * Overrides follow the empty data member and supply the operation and either ids or a data
     * member of their own.
     */
    private static Outcome run(String entity, String validator, String overrides) {
        return ScenarioFiles.run("cadrefile", "{'entity':'" + entity + "','plugins':[],'validators':["
                + "'kd.sihc.soebs.opplugin.validator.cadrefile." + validator + "'],'data':[]," + overrides + "}");
    }

    @Test
    void probationListAcceptsOnePendingRow() {
        String list = "'operation':'enterresult','option':{'modeltypeforwf':'list'},'ids':";
        // With modeltypeforwf set to list, one pending bill passes and discarded bill 604 is
        // refused, which stops the run. Two bills make the validator throw; the runner reports
        // that as threw and keeps the exception in error.
        assertEquals("done", run("soebs_cadreprobation", "CadreProbationBillListValidator", list + "[601]").result);
        assertEquals("stopped", run("soebs_cadreprobation", "CadreProbationBillListValidator", list + "[604]").result);
        Outcome two = run("soebs_cadreprobation", "CadreProbationBillListValidator", list + "[601,603]");
        assertEquals("threw", two.result);
        assertEquals("只可选择一行数据操作。", two.error.getMessage());
    }

    @Test
    void quitEndDateMustNotPrecedeTheAppointment() {
        Outcome o = run("soebs_cadrequit", "CadreQuitDateValidator", "'operation':'save','data':[{'entryentity':[{'cadrefile':301,"
                + "'enddate':'2019-12-31'},{'cadrefile':302,'enddate':'2019-12-31'}]},{'entryentity':[{'cadrefile':301,'enddate':'2021-12-31'}]}]");
        // Only Wang's end date of 2019-12-31, before his 2020-01-01 appointment, is refused. File
        // 302 on the same bill raises nothing, and the second bill ends after the appointment.
        assertEquals(Collections.singletonList("Wang：结束日期应晚于任命开始日期。"), o.errors);
    }
}
