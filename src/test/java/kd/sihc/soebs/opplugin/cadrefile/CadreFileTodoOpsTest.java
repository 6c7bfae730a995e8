/*
 * Runs the cadre to-do operations (quit, the pre-checks, transmit and new-file creation) and the
 * outsider import save. All use the shared cadrefile scenario, with per-test keys merged in. The
 * tests check which submitted rows are reported as errors, then read the cadre files, to-dos,
 * outsider records and approval forms back from the store.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * The cadre file to-do operations on scenarios/cadrefile.json: to-dos 401 (Wang) and 402 (Zhao) pending, 403 (Li) handled;
 * Wang and Zhao have current cadre files 301 and 302; Li and Sun have a cadre identity and no file.
 */
class CadreFileTodoOpsTest {

    /**
     * Builds the scenario from the entity, operation and plug-in class under the cadrefile
     * package, starting with empty data. The overrides text is appended last, so a test can supply
     * ids, option, db or data.
     */
    private static Outcome run(String entity, String op, String plugin, String overrides) {
        return ScenarioFiles.run("cadrefile", "{'entity':'" + entity + "','operation':'" + op
                + "','plugins':['kd.sihc.soebs.opplugin.cadrefile." + plugin + "'],'data':[]," + overrides + "}");
    }

    @Test
    void quitEndsThePendingPersonsCurrentFilesWithTheirQuitInfo() {
        // The quit info is keyed by 72 in the option map. File 301 receives it, as its cadrestatus
        // 2 and quitreason show.
        Outcome o = run("soebs_cadretodolist", "quit", "CadreTodoListQuitOp",
                "'ids':[401,402,403],'option':{'72':{'quitdate':'2026-03-01','quitreason':'retired'}}");
        // Only row 2, the already handled to-do 403, is rejected.
        assertEquals(Collections.singletonList(2), o.errorRows);
        DynamicObject wang = Store.get("soebs_cadrefile", 301);
        assertEquals(Arrays.asList("2", "retired"), Arrays.asList(wang.getString("cadrestatus"), wang.getString("quitreason")));
        // File 302 of the other pending to-do is also ended, while file 303 stays at 1.
        assertEquals("2", Store.get("soebs_cadrefile", 302).getString("cadrestatus"));
        assertEquals("1", Store.get("soebs_cadrefile", 303).getString("cadrestatus"));
    }

    @Test
    void otherTodoOpsAcceptOnlyPendingTodos() {
        for (String plugin : new String[]{"CadreTodoListQuitPreOp", "CadreTodoListIgnorePreOp", "CadreTodoListTransmitOp"}) {
            // Each of the three plug-ins rejects row 1, handled to-do 403, and accepts pending
            // 401.
            assertEquals(Collections.singletonList(1), run("soebs_cadretodolist", "x", plugin, "'ids':[401,403]").errorRows);
        }
    }

    @Test
    void newFileTodosOnlyForCadresWithoutFile() {
        // Rows for employees 12 and 13, the ones with current files, are rejected; employees 11
        // and 14 get new to-dos.
        Outcome o = run("soebs_cadretodolist", "newcreatefile", "CadreTodoNewCreateFileOp",
                "'data':[{'employee':11,'appremoverel':31,'manageorg':100},{'employee':14},{'employee':12},{'employee':13}]");
        assertEquals(Arrays.asList(2, 3), o.errorRows);
        // New to-dos are told from seeded ones by an id above 1000, and they keep submission
        // order.
        List<Long> created = Store.rows("soebs_cadretodolist").stream().filter(t -> t.getLong("id") > 1000)
                .map(t -> t.getLong("employee.id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(11L, 14L), created);
        // Index 3 is the first new to-do, after the three seeded ones; it keeps manageorg 100 from
        // the first row.
        assertEquals(100L, Store.rows("soebs_cadretodolist").get(3).getLong("manageorg.id"));
    }

    @Test
    void outsiderFoundByIdNumberIsUpdatedAndGetsAForm() {
        // 40 years ago tomorrow: not yet 40
        String birthday = LocalDate.now().minusYears(40).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        // personStr supplies the form fields by name. Row ID1 matches outsider 501 by idnumber,
        // while row ID2 matches nobody and creates no outsider.
        run("soebs_outsideredi", "save", "ImportOuterAppEdiSaveOp", "'db':{'soecs_appremperson':[{'id':501,'idcard':'ID1','name':'Zhou',"
                + "'telephone':'139'}],'hbp_sex':[{'id':1,'name':'male'}],'hbp_diploma':[{'id':3,'name':'Master'}]},"
                + "'option':{'personStr':{'XingMing':'Zhou','XingBie':'male','ChuShengNianYue':'" + birthday + "','MinZu':'Hui','ZaiZhiJiaoYu_XueLi':'Master'}},"
                + "'data':[{'idnumber':'ID1','name':'Zhou','phone':'138','adminorg':10,'org':5},{'idnumber':'ID2','name':'Qian'}]");
        assertEquals(1, Store.rows("soecs_appremperson").size());
        DynamicObject zhou = Store.get("soecs_appremperson", 501);
        // The phone comes from the data row. Gender and education are resolved by name in hbp_sex
        // and hbp_diploma.
        assertEquals(Arrays.asList("138", 1L, 3L), Arrays.asList(zhou.getString("telephone"), zhou.getLong("gender"), zhou.getLong("higedu")));
        // No nation table is seeded, so Hui matches nothing and nation stays null.
        assertNull(zhou.get("nation"));
        // Age counts whole years only, so a birthday not yet reached this year gives 39.
        assertEquals(39L, zhou.getLong("age"));
        DynamicObject form = Store.rows("soebs_appediform").get(0);
        // The form links outsider 501 and takes the phone and admin org 10 from the data row.
        assertEquals(Arrays.asList(501L, "138", 10L), Arrays.asList(form.getLong("outsider"), form.getString("phone"), form.getLong("adminorg")));
    }
}
