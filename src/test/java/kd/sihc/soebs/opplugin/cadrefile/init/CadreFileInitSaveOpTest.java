/*
 * Checks the cadre file initialisation in two parts. First, running the scenario's own operation
 * ends in the licence refusal. Second, the services behind that check are called directly on the
 * store the scenario seeded: the context lookup, manage-org mapping, person-field update, approval
 * form creation and sorting.
 */
package kd.sihc.soebs.opplugin.cadrefile.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Recorder;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * Cadre file initialisation on scenarios/cadrefile.json: the licence stand-in refuses, so the import stops there; the parts
 * behind the check are run directly on the same store.
 */
class CadreFileInitSaveOpTest {

    /**
     * Message expected once for every row of the refused import.
     */
    private static final String REFUSAL = "No licence of group 358CTM781OMD is available.";

    @Test
    void initialisationEndsInTheLicenceRefusal() {
        // Empty overrides run the scenario's own operation; all three rows get the refusal, and no
        // file is added to the seeded three.
        Outcome o = ScenarioFiles.run("cadrefile", "{}");
        assertEquals("stopped", o.result);
        assertEquals(Collections.nCopies(3, REFUSAL), o.errors);
        // The licence check is recorded once for the whole batch, not per row.
        assertEquals(1, Recorder.licence.size());
        assertEquals(3, Store.rows("soebs_cadrefile").size());
    }

    @Test
    void contextHoldsTheLookupsOfTheFoundEmployees() {
        ScenarioFiles.run("cadrefile", "{}");
        // E009 matches no employee, so only E001 and E002 appear, with global persons 71 and 72.
        CadreFileContext c = new CadreFileInitService().getCadreFileContext(Arrays.asList("E001", "E002", "E009"), new DynamicObject[0]);
        assertEquals(Arrays.asList("E001", "E002"), Arrays.asList(c.empEntRelMap.keySet().stream().sorted().toArray()));
        assertEquals(Arrays.asList(71L, 72L), c.globalPersonList);
        // The appointment-removal lookup is keyed by employee id: 11 maps to row 31. Only employee
        // 11 has a position-org entry and only 12 has a job entry.
        assertEquals(31L, c.appRemRelMap.get(11L).getLong("id"));
        assertEquals(Collections.singleton(11L), c.empPosOrgRelMap.keySet());
        assertEquals(Collections.singleton(12L), c.empJobRelMap.keySet());
        // Only person 72 has a current file, 301, so person 71's lookup is null.
        assertEquals(301L, c.cadreFileObjMap.get(72L).get(0).getLong("id"));
        assertNull(c.cadreFileObjMap.get(71L));
        // Each key joins four values with '#'. E001's row maps to org 100, and E002's row finds no
        // org and maps to 0.
        DynamicObject[] rows = {new DynamicObject("soebs_cadrefile"), new DynamicObject("soebs_cadrefile")};
        rows[0].set("number", "E001");
        rows[1].set("number", "E002");
        Map<String, Long> manageOrgs = new HashMap<>();
        manageOrgs.put("10#7#0#0", 100L);
        manageOrgs.put("11#8#3#4", 0L);
        assertEquals(manageOrgs, new CadreFileInitService().getManageOrgMap(c, c.appRemRelMap, rows));
    }

    @Test
    void endServicesFillPersonFieldsMakeFormsAndSort() {
        ScenarioFiles.run("cadrefile", "{}");
        // Person 74 has no file, and 301 takes its speciality and its birthday from global person
        // 72.
        ServiceFactory.getService(CadreFileDomainServiceImpl.class).updateCadreAloneField(Arrays.asList(72L, 74L));
        DynamicObject wang = Store.get("soebs_cadrefile", 301);
        assertEquals("Economics", wang.getString("speciality"));
        assertEquals(Store.get("hrpi_globalperson", 72).getDate("birthday"), wang.getDate("birthday"));
        // The age is checked as a lower bound because it depends on today's date.
        assertTrue(wang.getInt("age") >= 41);
        ServiceFactory.getService(AppEdiFormDomainService.class).createAppEdiForm(new DynamicObject[]{wang});
        DynamicObject form = Store.rows("soebs_appediform").get(0);
        // The form takes file 301, its employee 12 and admin org 11.
        assertEquals(Arrays.asList(301L, 12L, 11L), Arrays.asList(form.getLong("cadrefile"), form.getLong("employee"), form.getLong("adminorg")));
        ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile();
        // Sorting gives files 301, 302 and 303 the numbers 2, 1 and 0.
        assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(Store.get("soebs_cadrefile", 301).getInt("sortnum"),
                Store.get("soebs_cadrefile", 302).getInt("sortnum"), Store.get("soebs_cadrefile", 303).getInt("sortnum")));
    }
}
