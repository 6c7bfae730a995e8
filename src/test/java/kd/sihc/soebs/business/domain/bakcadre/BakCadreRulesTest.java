/*
 * Exercises reserve-cadre domain rules against the host Store, which is seeded through
 * OperationRunner. The cases are: which add record is deleted when a period is reset, which exit
 * applications count as in process, and that training targets from a closed period give no expiry
 * date.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.OperationRunner;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * The rules the reserve-cadre jobs rest on.
 */
class BakCadreRulesTest {

    /**
     * Wraps the entity rows in {'db':{...}}, turns ' into ", and runs that to load the Store. Rows
     * in the test text therefore cannot contain a literal apostrophe.
     */
    static void db(String db) {
        OperationRunner.run(("{'db':{" + db + "}}").replace('\'', '"'));
    }

    @Test
    void onlyTheLatestAddRecordSinceThePeriodStartIsDeleted() {
        db("'hrpi_employee':[{'id':11,'globalperson':{'id':21}}],'soebs_bakcadrerecord':[{'id':1,'employee':11,'recordtype':'0',"
                + "'recorddate':'2019-01-01'},{'id':2,'employee':11,'recordtype':'0','recorddate':'2024-01-02'},"
                + "{'id':3,'employee':11,'recordtype':'0','recorddate':'2024-03-01'},{'id':4,'employee':11,'recordtype':'2',"
                + "'recorddate':'2024-05-01'}]");
        // Person 21 (employee 11) has period start 2024-01-01. Add records ("0") 2 and 3 are both
        // on or after that date, and 3 is the latest, so only 3 is removed. Record 1 is older, and
        // record 4 has type "2". Person 22 has no entry in the map and no employee, so nothing
        // happens for it.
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
        // Only bill 2 has status "B", so only bakcadre 102 is returned. Bakcadre 109 is on the
        // same bill but was not asked for, so it is absent. The A and C bills are ignored.
        assertEquals("[102]", RemoveBakCadreFileService.batchValidateInWay(Arrays.asList(101L, 102L, 103L)).toString());
    }

    @Test
    void theTargetsOfAClosedPeriodGiveNoExpiry() {
        db("'soebs_bakconfig':[{'id':1,'traintarget':601,'validmonths':24}],'soecs_bakcadreperiod':[{'id':7,'bakcadre':103,"
                + "'ideenddate':'2020-01-01','traininfo':[{'traintarget':601}]}]");
        DynamicObject file = new DynamicObject("soebs_bakcadrefile");
        file.set("id", 103L);
        file.set("validdate", OperationRunner.parseDate("2020-01-31"));
        // File 103's only period has an ideenddate. Its target 601 is configured for 24 months,
        // but the target still leaves expdate unset.
        BakConfigDomainService.getInstance().handleBakCadreFileWhenCreateOrUpdateFile(file);
        assertNull(file.get("expdate"));
    }
}
