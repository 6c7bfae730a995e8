/*
 * Save validator for research plans. After the base validation, it fetches the current user's
 * authorized admin orgs once and shares that result across all plans. Each plan then goes through
 * stages in a fixed order and stops at the first stage that reports a problem. The stages are: at
 * least one report content flag is set, the user has permission on every unit row, the research
 * scope is not empty, there are at most 200 group members, no researcher is already in a report in
 * progress, and filestatus is "0". Import mode changes which entries the scope and researcher
 * checks read.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre.researchplan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakResearchPlanSaveValidator extends HRCoreBaseBillValidator {

    private static final Log LOG = LogFactory.getLog(BakResearchPlanSaveValidator.class);

    @Override
    public void validate() {
        super.validate();
        // The service receives these values positionally: the user id, the app number from the
        // operation option, the entity name, a fixed key, the field name and an empty map.
        Object[] params = new Object[] {RequestContext.get().getCurrUserId(), this.getOption().getVariableValue("appnumber"), "soebs_researchplan",
                "47150e89000000ac", "adminorg", new HashMap<>()};
        // The call is made once, outside the loop, so every plan in the batch is checked against
        // the same permission result.
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        for (ExtendedDataEntity researchPlanData : this.getDataEntities()) {
            DynamicObject dataEntity = researchPlanData.getDataEntity();
            // 校验信息汇总是否为空
            List<String> errorsTips = this.validBakResearchInfo(researchPlanData, dataEntity);
            // A non-empty list means validBakResearchInfo has already added its message, so the
            // later stages are skipped for this plan.
            if (errorsTips.isEmpty()) {
                // 校验行政组织权限
                if (checkOrgPerm(researchPlanData, dataEntity, authorizedAdminOrgs)) {
                    continue;
                }
                // 校验调研范围校验是否为空
                if (validResearchScope(researchPlanData, dataEntity)) {
                    continue;
                }
                // 校验人员调研名额
                if (validQuantity(researchPlanData, dataEntity)) {
                    continue;
                }
                // 校验人员是否正在呈报中
                List<DynamicObject> dynamicObjects = validateInWayByResearchers(researchPlanData, dataEntity);
                // A non-empty list means one message per in-progress researcher has already been
                // added.
                if (!dynamicObjects.isEmpty()){
                    continue;
                }
                // 校验单据数据是否有更改
                validFileStatus(researchPlanData, dataEntity);
            }
        }
    }

    // 校验行政组织权限
    private boolean checkOrgPerm(ExtendedDataEntity researchPlanData, DynamicObject dataEntity, AuthorizedOrgResult authorizedAdminOrgs) {
        DynamicObjectCollection orgPlanEntry = dataEntity.getDynamicObjectCollection("replanentry");
        boolean isNoOrgPerm = false;
        // 当前用户拥有行政组织权限集合
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        for (DynamicObject orgObj : orgPlanEntry) {
            DynamicObject adminOrg = orgObj.getDynamicObject("adminorg");
            // A unit passes if its org id is in the permitted list or the user has permission on
            // all orgs. Each failing unit adds its own message, so several units can produce
            // several errors.
            if (!userAdminOrgIdList.contains(adminOrg.getLong("id")) && !authorizedAdminOrgs.isHasAllOrgPerm()) {
                isNoOrgPerm = true;
                // The message prefix joins the org number and name, for example number 1001 and
                // name Finance give "1001-Finance".
                String preTag = adminOrg.getString("number") + "-" + adminOrg.getString("name");
                this.addErrorMessage(researchPlanData,
                        ResManager.loadKDString("%s：当前所添加的行政组织已无权限。", "BakResearchPlanSaveValidator_8", "sihc-soebs-opplugin", preTag));
            }
        }
        // True when at least one unit failed, which makes the caller skip the remaining stages.
        return isNoOrgPerm;
    }

    private boolean validQuantity(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {

        // Only the row count is used. Each row is mapped to its fbasedataid reference, but the
        // references are not inspected.
        List<DynamicObject> members =  dataEntity.getDynamicObjectCollection("groupmember").stream().map(dynObj -> dynObj.getDynamicObject("fbasedataid")).collect(Collectors.toList());

        // The limit is inclusive: 200 members pass and 201 are rejected.
        if (members.size() > 200) {
            this.addErrorMessage(researchPlanData, ResManager.loadKDString("最多支持200人。", "BakResearchPlanSaveValidator_7", "sihc-soebs-opplugin", new Object[0]));
            return true;
        }
        return false;
    }

    private List<DynamicObject> validateInWayByResearchers(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
        // Imported plans read researchers from the replanempentry rows. Other plans gather them
        // from the employees nested under each unit row through getAllData.
        boolean isimport = dataEntity.getBoolean("isimport");
        Map<Long, DynamicObject> researchers;
        if (isimport) {
            //引入数据
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("replanempentry");
            // The merge function keeps the first row for an employee id, so an employee listed
            // twice is reported only once.
            researchers = dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("impemployee"))
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject, (v1, v2) -> v1));
        } else {
            //非引入数据
            researchers = getAllData(dataEntity);
        }
        List<DynamicObject> errResearcher = new ArrayList<>(16);
        //呈报中的所有调研人
        Set<Long> allInWayEmployees = researcherDomainService.getAllInWayEmployees();
        // Each researcher found in the in-progress set adds a message with their name and is
        // collected into the returned list.
        researchers.forEach((key, value) -> {
            if (allInWayEmployees.contains(key)) {
                this.addErrorMessage(researchPlanData,
                        ResManager.loadKDString("%1$s:调研人员正在呈报中，请移除后重新操作。", "BakResearchPlanSaveValidator_0", "sihc-soebs-opplugin", value.getString("name")));
                errResearcher.add(value);
            }
        });
        return errResearcher;
    }

    private void validFileStatus(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        String filestatus = dataEntity.getString("filestatus");
        // Any value other than "0", including null or empty, is treated as changed data and
        // rejected.
        if (!"0".equals(filestatus)) {
            this.addErrorMessage(researchPlanData,
                    ResManager.loadKDString("数据已发生变化，请重新操作。", "BakResearchPlanSaveValidator_1", "sihc-soebs-opplugin"));
        }
    }

    private List<String> validBakResearchInfo(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        List<String> errorsTips = new ArrayList<>(16);
        // 校验信息收集是否为空
        boolean baktraininfo = dataEntity.getBoolean("baktraininfo");
        boolean bakrecominfo = dataEntity.getBoolean("bakrecominfo");
        boolean bakapply = dataEntity.getBoolean("bakapply");
        boolean baksurvey = dataEntity.getBoolean("baksurvey");
        // The tip is added only when all four content flags are false, so setting any one of them
        // is enough.
        if (!baktraininfo && !bakrecominfo && !bakapply && !baksurvey) {
            errorsTips.add(ResManager.loadKDString("后备呈报内容", "BakResearchPlanSaveValidator_2", "sihc-soebs-opplugin"));
        }
        // The tips are joined with "、" into one message. The list is returned so the caller can
        // tell that this stage failed.
        if (errorsTips.size() > 0) {
            String errInfo =
                    String.format(ResManager.loadKDString("请选择%s。", "BakResearchPlanSaveValidator_4", "sihc-soebs-opplugin"), String.join("、", errorsTips));
            this.addErrorMessage(researchPlanData, errInfo);
        }
        return errorsTips;
    }

    /**
     * Imported plans must have at least one replanempentry row, and other plans at least one
     * replanentry row. A null or empty collection adds an error and returns true.
     */
    private Boolean validResearchScope(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        boolean isimport = dataEntity.getBoolean("isimport");
        if (isimport) {
            //引入数据
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("replanempentry");
            if (dynamicObjectCollection == null || dynamicObjectCollection.size() == 0) {
                this.addErrorMessage(researchPlanData, ResManager.loadKDString("请按要求填写调研范围和调研人员信息。", "BakResearchPlanSaveValidator_5", "sihc-soebs-opplugin"));
                return true;
            } else {
                return false;
            }
        } else {
            //非引入数据
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("replanentry");
            if (dynamicObjectCollection == null || dynamicObjectCollection.size() == 0) {
                this.addErrorMessage(researchPlanData, ResManager.loadKDString("请按要求填写调研单位。", "BakResearchPlanSaveValidator_6", "sihc-soebs-opplugin"));
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Flattens the nested unit rows into one map of the employees in them, keyed by employee id. An
     * employee in several units is kept once.
     */
    private Map<Long, DynamicObject> getAllData(DynamicObject dataEntity) {
        DynamicObjectCollection orgEntry = dataEntity.getDynamicObjectCollection("replanentry");
        return orgEntry.stream().flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("replanentity").stream())
                .map(dynamicObject -> dynamicObject.getDynamicObject("employee"))
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject, (v1, v2) -> v1));
    }
}
