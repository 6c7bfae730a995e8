/*
 * Submits hand-written rows of the bakcadre scenario to one reserve-cadre validator at a time and
 * checks which rows are refused, and with which messages. Errors are collected in the order the
 * validator reports them, so errorRows need not be sorted, and an entity can appear more than
 * once.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * The registered reserve-cadre validators (DeleteBakCadreValidator runs in the delete operation's test).
 */
class BakCadreValidatorsTest {

    /**
     * Only the named validator runs, with no plug-ins, on the rows given as raw JSON text.
     */
    static Outcome run(String entity, String validator, String data) {
        return ScenarioFiles.run("bakcadre", "{'entity':'" + entity + "','operation':'submit','validators':"
                + "['kd.sihc.soebs.opplugin.validator.bakcadre." + validator + "'],'data':[" + data + "]}");
    }

    @Test
    void todoStatusRefusesNonPendingInProcessAndPendingExit() {
        Outcome o = run("soebs_bakcadretodolist", "BakCadreTodoStatusValidator", "{'id':701,'employee':11,'operatestatus':'1'},"
                + "{'id':703,'employee':13,'operatestatus':'2'},{'id':705,'employee':15,'operatestatus':'1'},"
                + "{'id':706,'employee':16,'operatestatus':'1'}");
        assertEquals("[1, 3, 2]", o.errorRows.toString());
        assertEquals("后备干部档案“待失效”，无需退出。", o.errors.get(2));
        assertEquals("done", o.result);
    }

    @Test
    void removeAppStateChecksEachAppForExitDateOneOrgChangedFilesAndAppsInProcess() {
        // Each bill has two entry rows: the placeholders fill in the first row's cadre and exit
        // date and the second row's cadre, whose exit date is fixed at 2090-01-01.
        String bill = "{'entryentity':[{'bakcadre':%d,'bakexitdate':'%s'},{'bakcadre':%d,'bakexitdate':'2090-01-01'}]}";
        Outcome o = run("soebs_removebakapp", "BakRemoveAppStateValidator", String.format(bill, 101, "2020-01-01", 102) + ","
                + String.format(bill, 101, "2090-01-01", 105) + "," + String.format(bill, 103, "2090-01-01", 106) + ","
                + String.format(bill, 101, "2090-01-01", 102));
        // Bill 0 has a past exit date, bill 1 mixes cadres of different management orgs, and bill
        // 2 is refused twice, the second time for an exit app already in process. Bill 3 repeats
        // bill 0's cadres with a future date and passes.
        assertEquals("[0, 1, 2, 2]", o.errorRows.toString());
        assertEquals("仅支持相同干部管理权组织的后备干部一起发起退出申请，请调整。", o.errors.get(1));
        assertEquals("Zhou LiE006: 已存在流程中的后备干部退出申请单。", o.errors.get(3));
    }

    @Test
    void createBakFileChecksHistoryCurrentFilesExitsAndAppsInProcess() {
        String row = "{'employeeid':%d,'fullname':'%s','meettime':'%s'}";
        // All five rows sit in one bill, so four messages land on that single entity and the run
        // stops.
        Outcome o = run("soebs_bakcadrecreate", "CreateBakFileValidator", "{'entryentity':[" + String.format(row, 14, "Zhao", "2025-01-01")
                + "," + String.format(row, 13, "Li", "2020-01-01") + "," + String.format(row, 11, "Li", "2017-01-01") + ","
                + String.format(row, 15, "Sun", "2025-01-01") + "," + String.format(row, 16, "Zhou", "2025-01-01") + "]}");
        assertEquals(4, o.errors.size());
        // Li (13) starts on 2020-01-01, before his history file expired on 2023-12-31; Li (11)
        // already holds a current file.
        assertEquals("Li：档案生效日期应晚于历任后备干部档案的档案失效日期2023-12-31，请调整。", o.errors.get(0));
        assertEquals("Li：已存在后备干部档案，无法重复生成。", o.errors.get(1));
        assertEquals("stopped", o.result);

        // Li has a history file and no effective date yet
        o = run("soebs_bakcadrecreate", "CreateBakFileValidator", "{'entryentity':[" + String.format(row, 14, "Zhao", "2014-01-01")
                + ",{'employeeid':13,'fullname':'Li'}]}");
        // Li's row without a meettime raises nothing, so only Zhao's 2014 date, which is before
        // his 2015-03-01 entry, is refused.
        assertEquals("[Zhao：档案生效日期应该晚于人员入职日期2015-03-01，请调整。]", o.errors.toString());
    }
}
