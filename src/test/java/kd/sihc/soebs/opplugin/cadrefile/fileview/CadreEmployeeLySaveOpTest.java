/*
 * Saves the resume fields through the fileview plug-in and checks the result on the cadrefile
 * store.
 */
package kd.sihc.soebs.opplugin.cadrefile.fileview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * Saving the resume fields on scenarios/cadrefile.json: the first row's values go onto cadre file 301 as a new version, and the
 * history service brings the current file up to it.
 */
class CadreEmployeeLySaveOpTest {

    /**
     * Passes the file id and target entity as options. The second data row's cadreage 99 shows
     * that only the first row is used.
     */
    private static void run(String fileId) {
        ScenarioFiles.run("cadrefile", "{'entity':'soebs_employeely','operation':'save','plugins':['kd.sihc.soebs.opplugin.cadrefile."
                + "fileview.CadreEmployeeLySaveOp'],'option':{'fileId':'" + fileId + "','entity':'soebs_cadrefile'},"
                + "'data':[{'cadreage':41,'cadrespeciality':'Economics'},{'cadreage':99}]}");
    }

    @Test
    void copiesOntoAVersionOfTheFileAndSkipsAMissingFile() {
        run("301");
        // Index 3 is the new row after the three seeded files. It keeps file 301's employee 12 and
        // is not marked as the current version.
        DynamicObject version = Store.rows("soebs_cadrefile").get(3);
        assertEquals(Arrays.asList(12L, 41, "Economics", "0"), Arrays.asList(version.getLong("employee.id"),
                version.getInt("age"), version.getString("speciality"), version.getString("iscurrentversion")));
        DynamicObject current = Store.get("soebs_cadrefile", 301);
        assertEquals(Arrays.asList(41, "Economics", "1"), Arrays.asList(current.getInt("age"),
                current.getString("speciality"), current.getString("iscurrentversion")));
        // No file has id 399, and the count of 3 shows that nothing was added for it.
        run("399");
        assertEquals(3, Store.rows("soebs_cadrefile").size());
    }
}
