/*
 * Validates rows that each set up a reserve cadre file for one employee and adds an error message
 * to the row when a rule fails. For each row it looks up the employee by work number and checks
 * the employee is on the job. It batch-loads the referenced admin orgs and recommender users once
 * into number-keyed maps and then checks dates, required fields, groups of related fields,
 * recommendation entries, existing or historical files, the main position and the manage org. Most
 * checks return after their first message, while the report, research-conclusion, training and
 * type-missing recommendation checks add a message and keep going. Only a date ParseException is
 * caught; it becomes one generic message.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.BakCadreFileSnapQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Run by the framework through validate(), which hands each data entity to businessValidateDetail;
 * errors are attached per entity with addErrorMessage, so one failing row does not stop the
 * others.
 */
public class BakPeriodInitValidator extends AbstractValidator {
    private static final Log log = LogFactory.getLog(BakPeriodInitValidator.class);

    /**
     * Shared across all instances; read again for every row, so a change to the party committee
     * process setting applies from the next row on.
     */
    private static final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    /**
     * Used only by queryEffectBakCadreFileByGlobalPersonIds to find reserve cadre files that
     * already exist.
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    /**
     * ADMINORG resolves org numbers, USER resolves recommender numbers and EMPLOYEE only supplies
     * the empty object returned by findEmpInfoInList.
     */
    private static final HRBaseServiceHelper ADMINORG = HRBaseServiceHelper.create("haos_adminorghrf7");
    private static final HRBaseServiceHelper USER = HRBaseServiceHelper.create("bos_user");
    private static final HRBaseServiceHelper EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");

    @Override
    public void validate() {
        // 获取单据数据包
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Each entity is validated independently, in array order.
        for (ExtendedDataEntity extendedData : extendedDataEntities) {
            businessValidateDetail(extendedData);
        }
    }

    /**
     * Order matters here: the employee lookup runs first because later queries use its id and
     * global person id. The org and user maps are built before the checks so that the
     * recommendation loop can resolve numbers without a query per entry.
     */
    private void businessValidateDetail(ExtendedDataEntity extendedData) {
        try {
            DynamicObject data = extendedData.getDataEntity();

            //党委会审核流程是否启用
            boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
            // The work number identifies the employee and is also the %1$s placeholder in most of
            // the messages below.
            String number = data.getString("number");
            //通过number查询员工信息是否在职
            String manageOrgNumber = data.getString("manageorg.number");
            // 获取所有的组织number
            List<String> manageOrgNumberList = new ArrayList<>(16);
            // The manage org number goes into the same list as the report and recommendation org
            // numbers, so a single admin-org query covers all of them.
            manageOrgNumberList.add(manageOrgNumber);
            // Only the first returned employee is used; a null or empty result stops this row with
            // "person does not exist".
            DynamicObject[] empInfos = IEmployeeWrapperService.getInstance().getValidEmployeeByNumber(Collections.singletonList(number), null);
            if ((empInfos == null || empInfos.length == 0)) {
                addErrorMessage(extendedData, ResManager.loadKDString("人员不存在。", "CadreFileInitDataService_2", "sihc-soebs-business"));
                return;
            }
            DynamicObject empInfo = empInfos[0];
            boolean onJob = IEmployeeWrapperService.getInstance().isOnJobByEmployeeId(empInfo.getLong("id"));
            if (!onJob) {
                addErrorMessage(extendedData, ResManager.loadKDString("人员已离职。", "CadreFileInitDataService_47", "sihc-soebs-business"));
                return;
            }

            //通过人员标识去档案信息表中查询是否已经存在档案
            Long globalPersonId = empInfo.getLong("globalperson.id");
            // Loaded here but only checked at the duplicate-file step further down, after all
            // field checks have passed.
            DynamicObject[] fileList = queryEffectBakCadreFileByGlobalPersonIds(Collections.singletonList(globalPersonId));

            DynamicObjectCollection reportap = data.getDynamicObjectCollection("reportinfo");
            DynamicObjectCollection recominfo = data.getDynamicObjectCollection("recominfo");
            DynamicObjectCollection traininfo = data.getDynamicObjectCollection("traininfo");

            // Rows without a report org yield null here; nulls and empty strings are removed when
            // the lists are merged below.
            List<String> reportOrgNumberList = reportap.stream().map(inf -> inf.getString("reportorg.number")).distinct().collect(Collectors.toList());
            List<String> recomOrgNumberList = recominfo.stream().map(inf -> inf.getString("recomorg.number")).distinct().collect(Collectors.toList());

            //获取所有的组织number,查一遍组织用
            manageOrgNumberList.addAll(reportOrgNumberList);
            manageOrgNumberList.addAll(recomOrgNumberList);
            // Example: ["A01", null, "A01", "B02"] becomes ["A01", "B02"], so the IN filter gets
            // only distinct, non-empty numbers.
            manageOrgNumberList = manageOrgNumberList.stream().filter(HRStringUtils::isNotEmpty).distinct().collect(Collectors.toList());
            QFilter numberFilter = new QFilter("number", QCP.in, manageOrgNumberList).and("number", QCP.not_equals, null);
            log.info("Query AdminOrg id->{}", numberFilter.toString());
            // Only the current version with data status "1" is loaded, so an org that exists only
            // as a past version counts as not found.
            QFilter curr = new QFilter("iscurrentversion", QCP.equals, "1");
            QFilter dataStatus = new QFilter("datastatus", QCP.equals, "1");
            DynamicObject[] manageOrgList = ADMINORG.load("id,number", new QFilter[]{numberFilter, curr, dataStatus});
            log.info("Query AdminOrg Result->{}", manageOrgList.toString());
            // The map has no merge function, so two loaded orgs with the same number would throw
            // IllegalStateException; that is not a ParseException and is not caught below.
            Map<String, DynamicObject> numberOrgMap = Arrays.stream(manageOrgList).collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));

            //获取组织
            List<Long> empIdList = Collections.singletonList(empInfo.getLong("id"));
            // The map keeps the first main position when an employee has several; only its
            // presence is checked later.
            DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(empIdList);
            Map<Long, DynamicObject> idMainPosMap = Arrays.stream(mainPosList).collect(Collectors.toMap(o -> o.getLong("employee.id"), o -> o, (existingValue, newValue) -> existingValue));
            // 获取当前员工当前部门的信息
            Map<Long, DynamicObject> empIdOrgMap = BakCadreApplicationService.getInstance().getOrgsByEmployeeIds(empIdList);
            log.info("<EMPID,ORG>Map Info", empIdOrgMap);

            //推荐人用户信息
            List<String> recomerNumberList = recominfo.stream().map(inf -> inf.getString("recomer.number")).distinct().collect(Collectors.toList());

            for (int i = 0; i < recomerNumberList.size(); i++) {
                if (HRStringUtils.isEmpty(recomerNumberList.get(i)))
                    recomerNumberList.remove(i);
            }

            // Same lookup pattern as the org map: number to user, loaded once and with no merge
            // function on duplicates.
            QFilter qFilter = new QFilter("number", QCP.in, recomerNumberList);
            DynamicObject[] recomerInfoList = USER.load("id,number", new QFilter[]{qFilter});
            Map<String, DynamicObject> numberRecomerMap = Arrays.stream(recomerInfoList).collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));

            //通过人员编号获取调研组信息
            List<DynamicObject> reViewAndgroupEmpInfo = BakCadrePeroidService.getEmpInfoByNumber(data);

            // Checked before parsing so that an empty date gives a specific message instead of the
            // generic parse error.
            if (isEmpty(data.get("validdate"))) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写档案生效日期", "CadreFileInitDataService_23", "sihc-soebs-business"), number));
                return;
            }

            // A value that does not match YYYY_MM_DD throws ParseException, which the catch at the
            // end turns into "data error".
            Date validDate = DateUtils.parseDate(data.getString("validdate"), DatePattern.YYYY_MM_DD);

            DynamicObject empentrelDyn = IEmployeeWrapperService.getInstance().queryEmpentrelByEmployeeId(empInfo.getLong("id"), "entrydate");
            // The entry date is formatted and parsed again to drop its time of day. before() is
            // strict, so a valid date on the entry day itself passes; for example, an entry at
            // 10:00 on day D becomes D 00:00 and a valid date of D is not before it.
            Date workStartDate = DateUtils.parseDate(DateUtils.getDate(empentrelDyn.getDate("entrydate")), DatePattern.YYYY_MM_DD);
            if (validDate.before(workStartDate)) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的后备干部档案生效日期应晚于人员的入职日期。", "CadreFileInitDataService_49", "sihc-soebs-business"), number));
                return;
            }

            if (isEmpty(data.get("manageorg"))) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写干部管理权组织。", "CadreFileInitDataService_24", "sihc-soebs-business"), number));
                return;
            }
            //呈报主题不可为空
            if (reportap.isEmpty()) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写呈报主题", "CadreFileInitDataService_50", "sihc-soebs-business"), number));
                return;
            } else {
                for (DynamicObject reportapItem : reportap) {
                    if (isEmpty(reportapItem.get("idensubject"))) {
                        addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写呈报主题", "CadreFileInitDataService_50", "sihc-soebs-business"), number));
                    }
                }
            }

            /*判断调研组核查人工号是否存在*/
            if (!isEmpty(data.get("reviwertext"))) {
                if (!queryEmployeeExist(reViewAndgroupEmpInfo, extendedData, "reviwertext")) {
                    return;
                }
            }
            /*判断调研组组长工号是否存在*/
            if (!isEmpty(data.get("groupleadertext"))) {
                if (!queryEmployeeExist(reViewAndgroupEmpInfo, extendedData, "groupleadertext")) {
                    return;
                }
            }
            /*判断调研组组成员工号是否存在*/
            if (!isEmpty(data.get("groupmembertext"))) {
                if (!queryEmployeeExist(reViewAndgroupEmpInfo, extendedData, "groupmembertext")) {
                    return;
                }
            }
            /*调研报告 相关字段存在时，判断调研结论是否填写*/
            if ((!isEmpty(data.get("groupleadertext")) || !isEmpty(data.get("groupmembertext"))
                    || !isEmpty(data.get("groupopinion")) || !isEmpty(data.get("rereportdesc")))) {
                if (isEmpty(data.get("researchconclusion"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“调研报告”信息未填写“调研结论”。", "CadreFileInitDataService_35", "sihc-soebs-business"), number));
                }
            }
            /*党委会审核启用时，判断会议日期和会议结论*/
            if (processStatus && (!isEmpty(data.get("meetsubject")) || !isEmpty(data.get("meettime"))
                    || !isEmpty(data.get("meetlocation")) || !isEmpty(data.get("meetconclusion"))
                    || !isEmpty(data.get("partyillustrate")))) {
                if (isEmpty(data.get("meettime"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“党委会审核”未填写“会议日期”。", "CadreFileInitDataService_31", "sihc-soebs-business"), number));
                    return;
                } else if (isEmpty(data.get("meetconclusion"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为“%1$s”的“党委会审核”未填写“会议结论”。", "CadreFileInitDataService_32", "sihc-soebs-business"), number));
                    return;
                }
            }
            /*培养情况 相关字段存在时，判断培养目标是否填写*/
            for (DynamicObject train : traininfo) {
                if ((!isEmpty(train.get("trainmeasure")) || !isEmpty(train.get("trainresult")) || !isEmpty(train.get("traindesc")))) {
                    if (isEmpty(train.get("traintarget"))) {
                        addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“培养情况”未填写“培养目标”。", "CadreFileInitDataService_48", "sihc-soebs-business"), number));
                    }
                }
            }

            /*推荐信息 推荐单位类型不可为空，再按系统内外校验推荐单位和推荐人*/
            for (DynamicObject recom : recominfo) {
                if (isEmpty(recom.get("recomorgtype"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“推荐情况”未填写“推荐单位类型”。", "CadreFileInitDataService_51", "sihc-soebs-business"), number));
                } else if (recom.containsProperty("recomorgtype") && !isEmpty(recom.get("recomorgtype"))) {
                    /*判断推荐单位工号是否存在*/
                    String recomorgtype = recom.get("recomorgtype").toString();
                    // 1：推荐单位类型-系统外
                    if ("1".equals(recomorgtype)) {
                        //如果是系统外，不可填写值
                        if (!isEmpty(recom.get("recomorg"))) {
                            addErrorMessage(extendedData, ResManager.loadKDString("字段推荐单位.编码在推荐单位类型为系统外时不能填写值", "CadreFileInitDataService_18", "sihc-soebs-business"));
                            return;
                        } else if (!isEmpty(recom.get("recomer"))) {
                            addErrorMessage(extendedData, ResManager.loadKDString("字段推荐人.编码在推荐单位类型为系统外时不能填写值", "CadreFileInitDataService_19", "sihc-soebs-business"));
                            return;
                        }
                        //如果是系统内，如果填写了值，去组织中查；如果没填，查询推荐单位(系统外)中是否有值。两值只能填其中一个。
                    } else {
                        // For an in-system entry a filled org number must resolve through
                        // numberOrgMap, the map built from the same recommendation rows, and the
                        // outside-system text field must stay empty.
                        Object recomorg = recom.get("recomorg.number");

                        // A null number skips the map lookup, and the condition below then treats
                        // the entry as having no org.
                        DynamicObject recomInfo = recomorg == null ? null : numberOrgMap.get(recomorg.toString());
                        log.info("recomorg Info", recomInfo);
                        if (!isEmpty(recomorg) && isEmpty(recomInfo)) {
                            addErrorMessage(extendedData, String.format(ResManager.loadKDString("字段推荐单位.编码%s对应的值在基础资料中不存在", "CadreFileInitDataService_10", "sihc-soebs-business"), recomorg));
                            return;
                        } else if (!isEmpty(recom.get("recomorgtext").toString())) {
                            addErrorMessage(extendedData, ResManager.loadKDString("字段推荐单位(系统外)在推荐单位类型为系统内时不能填写值", "CadreFileInitDataService_16", "sihc-soebs-business"));
                            return;
                        }

                        // The recommender follows the same rule: a filled number must be found in
                        // numberRecomerMap and the outside-system recommender text must be empty.
                        Object recomer = recom.get("recomer.number");
                        DynamicObject recomerInfo = recomer == null ? null : numberRecomerMap.get(recomer.toString());
                        if (!isEmpty(recomer) && isEmpty(recomerInfo)) {
                            addErrorMessage(extendedData, String.format(ResManager.loadKDString("字段推荐人.编码%s对应的值在基础资料中不存在", "CadreFileInitDataService_11", "sihc-soebs-business"), recomer));
                            return;
                        } else if (HRStringUtils.isNotEmpty(recom.get("recomerout").toString())) {
                            addErrorMessage(extendedData, ResManager.loadKDString("字段推荐人(系统外)在推荐单位类型为系统内时不能填写值", "CadreFileInitDataService_17", "sihc-soebs-business"));
                            return;
                        }
                    }
                }
            }
            /* 调研会议相关字段存在时，判断会议日期和会议结论 */
            if (!isEmpty(data.get("remeetsubjcet")) || !isEmpty(data.get("remeettime"))
                    || !isEmpty(data.get("remeetlocation")) || !isEmpty(data.get("remeetconclusion"))
                    || !isEmpty(data.get("remeetillustrate"))) {
                if (isEmpty(data.get("remeettime"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“调研会议”未填写“会议日期”。", "CadreFileInitDataService_29", "sihc-soebs-business"), number));
                    return;
                } else if (isEmpty(data.get("remeetconclusion"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“调研会议”未填写“会议结论”。", "CadreFileInitDataService_30", "sihc-soebs-business"), number));
                    return;
                }
            }
            /* 调研谈话相关字段存在时，谈话结论不可为空 */
            if (!(isEmpty(data.get("talkdate")) && isEmpty(data.get("talklocation")) && isEmpty(data.get("talkillustrate")))) {
                if (isEmpty(data.get("talkopinion"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“调研谈话”未填写“谈话结论”。", "CadreFileInitDataService_33", "sihc-soebs-business"), number));
                    return;
                }
            }
            /* 个人档案审核相关字段存在时，结论性意见不可为空 */
            if (!(isEmpty(data.get("reviewdate")) && isEmpty(data.get("reviwertext")) && isEmpty(data.get("reviewillustrate")))) {
                if (isEmpty(data.get("reviewopinion"))) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的“个人档案审核”未填写“结论性意见”。", "CadreFileInitDataService_34", "sihc-soebs-business"), number));
                    return;
                }
            }

            // isEmpty treats an employee object whose id is 0 as missing.
            if (isEmpty(empInfo)) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的人员信息不存在。", "CadreFileInitDataService_12", "sihc-soebs-business"), number));
                return;
            }
            // Compares global person ids with the current, effective files loaded earlier, so a
            // file held under another employee record of the same person also counts.
            Optional<DynamicObject> any = Arrays.stream(fileList).filter(dynamicObject -> dynamicObject.getLong("employee.globalperson.id") == empInfo.getLong("globalperson.id")).findAny();
            if (any.isPresent()) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号%1$s已存在后备干部档案。", "CadreFileInitDataService_15", "sihc-soebs-business"), number));
                return;
            }

            // Also rejects employees who already have a historical reserve cadre file snapshot.
            Boolean existBakCadreFileSnapByPersonId =
                    ServiceFactory.getService(BakCadreFileSnapQueryService.class).existBakCadreFileSnapByEmpId(empInfo.getLong("id"));
            if (existBakCadreFileSnapByPersonId) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s已存在“历任后备干部档案”。", "CadreFileInitDataService_44", "sihc-soebs-business"), number));
                return;
            }

            //任职经历-->任职信息
            if (!isEmpty(empInfo.getLong("id"))) {
                // A missing main position ends the row before the org check runs.
                DynamicObject mainPos = idMainPosMap.get(empInfo.getLong("id"));
                if (isEmpty(mainPos)) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的任职经历不存在。", "CadreFileInitDataService_25", "sihc-soebs-business"), number));
                    return;
                }
                DynamicObject orgDyn = empIdOrgMap.get(empInfo.getLong("id"));
                log.info("org Info id = {}", HRObjectUtils.isEmpty(orgDyn) ? "null" : orgDyn.getLong("id"));
                if (isEmpty(orgDyn)) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的企业人的人事管理组织不存在。", "CadreFileInitDataService_26", "sihc-soebs-business"), number));
                    return;
                }
            }

            //自然人填写的干部管理组织不存在时，直接提示错误信息；存在时，再判断该组织是否在行政组织结构内，不在时提示错误信息。
            if (HRStringUtils.isNotEmpty(data.get("manageorg").toString())) {
                DynamicObject manageOrgInfo = numberOrgMap.get(data.getString("manageorg.number"));
                // The null check comes first, so the structure query runs only for an org that was
                // found.
                boolean manageOrgIfExist = manageOrgInfo != null && queryAdminIdsByStructId(manageOrgInfo.getLong("id"));
                if (!manageOrgIfExist) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的自然人填写的干部管理权组织不存在",
                            "CadreFileInitDataService_26。", "sihc-soebs-business"), number));
                    return;
                }
            }
        } catch (
                ParseException e) {
            log.error("businessValidate.parseDate.error", e);
            addErrorMessage(extendedData, ResManager.loadKDString("数据错误", "CadreFileInitDataService_52", "sihc-soebs-business"));
        }

    }

    /**
     * Returns true when a current "haos_adminorgstruct" record links the given admin org to
     * structure project 1040; no rows are loaded, only their existence is tested.
     */
    public boolean queryAdminIdsByStructId(long orgId) {
        HRBaseServiceHelper adminOrgStructure = HRBaseServiceHelper.create("haos_adminorgstruct");
        QFilter structFilter = new QFilter("structproject.id", QCP.equals, 1040L);
        QFilter curVerFilter = new QFilter("iscurrentdata", QCP.equals, "1");
        QFilter orgTeamId = new QFilter("adminorg.id", QCP.equals, orgId);
        return adminOrgStructure.isExists(new QFilter[]{orgTeamId, structFilter, curVerFilter});
    }

    /**
     * Loads reserve cadre files for the given global person ids that are the current version, have
     * data status "1" and have business status "1"; an empty id list simply finds no files.
     */
    public static DynamicObject[] queryEffectBakCadreFileByGlobalPersonIds(List<Long> globalPersonIds) {
        QFilter pidFilter = new QFilter("employee.globalperson.id", QCP.in, globalPersonIds);
        QFilter fileStatus = new QFilter("businessstatus", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter effectFilter = new QFilter("datastatus", QCP.equals, "1");
        String selectProps = "id,filestatus,employee,org.id,manageorg.id";
        return BAKCADREFILE_HELPER.load(selectProps, new QFilter[]{pidFilter, currentFilter, effectFilter, fileStatus});
    }

    /**
     * Emptiness rules: null is empty; a DynamicObject is empty when its id is 0; a String is empty
     * when blank after trim; a locale value is empty when its text is blank. Any other type, such
     * as Long, Date or Boolean, is never empty, so a Long 0 counts as filled.
     */
    private boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id") == 0;
        } else if (obj instanceof String) {
            return "".equals(obj.toString().trim());
        } else if (obj instanceof OrmLocaleValue) {
            return obj.toString() == null || "".equals(obj.toString().trim());
        } else if (obj instanceof LocaleString) {
            return HRStringUtils.isEmpty(((LocaleString) obj).getLocaleValue());
        }
        return false;
    }

    /**
     * Returns false after adding a message when a referenced work number is not among personData.
     * The reviewer and the group leader are each a single number; group members are split on the
     * full-width semicolon "；".
     */
    private boolean queryEmployeeExist(List<DynamicObject> personData, ExtendedDataEntity extendedData, String flag) {
        DynamicObject lineInfo = extendedData.getDataEntity();
        if ("reviwertext".equals(flag) || "groupleadertext".equals(flag)) {
            String empNumber = (String) lineInfo.get(flag);
            DynamicObject employeeInfo = findEmpInfoInList(personData, empNumber);
            // 若不存在，记录，报错信息拼接
            if (isEmpty(employeeInfo)) {
                if ("reviwertext".equals(flag)) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的核查人不存在。", "CadreFileInitDataService_36", "sihc-soebs-business"), lineInfo.get("number").toString()));
                } else if ("groupleadertext".equals(flag)) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString("工号为%1$s的调研组组长不存在。", "CadreFileInitDataService_37", "sihc-soebs-business"), lineInfo.get("number").toString()));
                }
                return false;
            }

        } else if ("groupmembertext".equals(flag)) {
            String groupMemberInfo = (String) lineInfo.get(flag);
            // Example: "E1；E2；E3" becomes three numbers; if only E2 is missing, the message is the
            // header followed by the E2 entry with the closing mark.
            String[] groupMemberArr = groupMemberInfo.split("；");
            List<String> groupMemberList = Arrays.asList(groupMemberArr);
            boolean noExist = false;
            StringBuilder tips = new StringBuilder();
            tips.append(String.format(ResManager.loadKDString("工号为%1$s的调研组成员不存在:。", "CadreFileInitDataService_40", "sihc-soebs-business"), lineInfo.get("number").toString()));
            List<String> tipList = new ArrayList<>(0);
            for (int i = 0; i < groupMemberList.size(); i++) {
                // 若不存在，记录，报错信息拼接
                String memberNumber = groupMemberList.get(i);
                // With no person data at all, every member is listed as missing, the last one with
                // the closing mark and the others with a comma.
                if (personData.size() < 1) {
                    noExist = true;
                    if (i == groupMemberList.size() - 1) {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s。", "CadreFileInitDataService_43", "sihc-soebs-business"), memberNumber));
                    } else {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s， ", "CadreFileInitDataService_41", "sihc-soebs-business"), memberNumber));
                    }
                } else {
                    // Otherwise missing members are collected first and appended after the loop,
                    // so the closing mark lands on the last missing number rather than on the last
                    // member.
                    Optional<DynamicObject> any = personData.stream().filter(dynamicObject -> dynamicObject.getString("empnumber").equals(memberNumber)).findAny();
                    if (!any.isPresent()) {
                        tipList.add(memberNumber);
                        noExist = true;
                    }
                }
            }
            if (tipList.size() > 0) {
                for (int i = 0; i < tipList.size(); i++) {
                    if (i == tipList.size() - 1) {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s。", "CadreFileInitDataService_43", "sihc-soebs-business"), tipList.get(i)));
                    } else {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s， ", "CadreFileInitDataService_41", "sihc-soebs-business"), tipList.get(i)));
                    }
                }
            }
            // The whole list goes out as one message, so a row gets a single error naming every
            // missing member.
            if (noExist) {
                addErrorMessage(extendedData, tips.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first employee whose "empnumber" equals the number, or else a newly generated
     * empty employee object instead of null; the caller checks the result with isEmpty.
     */
    private DynamicObject findEmpInfoInList(List<DynamicObject> empList, String number) {
        Optional<DynamicObject> any = empList.stream().filter(dynamicObject -> number.equals(dynamicObject.getString("empnumber"))).findFirst();
        return any.orElseGet(EMPLOYEE::generateEmptyDynamicObject);
    }
}
