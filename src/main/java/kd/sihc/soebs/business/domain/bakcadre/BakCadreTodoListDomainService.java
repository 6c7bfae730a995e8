/*
 * Changes the status of reserve cadre to-do items: it ignores chosen items with a reason, or
 * invalidates the pending items of given persons. Both paths go through setStatus, which stamps
 * the current user and time, and then write the items in one update.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 后备干部待办。操作状态：1 待处理，2 已忽略，3 已失效。
 */
public class BakCadreTodoListDomainService {

    private static final HRBaseServiceHelper TODOLIST_HELPER = new HRBaseServiceHelper("soebs_bakcadretodolist");

    private static final String STATUS_PENDING = "1";

    private static final String STATUS_IGNORED = "2";

    private static final String STATUS_INVALID = "3";

    public static BakCadreTodoListDomainService getInstance() {
        // The instance comes from ServiceFactory rather than being created here.
        return ServiceFactory.getService(BakCadreTodoListDomainService.class);
    }

    /**
     * 忽略待办，记下多语言原因、处理人和处理时间。
     */
    public void ignoreTodo(DynamicObject[] todos, JSONObject reason) {
        // Status, handler and time are set first, then the reason, so the single update writes all
        // of them.
        setStatus(todos, STATUS_IGNORED);
        for (DynamicObject todo : todos) {
            todo.set("ignorereason", reason);
        }
        TODOLIST_HELPER.update(todos);
    }

    /**
     * 人员（global person id）的待处理待办失效。
     */
    public void invalidTodo(List<Long> globalPersonIds) {
        // Only items still pending are invalidated; ignored or already invalid items keep their
        // status and handler.
        DynamicObject[] todos = TODOLIST_HELPER.loadDynamicObjectArray(new QFilter[]{
            new QFilter("employee.globalperson.id", "in", globalPersonIds),
            new QFilter("operatestatus", "=", STATUS_PENDING)});
        setStatus(todos, STATUS_INVALID);
        TODOLIST_HELPER.update(todos);
    }

    private void setStatus(DynamicObject[] todos, String operateStatus) {
        // User and time are read once, so every item in the batch gets identical values.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject todo : todos) {
            todo.set("operatestatus", operateStatus);
            todo.set("handler", currUserId);
            todo.set("handletime", now);
        }
    }
}
