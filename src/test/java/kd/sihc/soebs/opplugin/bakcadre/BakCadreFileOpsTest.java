/*
 * Runs each reserve-cadre file operation on the bakcadre scenario and checks the resulting rows,
 * dates, records, snapshots and errors. The helpers shorten plug-in names, read files and dates
 * back, and pick out only the records the run created.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Recorder;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * The reserve-cadre file operations through their plug-ins (and validators) as the host runs them, on scenarios/bakcadre.json.
 */
class BakCadreFileOpsTest {

    /**
     * Package prefix added to the simple plug-in names given to run. V is the same kind of prefix
     * for validators, which tests put into rest by hand.
     */
    private static final String P = "kd.sihc.soebs.opplugin.bakcadre.";

    private static final String V = "kd.sihc.soebs.opplugin.validator.bakcadre.";

    /**
     * The plugins argument is a comma list of simple names. The regex quotes each word and adds P,
     * so "A,B" becomes 'P.A','P.B'. The entity, operation, plugins and rest keys override the same
     * keys in bakcadre.json.
     */
    static Outcome run(String entity, String operation, String plugins, String rest) {
        return ScenarioFiles.run("bakcadre", "{'entity':'" + entity + "','operation':'" + operation + "','plugins':["
                + plugins.replaceAll("(\\w+)", "'" + P + "$1'") + "]," + rest + "}");
    }

    static DynamicObject file(long id) {
        return Store.get("soebs_bakcadrefile", id);
    }

    static String day(long fileId, String field) {
        // Gives the date as text in the form the asserts compare, for example "2027-03-01". The
        // file row must exist.
        return HRDateTimeUtils.format(file(fileId).getDate(field));
    }

    static List<DynamicObject> records(String type) {
        List<DynamicObject> rows = Store.rows("soebs_bakcadrerecord");
        // Keeps only records of the given type with id 1000 or more, so rows seeded with lower ids
        // are left out.
        rows.removeIf(r -> !type.equals(r.getString("recordtype")) || r.getLong("id") < 1000);
        return rows;
    }

    @Test
    void addBakFileCreatesFileFirstPeriodAttachmentsAndAddRecord() {
        DynamicObject child = new DynamicObject("soecs_bakcadreperiod");
        child.getDynamicObjectCollection("reportinfo").addNew().set("idensubject", "2025 reserve");
        child.getDynamicObjectCollection("traininfo").addNew().set("traintarget", 601L);
        child.getDynamicObjectCollection("traininfo").addNew().set("traintarget", 603L);
        // File 120 is created from validdate 2025-03-01. The base64 child period carries report
        // subject "2025 reserve" and training targets 601 and 603, and two attachments are passed
        // along.
        Outcome o = run("soebs_bakcadrefile", "save", "AddBakFileOp", "'option':{'backFileId':'120','childEntity':'"
                + SerializationUtils.serializeToBase64(child) + "','attachmentData':{'att':[{'name':'a.pdf'},{'name':'b.pdf'}]}},"
                + "'data':[{'employee':14,'manageorg':{'id':301},'validdate':'2025-03-01'}]");
        assertEquals("done", o.result);
        // The expiry date comes out two years after validdate. The tip date is 30 days earlier:
        // 2027-03-01 minus 28 days of February 2027 and two more days gives 2027-01-30.
        assertEquals("2027-03-01", day(120, "expdate"));
        assertEquals("2027-01-30", day(120, "exptipdate"));
        DynamicObject period = Store.rows("soecs_bakcadreperiod").get(2);
        assertEquals(120L, period.getLong("bakcadre"));
        assertEquals(2, period.getDynamicObjectCollection("traininfo").size());
        assertEquals(2, Recorder.attachments.size());
        assertEquals("2025 reserve", records("0").get(0).getString("note"));
    }

    @Test
    void addBakPeroidRecomputesExpiryOnlyWhenTrainingTargetsChange() {
        // Period 201 of file 101 is given targets 602 and 601. The op reports updateTraininfo "1",
        // moves file 101's expiry from 2020-01-01 to 2021-01-01, and writes a type "2" record with
        // that note.
        Outcome o = run("soecs_bakcadreperiod", "addperoid", "AddBakPeroidOp", "'option':{'id':'201','bakFileId':'101'},"
                + "'data':[{'traininfo':[{'traintarget':{'id':602}},{'traintarget':{'id':601}}]}]");
        assertEquals("1", o.option.getVariableValue("updateTraininfo"));
        assertEquals("2021-01-01", day(101, "expdate"));
        assertEquals("到期日期由“2020-01-01”调整为“2021-01-01”，原因：培养目标变更", records("2").get(0).getString("note"));

        // This time only target 601 is sent. The op reports "0", writes no type "2" record and
        // leaves the expiry alone, but still saves talkopinion onto period 201.
        o = run("soecs_bakcadreperiod", "addperoid", "AddBakPeroidOp", "'option':{'id':'201','bakFileId':'101'},"
                + "'data':[{'talkopinion':'ok','traininfo':[{'traintarget':{'id':601}}]}]");
        assertEquals("0", o.option.getVariableValue("updateTraininfo"));
        assertEquals("ok", Store.get("soecs_bakcadreperiod", 201).getString("talkopinion"));
        assertTrue(records("2").isEmpty());
    }

    @Test
    void expirationMovesExpiryWithStatusTipDateVersionsAndRecords() {
        // The period '6' extends the expiry by six months. File 101 goes from 2020-01-01 to
        // 2020-07-01, and its tip date is 30 days before, 2020-06-01. File 106 has no expiry date
        // and keeps none.
        Outcome o = run("soebs_bakcadrefile", "save", "BakCadreExpirationPreOp,BakCadreExpirationOp",
                "'option':{'period':'6','reason':{'zh_CN':'延期'}},'ids':[101,102,106]");
        assertEquals("done", o.result);
        assertEquals("2020-07-01", day(101, "expdate"));
        assertEquals("1", file(101).getString("expstatus"));
        assertEquals("2020-06-01", day(101, "exptipdate"));
        assertNull(file(106).get("expdate"));
        assertEquals(8, Store.rows("soebs_bakcadrefile").size());
        assertEquals("到期日期由“2090-01-01”调整为“2090-07-01”，原因：延期", records("2").get(1).getString("note"));
    }

    @Test
    void todoIgnoreIgnoresPendingTodosWithTheReason() {
        // Three to-dos go through BakCadreTodoStatusValidator, and exactly one is refused. To-do
        // 702 is ignored: its status becomes "2" and the zh_CN reason is stored in its localized
        // ignorereason.
        Outcome o = run("soebs_bakcadretodolist", "ignore", "BakCadreTodoIgnorePreOp,BakCadreTodoIgnoreOp",
                "'validators':['" + V + "BakCadreTodoStatusValidator'],'option':{'reason':{'zh_CN':'已调任'}},'ids':[701,702,703]");
        assertEquals(1, o.errors.size());
        DynamicObject todo = Store.get("soebs_bakcadretodolist", 702);
        assertEquals("2", todo.getString("operatestatus"));
        assertEquals("已调任", ((java.util.Map<?, ?>) todo.get("ignorereason")).get("zh_CN"));
    }

    @Test
    void todoRemoveExitsNowOrMarksTheFutureExit() {
        // The %s slot receives the exit date. A date already passed exits the files at once, while
        // a future date only records the planned exit. A date in the wrong format makes the op
        // throw.
        String rest = "'option':{'appsituation':'1','reason':'R','exitTypeId':'501','bakexitdate':'%s 00:00:00',"
                + "'removebakappid':'801'},'ids':[701,702]";
        // With the 2020 exit date: file 101's businessstatus becomes "0", file 102 takes exit type
        // 501, three snapshot rows are written, and period 202 gets an ideenddate.
        run("soebs_bakcadretodolist", "remove", "BakCadreTodoRemoveOp", String.format(rest, "2020-01-01"));
        assertEquals("0", file(101).getString("businessstatus"));
        assertEquals(501L, file(102).getLong("exittype.id"));
        assertEquals(3, Store.rows("soebs_bakcadrefilesnap").size());
        assertTrue(Store.get("soecs_bakcadreperiod", 202).getDate("ideenddate") != null);

        // With the 2090 exit date, file 101 keeps businessstatus "1". File 102 stores the future
        // exit date and application 801 instead.
        run("soebs_bakcadretodolist", "remove", "BakCadreTodoRemoveOp", String.format(rest, "2090-01-01"));
        assertEquals("1", file(101).getString("businessstatus"));
        assertEquals("2090-01-01", day(102, "bakexitdate"));
        assertEquals(801L, file(102).getLong("removebakapp"));

        // A date written with slashes cannot be parsed, so the op throws and file 101's
        // businessstatus is still "1".
        Outcome o = run("soebs_bakcadretodolist", "remove", "BakCadreTodoRemoveOp", String.format(rest, "2090/01/01"));
        assertEquals("threw", o.result);
        assertEquals("1", file(101).getString("businessstatus"));
    }

    @Test
    void removeBakCadreExitsSelectedFilesNowAndRefusesAnUnreadableDate() {
        DynamicObject exitType = new DynamicObject("soecs_bcexittype");
        exitType.set("id", 501L);
        // The exit type is passed as a base64-serialized DynamicObject. Only files 101 and 106 are
        // selected.
        String rest = "'option':{'appsituation':'2','reason':'R','exittype':'" + SerializationUtils.serializeToBase64(exitType)
                + "','bakexitdate':'%s','removebakappid':'0'},'ids':[101,106]";
        // File 106 exits with status "0". File 102 was not selected and stays "1".
        Outcome o = run("soebs_bakcadrefile", "removebakcadre", "RemoveBakCadreOp", String.format(rest, "2025-01-01 00:00:00"));
        assertEquals("done", o.result);
        assertEquals("0", file(106).getString("businessstatus"));
        assertEquals("1", file(102).getString("businessstatus"));

        // The slash date makes the op throw. File 106 reads "1" again, which shows this run
        // started from the scenario's rows and not from where the first run left them.
        o = run("soebs_bakcadrefile", "removebakcadre", "RemoveBakCadreOp", String.format(rest, "2025/01/01"));
        assertEquals("threw", o.result);
        assertEquals("1", file(106).getString("businessstatus"));
    }

    @Test
    void deleteBakFileRemovesFilesOpenPeriodsAddRecordsAndInvalidatesTodos() {
        // DeleteBakCadreValidator refuses one of the three files. The rest are deleted together
        // with their open periods and add records, and to-do 701 moves to "3".
        Outcome o = run("soebs_bakcadrefile", "delete", "DeleteBakFileOp",
                "'validators':['" + V + "DeleteBakCadreValidator'],'ids':[101,102,103]");
        assertEquals("Li LeiE003: 后备干部档案已发生变化，无法删除。", o.errors.get(0));
        assertNull(file(102));
        assertTrue(Store.rows("soecs_bakcadreperiod").isEmpty());
        // period 202 starts in 2027, after the add record written when it was created
        assertTrue(Store.rows("soebs_bakcadrerecord").isEmpty());
        assertEquals("3", Store.get("soebs_bakcadretodolist", 701).getString("operatestatus"));
    }

    @Test
    void periodInitMakesOneFilePeriodAndRecordPerEmployee() {
        String row = "{'number':'%s','validdate':'2025-01-01','manageorg':{'id':301,'number':'ORG1'},"
                + "'reportinfo':[{'idensubject':{'zh_CN':'S'}}],'traininfo':[{'traintarget':{'id':%d}}]}";
        // The rows are E004 twice (targets 601 and 602), E001 and an empty E009. E001 already has
        // a file and E009 matches no person, which gives the two errors and a cancelled result.
        Outcome o = run("soecs_bakcadreperiod_init", "save", "BakPeriodInitOp", "'data':[" + String.format(row, "E004", 601)
                + "," + String.format(row, "E004", 602) + "," + String.format(row, "E001", 601) + ",{'number':'E009'}]");
        assertEquals("[工号E001已存在后备干部档案。, 人员不存在。]", o.errors.toString());
        assertEquals("cancelled", o.result);
        assertEquals(6, Store.rows("soebs_bakcadrefile").size());
        // Both E004 rows end up in one period for employee 14, with two training targets. The
        // period's file is linked from the new add record, and its expiry is 2028-01-01.
        DynamicObject period = Store.rows("soecs_bakcadreperiod").get(2);
        assertEquals(14L, period.getLong("employee.id"));
        assertEquals(2, period.getDynamicObjectCollection("traininfo").size());
        assertEquals(period.getLong("bakcadre"), records("0").get(0).getLong("bakcadre"));
        assertEquals("2028-01-01", day(period.getLong("bakcadre"), "expdate"));
    }

    @Test
    void helpbuildinfoInitLinksEmployeesOfRowsWithAFile() {
        // Row 2 starts after it ends and is refused. Row 3 has no start date, passes the order
        // check, and is stored linked to employee 12.
        Outcome o = run("soebs_helpbuildinfo_init", "save", "HelpbuildinfoInitOp", "'data':["
                + "{'id':1,'number':'E001','workstartdate':'2010-07-01','startdate':'2024-01-01','enddate':'2024-06-30'},"
                + "{'id':2,'number':'E002','workstartdate':'2012-07-01','startdate':'2024-06-30','enddate':'2024-01-01'},"
                + "{'id':3,'number':'E002','workstartdate':'2012-07-01','enddate':'2024-01-01'}]");
        assertEquals("[开始日期需早于结束日期，请核对引入表数据。]", o.errors.toString());
        assertEquals(12L, Store.get("soebs_helpbuildinfo_init", 3).getLong("employee.id"));
        assertNull(Store.get("soebs_helpbuildinfo_init", 2));
    }

    @Test
    void taketemposinfoInitFillsEmployeeJobAndCompany() {
        // Row 1 gets its job from its position's job (314) and its company from its department's
        // belongcompany (311). One of rows 2 and 3 is refused because that employee has no
        // reserve-cadre file.
        Outcome o = run("soebs_taketemposinfo_init", "save", "TaketemposinfoInitOp", "'data':["
                + "{'id':1,'number':'E001','startdate':'2024-01-01','ttpunittype':'0','position':{'id':313,'job':{'id':314}},"
                + "'ttpdep':{'id':320,'belongcompany':{'id':311}}},{'id':2,'number':'E002','job':{'id':315}},"
                + "{'id':3,'number':'E004','startdate':'2024-01-01','job':{'id':315}}]");
        assertEquals("[所填写人员不存在后备干部档案，请重新核对引入表与系统数据。]", o.errors.toString());
        DynamicObject row = Store.get("soebs_taketemposinfo_init", 1);
        assertEquals(314L, row.getLong("job.id"));
        assertEquals(311L, row.getLong("ttpcomp.id"));
    }
}
