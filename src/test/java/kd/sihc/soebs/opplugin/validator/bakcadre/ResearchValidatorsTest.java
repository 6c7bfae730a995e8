/*
 * Builds whole scenarios inline, with their own db rows, user and option, and runs one
 * research-plan validator on each. It then checks the messages and the data entity index each one
 * is about.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import static kd.sihc.soebs.opplugin.ScenarioFiles.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.OperationRunner.Outcome;

/**
 * The registered research-plan validators as the host runs them.
 */
class ResearchValidatorsTest {

    @Test
    void urgentNeedsAPlanInResearchWithAnOpenTaskAndFiveMinutesSinceTheLastOne() {
        // Plan 501 passes: it is in research (filestatus 1), has an open task and was last urged
        // in 2020. Plan 502 is not in research, 503 has only a task in status 4, and 504's urge
        // time lies in the future, so it counts as too recent.
        Outcome o = run("{'db':{'soebs_researchplan':[{'id':501,'filestatus':'1','urgenttime':'2020-01-01'},{'id':502,'filestatus':'0'},"
                + "{'id':503,'filestatus':'1'},{'id':504,'filestatus':'1','urgenttime':'2999-01-01'}],"
                + "'soebs_researchtask':[{'id':601,'researchplan':501,'taskstatus':'3'},{'id':602,'researchplan':501,'taskstatus':'1'},"
                + "{'id':603,'researchplan':503,'taskstatus':'4'},{'id':604,'researchplan':504,'taskstatus':'0'}]},"
                + "'entity':'soebs_researchplan','operation':'urgent',"
                + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.BakResearchPlanListUrgentValidator'],'ids':[501,502,503,504]}");
        assertEquals(Arrays.asList("仅支持对调研任务状态为“调研中”的数据进行操作。", "仅对调研任务状态为调研中或待呈报或呈报中的数据允许操作。",
                "操作太频繁，请五分钟后再试。"), o.errors);
        // Each of plans 502, 503 and 504 is refused once, in id order.
        assertEquals(Arrays.asList(1, 2, 3), o.errorRows);
    }

    @Test
    void planSaveAndRecipientChecks() {
        // The %<d reuses the previous id, so org 11 gets number O11 and employee 101 gets name
        // E101.
        String org = "{'adminorg':{'id':%d,'number':'O%<d','name':'N'},'replanentity':[{'employee':{'id':%d,'name':'E%<d'}}]}";
        // User 7 holds permission on admin org 11 only, and employee 106 already has a research
        // record in status E.
        Outcome o = run("{'user':7,'db':{'perm_useradminorg':[{'id':1,'user':7,'adminorg':11},{'id':2,'user':8,'allorg':true}],"
                + "'soebs_researchernew':[{'id':709,'employee':106,'surverystatus':'E'}]},"
                + "'entity':'soebs_researchplan','operation':'save',"
                + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.researchplan.BakResearchPlanSaveValidator'],'data':["
                + "{'filestatus':'0','bakrecominfo':true,'replanentry':[" + String.format(org, 11, 101) + "]},"
                + "{'filestatus':'0','replanentry':[" + String.format(org, 11, 102) + "]},"
                + "{'filestatus':'0','baksurvey':true,'replanentry':[" + String.format(org, 13, 103) + "]},"
                + "{'filestatus':'0','baksurvey':true,'replanentry':[" + String.format(org, 11, 106) + "," + String.format(org, 11, 106) + "]},"
                + "{'filestatus':'1','baksurvey':true,'replanentry':[" + String.format(org, 11, 107) + "]},"
                + "{'filestatus':'0','baksurvey':true,'isimport':true,'replanempentry':[{'impemployee':{'id':104}},{'impemployee':{'id':104}}]}]}");
        // Row 0 passes, since it chooses report content and uses org 11. Row 1 chooses no content,
        // row 2 uses org 13, which user 7 cannot reach, and row 3 names employee 106 twice but is
        // refused once. Row 4, saved with filestatus 1, gets the data-changed message, and
        // imported row 5 passes despite its repeated employee.
        assertEquals(Arrays.asList("请选择后备呈报内容。", "O13-N：当前所添加的行政组织已无权限。", "E106:调研人员正在呈报中，请移除后重新操作。",
                "数据已发生变化，请重新操作。"), o.errors);
        assertEquals(Arrays.asList(1, 2, 3, 4), o.errorRows);

        String rec = "{'fbasedataid':{'id':1}}";
        // One recipient passes and eleven copies of the same recipient are refused, so the limit
        // lies between 1 and 10.
        String eleven = String.join(",", java.util.Collections.nCopies(11, rec));
        o = run("{'entity':'soebs_researchplan','operation':'publish',"
                + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.RecipientQuantityValidator'],"
                + "'data':[{'entryentity':[{'recipients':[" + rec + "]}]},{'entryentity':[{'recipients':[" + eleven + "]}]}]}");
        assertEquals(Arrays.asList(1), o.errorRows);
    }
}
