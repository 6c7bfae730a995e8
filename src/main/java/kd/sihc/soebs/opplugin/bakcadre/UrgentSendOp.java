/*
 * Stamps the current time as urgenttime on a research plan and on its listed tasks. The plan is
 * the one named by the first data entity's planid, and the tasks are those listed in that entity's
 * entryentity rows. Only the first entity of the operation is read. Tasks are loaded in one query
 * by id and saved in one batch before the plan is saved.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class UrgentSendOp extends HRDataBaseOp {

    private static final HRBaseServiceHelper researchplanHelper = new HRBaseServiceHelper("soebs_researchplan");

    private static final HRBaseServiceHelper researchtaskHelper = new HRBaseServiceHelper("soebs_researchtask");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject plan = researchplanHelper.queryOne("id,urgenttime",e.getDataEntities()[0].getLong("planid"));
        DynamicObjectCollection
                entryentity = e.getDataEntities()[0].getDynamicObjectCollection("entryentity");
        // Task ids come from the entry rows; the "in" filter loads each distinct id once, even if
        // a row repeats it.
        List<Long> ids = entryentity.stream().map(dynamic -> dynamic.getLong("taskid"))
                .collect(Collectors.toList());
        DynamicObject[] tasks = researchtaskHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
        for (DynamicObject task : tasks) {
            // Each task gets its own new Date, so stamps can differ from each other and from the
            // plan's by a few milliseconds.
            task.set("urgenttime",new Date());
        }
        researchtaskHelper.update(tasks);
        plan.set("urgenttime",new Date());
        researchplanHelper.updateOne(plan);
    }

}
