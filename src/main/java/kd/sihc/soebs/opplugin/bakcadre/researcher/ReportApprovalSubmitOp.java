/*
 * Submits report-approval bills in three stages. onPreparePropertys loads the fields the later
 * stages read. The validators then run in order: process info, researchers already in progress,
 * and an inline check of row count, recommendation info and any existing valid bill for the same
 * research task. Inside the transaction, researchers tied to each bill are updated with its number
 * and id. When the transaction ends, the link status becomes SUBMIT, and the bill number is
 * written back onto the research task and onto each researcher in the bill's rows.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;
import kd.sihc.soebs.opplugin.validator.bakcadre.ReportApprProcessInfoValidator;
import kd.sihc.soebs.opplugin.validator.bakcadre.ResearcherOnWayValidator;

/**
 * 呈报审批 - 提交操作
 */
public final class ReportApprovalSubmitOp extends HRDataBaseOp {

    private final static ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService =
            ServiceFactory.getService(ReportAppr2ResearcherStatusApplicationService.class);

    private ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // These fields are added so that the inline validator and both transaction hooks can read
        // the researcher rows, their recommendation info, the bill number and the linked research
        // task from the submitted bills.
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("rserentity.researcher");
        args.getFieldKeys().add("researchtask");
        args.getFieldKeys().add("rserentity.bakrecominfo");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 1：过程信息校验器
        args.addValidator(new ReportApprProcessInfoValidator());
        // 2：在途调研人员校验器
        args.addValidator(new ResearcherOnWayValidator());
        // 3：呈报人员数量、推荐信息及有效呈报单校验
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
                // Only bills with a linked research task contribute an id, so bills without one
                // never enter the batched query below.
                List<Long> researchTaskIdList = Arrays.stream(extendedDataEntities)
                        .filter(dy -> dy.getDataEntity().getDynamicObject("researchtask") != null)
                        .map(dy -> dy.getDataEntity().getLong("researchtask.id"))
                        .collect(Collectors.toList());
                HRBaseServiceHelper researchTaskHelper = new HRBaseServiceHelper("soebs_researchtask");
                QFilter filter = new QFilter("id", "in", researchTaskIdList);
                // A single query covers all linked tasks and fetches only their research plan,
                // rather than one lookup per bill.
                DynamicObject[] researchTaskList = researchTaskHelper.query("researchplan", filter.toArray());
                // The merge function keeps the first entry, so several bills pointing to the same
                // task do not cause a duplicate-key failure.
                Map<Long, DynamicObject> researchTaskMap = Arrays.stream(researchTaskList).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));
                for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                    DynamicObjectCollection rseEntity = extendedDataEntity.getDataEntity().getDynamicObjectCollection("rserentity");
                    // A bill with 1001 rows gets this error, but the loop still goes on to run the
                    // remaining checks for the same bill.
                    if (rseEntity.size() > 1000) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("最多支持引入/添加1000个呈报人员。", "ReportApprovalSubmitOp_2", "sihc-soebs-opplugin", new Object[0]));
                    }
                    // 4.提交时：被调研方案有选择"待完成调研信息"，若有待完成调研信息为空的呈报人员，则提示
                    DynamicObject researchTaskObj = extendedDataEntity.getDataEntity().getDynamicObject("researchtask");
                    if (researchTaskObj != null) {
                        Long researchTaskId = researchTaskObj.getLong("id");
                        DynamicObject researchTask = researchTaskMap.get(researchTaskId);
                        DynamicObject researchPlanObj = researchTask.getDynamicObject("researchplan");
                        // The per-row recommendation check runs only when the task's plan enables
                        // at least one of these three flags; otherwise the bill goes straight to
                        // the valid-bill check.
                        if (researchPlanObj.getBoolean("baktraininfo")
                                || researchPlanObj.getBoolean("bakrecominfo")
                                || researchPlanObj.getBoolean("bakapply")) {

                            boolean isBreak = false;
                            // The index counts from 1 so the message shows the row number the user
                            // sees; for example, the third row holding "0" is reported as row 3.
                            // Each failing row gets its own fatal message.
                            for (int index = 1; index <= rseEntity.size(); index++) {
                                DynamicObject rserEntityRow = rseEntity.get(index - 1);
                                String bakrecominfo = rserEntityRow.getString("bakrecominfo");
                                if ("0".equals(bakrecominfo)) {
                                    isBreak = true;
                                    addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("“呈报人员”第“%s”行，请录入推荐信息。", "ReportApprovalSubmitOp_1", "sihc-soebs-opplugin", index));
                                }
                            }
                            // If any row failed, the valid-bill check is skipped for this bill,
                            // since it already carries fatal errors.
                            if (isBreak) {
                                continue;
                            }
                        }


                        // 判断是否存在有效的呈报单
                        DynamicObject validReportBill = reportApprDomainService.checkValidReportBill(extendedDataEntity.getDataEntity().getLong("id"), researchTaskObj.getLong("id"));
                        // The check receives both the current bill id and the task id; any
                        // non-null result blocks the submit.
                        if (validReportBill != null) {
                            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("已存在有效的呈报单，不能提交。", "ReportApprovalSubmitOp_0", "sihc-soebs-opplugin", new Object[0]));
                        }
                    }
                }
            }
        });

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // This runs inside the operation transaction, so if a later step fails, these researcher
        // updates roll back together with the submit.
        DynamicObject[] dataEntities = args.getDataEntities();
        Arrays.stream(dataEntities).forEach(entity -> {
            DynamicObject[] researcherByReportApprBill = reportApprDomainService.getResearcherByReportApprBill(entity);
            RESEARCHER_DOMAINSERVICE.updateResearcherByRserentityResearcherId(researcherByReportApprBill,
                    entity.getString("billno"), (Long) entity.getPkValue());
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The primary keys of all submitted bills are gathered, so that the status change is made
        // in a single batched call.
        List<Long> reportApprIds = new ArrayList<>(10);

        Arrays.stream(dataEntities).forEach(entity -> {
            reportApprIds.add((Long) entity.getPkValue());
        });
        reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(reportApprIds, ReportAppr2ResearcherStatusEnum.SUBMIT);

        // 更新调研任务"所引入呈报单"字段

        Arrays.stream(dataEntities).filter(dy -> dy.getDynamicObject("researchtask") != null)
                .forEach(entity -> {
                    String billNo = entity.getString("billno");
                    // Only bills with a linked task reach this call, matching the filter applied
                    // in the validator.
                    researchTaskDomainService.updateReportapprWhenSaveOrSubmit(billNo, entity.getLong("id"), entity.getLong("researchtask.id"));
                });

        // 更新调研人员的"被调研所在呈报单编号"字段
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            String billNo = dataEntity.getString("billno");
            DynamicObjectCollection rserEntity = dataEntity.getDynamicObjectCollection("rserentity");
            // The researcher id is read from every row of the bill, so each person listed on it
            // receives the bill number and id.
            List<Long> researcherIdList = rserEntity.stream().map(entity -> entity.getLong("researcher.id")).collect(Collectors.toList());
            RESEARCHER_DOMAINSERVICE.updateResearcherWhenSaveOrSubmit(billNo, dataEntity.getLong("id"), researcherIdList);

        });


    }
}
