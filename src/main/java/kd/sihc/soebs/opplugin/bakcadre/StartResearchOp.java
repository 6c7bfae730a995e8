/*
 * Starts a research plan and notifies the researchers involved. Inside the transaction it reads
 * the first data entity and builds a map from each entry's org id to the ids of that entry's
 * users. It passes the researchtask id and this map to
 * ResearchApplicationService.startResearchPlan. afterStart then loads the plan by that same id,
 * stamps restartdate, saves the plan and updates the start date of its tasks. Finally it sends one
 * message per entry to the system users linked to that entry's employees.
 * ResearcherOnWayWhenPalnValidator is registered as a validator for the operation.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.msg.SendMessageService;
import kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.opplugin.validator.bakcadre.ResearcherOnWayWhenPalnValidator;

/**
 * <p> Description: 开始调研op</p>
 */
public final class StartResearchOp extends HRDataBaseOp {

    private final ResearchApplicationService researchApplicationService = ServiceFactory.getService(ResearchApplicationService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //调研人员关联调研任务表无在途状态
        e.addValidator(new ResearcherOnWayWhenPalnValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject dataEntity = e.getDataEntities()[0];
        // Keyed by org id, so two entries with the same org keep only the later entry's users,
        // because put overwrites the earlier list.
        Map<Long, List<Long>> map = Maps.newHashMapWithExpectedSize(16);
        long researchTaskId = dataEntity.getLong("researchtask");
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : entryentity) {
            long org = dynamicObject.getDynamicObject("org").getLong("id");
            DynamicObjectCollection users = dynamicObject.getDynamicObjectCollection("user");
            List<Long> userIds = Lists.newArrayListWithCapacity(10);
            for (DynamicObject user : users) {
                // Reads the id column directly; afterStart reads the same id through the
                // fbasedataid object.
                userIds.add(user.getLong("fbasedataid_id"));
            }
            map.put(org,userIds);
        }
        researchApplicationService.startResearchPlan(Collections.singletonList(researchTaskId),map);

        // The researchtask value serves as the plan id in afterStart, which runs only after
        // startResearchPlan has returned.
        afterStart(dataEntity.getLong("researchtask"),dataEntity);

    }

    /**
     * 调研启动后
     */
    private void afterStart(Long planId,DynamicObject dataEntity){

        List<Long> listIds=new ArrayList<>(1);
        ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
        ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);
        SendMessageService sendMessageService = ServiceFactory.getService(SendMessageService.class);

        // 修改调研计划的属性
        DynamicObject plan = researchPlanDomainService.queryResearchPlan(planId);
        // restartdate is set before saving so that the tasks below receive the same timestamp as
        // the plan.
        plan.set("restartdate", new Date());
        researchPlanDomainService.updatePlans(Collections.singletonList(plan));
        listIds.add(plan.getLong("id"));
        // Tasks get the start date as the string form of restartdate, read back from the plan just
        // updated.
        researchTaskDomainService.updateTasksStartDateByPlanId(plan.getLong("id"), plan.getString("restartdate"));

        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
        List<MessageContentDO> messageContentDOs = new ArrayList<>(dynamicObjectCollection.size());
        // 发送消息
        //先找userId
        Set<Long> employeeIdSet = new HashSet<>();
        // Employee ids from all entries are gathered into one set so that the employee-to-user
        // lookup is a single batch call.
        dynamicObjectCollection.forEach(dynamicObject -> {
            Set<Long> employeeId = dynamicObject.getDynamicObjectCollection("user").stream().map((dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("id"))).collect(Collectors.toSet());
            employeeIdSet.addAll(employeeId);
        });
        Map<Long, Long> perSysIdMap = IEmployeeWrapperService.getInstance().queryEmployeeUserRelByEmployeeIds(employeeIdSet);
        dynamicObjectCollection.forEach(dynamicObject -> {
            List<Long> userIds = new ArrayList<>();
            MessageContentDO messageContentDO = new MessageContentDO();
            List<Long> employeeId = dynamicObject.getDynamicObjectCollection("user").stream().map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            if (employeeId.size() > 0) {
                for (Long id : employeeId) {
                    // An employee with no linked user yields null from the map, and that null is
                    // still added to the receivers.
                    Long userId = perSysIdMap.get(id);
                    userIds.add(userId);
                }
            }
            // 设置消息接收人
            messageContentDO.setUserIds(userIds);
            // 设置业务标识
            String planName=plan.getString("name");
            messageContentDO.setPlanName(planName);
            // Every message carries the same one-element list that holds the plan id as its
            // business object id.
            messageContentDO.setBusObjId(listIds);
            messageContentDO.setPlanId(plan.getLong("id"));
            messageContentDO.setOrgId(dynamicObject.getLong("org.id"));
            // The same message text from the operation entity goes to the receivers of every org.
            String message = dataEntity.getString("message");
            messageContentDO.setMessageContent(message);
            messageContentDOs.add(messageContentDO);
        });
        sendMessageService.startResearchSendMsg(messageContentDOs);
    }
}
