/*
 * Records a research result inside the operation's transaction. The first data entity is handed to
 * ResearcherDomainService.saveResearchResult. The research task named by its researchtask_id is
 * then reloaded and stamped with the current user as operator and the current time as operatetime
 * before being saved. The two services and the task helper are static, so every instance of the
 * plugin shares them. Only the first of the operation's entities is handled.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @说明：录入调研结果
 */
public final class EntryResearchResultSaveOp extends HRDataBaseOp {

    private static final ResearcherDomainService RESEARCHER_DOMAIN_SERVICE = ServiceFactory.getService(ResearcherDomainService.class);
    private static final ResearchTaskQueryService RESEARCH_TASK_QUERY_SERVICE = ServiceFactory.getService(ResearchTaskQueryService.class);
    private static final HRBaseServiceHelper RESEARCHTASK = new HRBaseServiceHelper("soebs_researchtask");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        super.onPreparePropertys(e);
        // operator and operatetime are added to the fields loaded for the operation's entities.
        e.getFieldKeys().add("operator");
        e.getFieldKeys().add("operatetime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities =  e.getDataEntities();


        RESEARCHER_DOMAIN_SERVICE.saveResearchResult(dataEntities[0]);



        // The task is fetched again by id rather than read from the entity, so the update writes
        // the task record itself. The stamps follow the result save inside the same transaction.
        DynamicObject taskInfo = RESEARCH_TASK_QUERY_SERVICE.queryResearchTask(
                dataEntities[0].getLong("researchtask_id"));
        taskInfo.set("operator", UserServiceHelper.getCurrentUserId());
        taskInfo.set("operatetime", new Date());
        RESEARCHTASK.update(new DynamicObject[]{taskInfo});

    }
}
