/*
 * Enables the manageorg scenario's rules and checks that the rule whose grade is neither filled
 * nor unlimited is refused and keeps enable 0. The valid rules still run, so the run ends done.
 */
package kd.sihc.soebs.opplugin.web.manageorg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import host.Store;
import kd.sihc.soebs.opplugin.ScenarioFiles;

class ManageEnableOpTest {

    @Test
    void enableRejectsTheRuleWhoseGradeIsNeitherFilledNorUnlimited() {
        Outcome o = ScenarioFiles.run("manageorg", "{}");
        assertEquals("done", o.result);
        assertEquals(Collections.singletonList(2), o.errorRows);
        assertEquals("分组第1行干部范围第1行：未勾选不限时，干部类别、职级、职等须填写。", o.errors.get(0));
        // The runner's enable step sets enable to 1 only for entities that passed validation.
        assertEquals("1", Store.get("soebs_manageorg", 2).getString("enable"));
        assertEquals("0", Store.get("soebs_manageorg", 3).getString("enable"));
    }
}
