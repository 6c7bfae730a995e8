/*
 * Pauses to-be-into-pool files chosen by id and closes research plans that have nothing left
 * running. The ids arrive as a JSON array in the ids variable, and the first data entity supplies
 * the stop reason and remark. The files' researchers are set to F, and files at status 0 move to 3
 * with the reason and remark; both sets are then saved. For each plan involved, the plan gets
 * filestatus 2 and the current time as actualenddate when none of its files is outside 1 and 3 and
 * none of its tasks is outside 3 and 4.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * <p> Description: 暂停入库OP </p>
 */
public final class StopIntoPoolOp extends HRDataBaseOp {
    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);
    private final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);
    private static ResearchTaskQueryService researchTaskQueryService=ServiceFactory.getService(ResearchTaskQueryService.class);
    private static ResearcherQueryService researcherQueryService= ServiceFactory.getService(ResearcherQueryService.class);
    private static ResearcherDomainService researcherDomainService = ServiceFactory
        .getService(ResearcherDomainService.class);
    private static ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        Object ids = getOption().getVariableValue("ids");
        // The variable is turned into text and parsed as a JSON array of longs, so "[101,102]"
        // gives the ids 101 and 102.
        List<Long> idList = JSONArray.parseArray(String.valueOf(ids),Long.class);

        DynamicObject dynamicObject = args.getDataEntities()[0];
        String stopIntoReason = dynamicObject.getString("stopreason");
        String stopIntoRemark = dynamicObject.getString("remark");
        List<DynamicObject> files = tobeIntoPoolFileQueryService.queryAllPropertiesByIds(idList);
        //待入库对象表 处理完成状态做变化
        List<Long> researcherIds = files.stream().map((file) -> file.getLong("researcherid")).collect(Collectors.toList());
        //调研关联调研人员表 未处理完成，做 暂停  F
        DynamicObject[] researchers = researcherQueryService.queryResearchers(researcherIds);
        // Researchers already at F are left as they are; all of them, changed or not, are saved on
        // the next line.
        Arrays.stream(researchers).filter((res) -> !"F".equals(res.get("surverystatus"))).forEach((res) -> res.set("surverystatus","F"));
        researcherDomainService.updateResearchers(Arrays.asList(researchers));
        // Only files still at 0 are paused; files in other states keep their values but are still
        // passed to the update.
        files.stream().filter((file) -> "0".equals(file.get("filestatus"))).forEach((file) -> {
            file.set("filestatus","3");
            file.set("stopintoreason",stopIntoReason);
            file.set("stopintoremark",stopIntoRemark);
        });
        tobeIntoPoolFileDomainService.updateFilesStatus(files);

        //以下处理调研计划和调研任务的 状态更新
        //调研计划id
        List<Long> researchPlanIdList = files.stream().map((dy) -> dy.getLong("researchplan_id")).collect(Collectors.toList());
        // 通过计划id，得到入库对象
        Map<Long, List<DynamicObject>> planPoolMap = tobeIntoPoolFileQueryService.queryTobePoolFilesByPlanIdList(researchPlanIdList);
        //通过计划id，得到调研任务
        Map<Long, List<DynamicObject>> planTaskMap = researchTaskQueryService.queryTasksByPlanIdList(researchPlanIdList);
        //通过计划id，得到调研计划
        Map<Long, DynamicObject> planObjMap = Arrays.stream(researchPlanDomainService.queryResearchPlanDetail(researchPlanIdList)).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));
        List<DynamicObject> updatePlanObjList = new ArrayList<>(planObjMap.size());
        for (DynamicObject file : files) {
            Long planId=file.getLong("researchplan_id");
            //所有的待入库对象状态 暂停（3） 已完结（1）
            long notStopTobe =planPoolMap.get(planId).stream().filter((fileItem) -> !"1".equals(fileItem.get("filestatus")) && !"3".equals(fileItem.get("filestatus"))).count();
            //所有的调研任务 任务状态 完成（3）暂停（4）
            long taskCount = planTaskMap.get(planId).stream().filter((task) -> !"3".equals(task.get("taskstatus")) && !"4".equals(task.get("taskstatus"))).count();
            // Both counts must be zero, and a plan that is missing from the detail query is
            // skipped.
            if (notStopTobe ==0 && taskCount ==0) {
                if(planObjMap.containsKey(planId)){
                    DynamicObject planObj=planObjMap.get(planId);
                    planObj.set("filestatus","2");
                    planObj.set("actualenddate",new Date());
                    updatePlanObjList.add(planObj);
                }
            }
        }
        // Plans are saved only when at least one qualifies, so no update call is made with an
        // empty list.
        if(updatePlanObjList.size()>0){
            researchPlanDomainService.updatePlans(updatePlanObjList);
        }

    }
}
