/*
 * Runs the reportdisplay scenario and checks that entity 1 is refused twice, once for a blank
 * alias and once for a repeated one, with each message naming its entry row counted from one.
 */
package kd.sihc.soebs.opplugin.web.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import kd.sihc.soebs.opplugin.ScenarioFiles;

class ReportDisplayValidateOpTest {

    @Test
    void blankAndRepeatedAliasesAreRejected() {
        Outcome o = ScenarioFiles.run("reportdisplay", "{}");
        assertEquals("done", o.result);
        assertEquals(Arrays.asList(1, 1), o.errorRows);
        assertEquals(Arrays.asList("第2行：请填写显示别名。", "第3行：显示别名“Name”重复。"), o.errors);
    }
}
