/*
 * Discards probation bills 601 to 603 through CadreProbationDiscardOp and checks two things: bill
 * 602, which already has a result, is refused and reported by its bill number; and 601 and 603
 * move to status D, while 602 stays A.
 */
package kd.sihc.soebs.opplugin.probation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Store;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * Discarding probation bills on scenarios/cadrefile.json: bills 601 and 603 pending, 602 pending with a result.
 */
class CadreProbationDiscardOpTest {

    @Test
    void discardsPendingBillsWithoutResult() {
        Outcome o = ScenarioFiles.run("cadrefile", "{'entity':'soebs_cadreprobation','operation':'discard','data':[],"
                + "'plugins':['kd.sihc.soebs.opplugin.probation.CadreProbationDiscardOp'],'ids':[601,602,603]}");
        // Bill numbers are collected alongside each validation message, so exactly one bill number
        // means exactly one refusal.
        assertEquals(Collections.singletonList("Wang（E002）"), o.errorBillNos);
        assertEquals(Arrays.asList("D", "A", "D"), Arrays.asList(Store.get("soebs_cadreprobation", 601).getString("bussinessstatus"),
                Store.get("soebs_cadreprobation", 602).getString("bussinessstatus"),
                Store.get("soebs_cadreprobation", 603).getString("bussinessstatus")));
    }
}
