/*
 * Runs the wordfiletmp scenario as it stands and checks which print templates the validators
 * refuse, and for which reason.
 */
package kd.sihc.soebs.opplugin.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;
import kd.sihc.soebs.opplugin.ScenarioFiles;

class WordFileTemplateValidatorTest {

    /** Templates 3 (public notice) and 6 (issue document) share business template 101; 4 and 5 are resumes. */
    @Test
    void oneTemplatePerBindingAndNoUnmatchedAttachmentVariable() {
        Outcome o = ScenarioFiles.run("wordfiletmp", "{}");
        // Rows are data entity indexes: message 0 belongs to row 1 and message 2 to row 5.
        assertEquals(Arrays.asList(1, 2, 5), o.errorRows);
        assertEquals("存在无法匹配的附件变量，请调整附件。", o.errors.get(0));
        assertEquals("“关联业务模板”已存在。", o.errors.get(2));
    }

    @Test
    void aNewTemplateMatchesStoredOnes() {
        // A single new template for scenario 6 is refused because it matches stored ones; with no
        // entity left valid, the run reports stopped.
        Outcome o = ScenarioFiles.run("wordfiletmp", "{'ids':null,'data':[{'bizscenario':'6','bosprinttemplate':{'id':200}}]}");
        assertEquals("stopped", o.result);
    }
}
