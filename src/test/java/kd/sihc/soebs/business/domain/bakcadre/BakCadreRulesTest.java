package kd.sihc.soebs.business.domain.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.OperationRunner;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * The rules the reserve-cadre jobs rest on.
 */
class BakCadreRulesTest {

    static void db(String db) {
        OperationRunner.run(("{'db':{" + db + "}}").replace('\'', '"'));
    }

    @Test
    void onlyTheLatestAddRecordSinceThePeriodStartIsDeleted() {
        db("'hrpi_employee':[{'id':11,'globalperson':{'id':21}}],'soebs_bakcadrerecord':[{'id':1,'employee':11,'recordtype':'0',"
                + "'recorddate':'2019-01-01'},{'id':2,'employee':11,'recordtype':'0','recorddate':'2024-01-02'},"
                + "{'id':3,'employee':11,'recordtype':'0','recorddate':'2024-03-01'},{'id':4,'employee':11,'recordtype':'2',"
                + "'recorddate':'2024-05-01'}]");
        BakCadreRecordService.deleteLastestAddBakRecord(Arrays.asList(21L, 22L),
                Collections.singletonMap(21L, OperationRunner.parseDate("2024-01-01")));
        assertEquals("[1, 2, 4]", Store.rows("soebs_bakcadrerecord").stream().map(r -> r.getLong("id"))
                .collect(Collectors.toList()).toString());
    }

    @Test
    void onlySubmittedExitApplicationsAreInProcess() {
        db("'soebs_removebakapp':[{'id':1,'billstatus':'A','entryentity':[{'bakcadre':101}]},"
                + "{'id':2,'billstatus':'B','entryentity':[{'bakcadre':102},{'bakcadre':109}]},"
                + "{'id':3,'billstatus':'C','entryentity':[{'bakcadre':103}]}]");
        assertEquals("[102]", RemoveBakCadreFileService.batchValidateInWay(Arrays.asList(101L, 102L, 103L)).toString());
    }

    @Test
    void expiryFollowsTheLongestConfiguredTargetAndNoneWithoutConfig() {
        db("'soebs_bakconfig':[{'id':1,'traintarget':601,'validmonths':24},{'id':2,'traintarget':602,'validmonths':36,'tipdays':1}],"
                + "'soecs_bakcadreperiod':[{'id':5,'bakcadre':101,'traininfo':[{'traintarget':601},{'traintarget':602},{'traintarget':603}]},"
                + "{'id':6,'bakcadre':102,'traininfo':[{'traintarget':603}]},{'id':7,'bakcadre':103,'ideenddate':'2020-01-01',"
                + "'traininfo':[{'traintarget':601}]}]");
        List<DynamicObject> files = Arrays.asList(101L, 102L, 103L).stream().map(id -> {
            DynamicObject file = new DynamicObject("soebs_bakcadrefile");
            file.set("id", id);
            file.set("validdate", OperationRunner.parseDate("2020-01-31"));
            BakConfigDomainService.getInstance().handleBakCadreFileWhenCreateOrUpdateFile(file);
            return file;
        }).collect(Collectors.toList());
        assertEquals("2023-01-31", HRDateTimeUtils.format(files.get(0).getDate("expdate")));
        assertEquals("2023-01-30", HRDateTimeUtils.format(files.get(0).getDate("exptipdate")));
        assertNull(files.get(1).get("expdate"));
        assertNull(files.get(2).get("expdate"));
    }
}
