/*
 * Saves reserve configurations through BakConfigSaveAndUpdateOp on the bakcadre scenario, with a
 * contrast list of configurations in the operation option, then reads the stored cadre files to
 * see which expiry dates were recomputed.
 */
package kd.sihc.soebs.opplugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Store;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.domain.config.bo.BakCadreFileConfigBO;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * A changed reserve configuration recomputes the expiry of the files it touches.
 */
class BakConfigSaveAndUpdateOpTest {

    @Test
    void changedConfigRecomputesTouchedFilesOnly() {
        // The configuration list is Base64-serialized so it can travel as an option variable,
        // which holds strings; string option values are copied as they are.
        String contrast = SerializationUtils.serializeToBase64(new java.util.ArrayList<>(Arrays.asList(
                new BakCadreFileConfigBO(601L, 12, 10), new BakCadreFileConfigBO(603L, 48, null), new BakCadreFileConfigBO(604L, 6, null))));
        Outcome o = ScenarioFiles.run("bakcadre", "{'entity':'soebs_bakconfig','operation':'save','plugins':"
                + "['kd.sihc.soebs.opplugin.config.BakConfigSaveAndUpdateOp'],'option':{'contrastData':'" + contrast + "'},"
                + "'data':[{'id':401,'traintarget':601,'validmonths':12,'tipdays':10},{'traintarget':603,'validmonths':48}]}");
        assertEquals("done", o.result);
        // The tip date is the expiry date minus config 601's 10 tip days: 2019-01-01 minus 10 days
        // gives 2018-12-22.
        assertEquals("2019-01-01", HRDateTimeUtils.format(Store.get("soebs_bakcadrefile", 101).getDate("expdate")));
        assertEquals("2018-12-22", HRDateTimeUtils.format(Store.get("soebs_bakcadrefile", 101).getDate("exptipdate")));
        assertEquals("2028-06-01", HRDateTimeUtils.format(Store.get("soebs_bakcadrefile", 102).getDate("expdate")));
        // File 106 must stay untouched, so its expiry date is still absent after the save.
        assertEquals(null, Store.get("soebs_bakcadrefile", 106).get("expdate"));
    }
}
