/*
 * Runs the manageorg scenario, then asks ManageOrgService which rule's manage org covers various
 * combinations of org, category, level and grade.
 */
package kd.sihc.soebs.business.domain.manageorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.opplugin.ScenarioFiles;

/**
 * Orgs 10 > 11 > 12. Rule 1 (manage org 100): org 10 with sub-orgs, category 7. Rule 2 (200): org 11 only,
 * level 3, enabled by the job. Rule 3 (300) fails validation and stays disabled.
 */
class ManageOrgServiceTest {

    @Test
    void nearestCoveringEnabledRuleWins() {
        ScenarioFiles.run("manageorg", "{}");
        ManageOrgService service = new ManageOrgService();
        // Reading the arguments in the order the class comment gives (org, category, level,
        // grade): org 11 with level 3 matches rule 2. Org 11 with category 7 and level 5 fails
        // rule 2 but matches rule 1 through org 10's sub-orgs. Org 12 is below 11 and outside rule
        // 2, which does not include sub-orgs, so only rule 1 can apply. The last two calls match
        // no enabled rule, and disabled rule 300 is never returned.
        assertEquals(Long.valueOf(200L), service.matchManageOrg(11L, 9L, 3L, 0L));
        assertEquals(Long.valueOf(100L), service.matchManageOrg(11L, 7L, 5L, 0L));
        assertEquals(Long.valueOf(100L), service.matchManageOrg(12L, 7L, 3L, 4L));
        assertNull(service.matchManageOrg(11L, 9L, 5L, 0L));
        assertNull(service.matchManageOrg(12L, 9L, 3L, 0L));
    }
}
