/*
 * Converts imported backup-cadre period initialization rows into new cadre files, period records
 * and business records, using the platform operation events. beforeExecuteOperationTransaction
 * groups the rows by employee number and keeps the first row of each group as the main row. That
 * row receives the group's training and recommendation entries, merged without duplicates.
 * saveBakCadreInfo builds a file from employee, main-position and organization lookups;
 * handleBakPeriodInfo builds a period that points at that file. Both are persisted through their
 * services, and after all groups one business record is written per period.
 * beginOperationTransaction then cancels the operation, so only these service calls store data.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.bakcadre.BakPeriodInitValidator;

/**
 * 后备干部期间历史数据初始化操作插件
 */
public final class BakPeriodInitOp extends HRDataBaseOp {

    /**
     * Shared across invocations. Its only use is one call in handleBakPeriodInfo whose result is
     * not read.
     */
    private static final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);
    private static final Log log = LogFactory.getLog(BakPeriodInitOp.class);
    /**
     * Helper over the administrative-organization entity. Only queryAdminorgOfNumber uses it.
     */
    private static final HRBaseServiceHelper ADMINORG = HRBaseServiceHelper.create("haos_adminorghrf7");
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads every field of the initialization entity, so the report, recommendation, training
        // and meeting fields read later are present on the data entities.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecs_bakcadreperiod_init"));

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Adds BakPeriodInitValidator next to the validators registered by the base class.
        super.onAddValidators(e);
        //添加操作校验器
        e.addValidator(new BakPeriodInitValidator());
    }

    /**
     * 提交前将数据按照人员进行分组
     *
     * @param event 参数信息
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs event) {
        //将数据按照人员进行进行分组保存
        Map<String, List<DynamicObject>> groupByNumber = new LinkedHashMap<>();
        // LinkedHashMap keeps the groups in first-appearance order. Rows with the same number are
        // gathered even when they are not adjacent; for example, rows A, B, A give two groups, A
        // with two rows and B with one.
        for (DynamicObject dynamicObject : event.getDataEntities()) {
            String number = dynamicObject.getString("number");
            groupByNumber.computeIfAbsent(number, k -> new ArrayList<>())
                    .add(dynamicObject);
        }

        // Only groups that produce a file add a period here. createBakCadreRecord later receives
        // just these.
        List<DynamicObject> newPeriods = new ArrayList<>(groupByNumber.size());

        for (Map.Entry<String, List<DynamicObject>> entry : groupByNumber.entrySet()) {

            List<DynamicObject> groupList = entry.getValue();


            // The first row of the group acts as the main row. The other rows contribute only
            // their training and recommendation entries.
            DynamicObject mainData = groupList.get(0);
            try {
                //培训计划信息去重
                List<DynamicObject> mergedTrainInfo = mergeTrainInfo(groupList);
                mainData.getDynamicObjectCollection("traininfo").clear();
                mainData.getDynamicObjectCollection("traininfo").addAll(mergedTrainInfo);

                //推荐信息去重
                List<DynamicObject> mergedRecomInfo = mergeRecomInfo(groupList);
                mainData.getDynamicObjectCollection("recominfo").clear();
                mainData.getDynamicObjectCollection("recominfo").addAll(mergedRecomInfo);


                // Returns null when no employee matches the number. The group is then skipped with
                // a warning and gets no period or record.
                DynamicObject newFile = saveBakCadreInfo(mainData);
                if (newFile == null) {
                    log.warn("BakPeriodInitOp.beforeExecuteOperationTransaction newFile is empty");
                    continue;
                }
                // The file is persisted before the period is built, so the period's bakcadre
                // reference (the file id set in saveBakCadreInfo) points at a stored file.
                BakCadreFileService.createBakCadreFile(newFile);
                //处理后备期间信息
                DynamicObject newPeriod = handleBakPeriodInfo(mainData, newFile);
                newPeriods.add(newPeriod);
                //保存后备干部期间信息
                BakCadrePeroidService.createBakCadrePeroid(newPeriod);

            } catch (ParseException ex) {
                // A ParseException affects only the current group. The loop continues, and that
                // group's period is not added.
                log.error("BakPeriodInitOp.afterExecuteOperationTransaction.error", ex);

            }


        }
        //创建后备干部业务记录
        createBakCadreRecord(newPeriods.toArray(new DynamicObject[0]));
    }


    //合并培训计划信息，去重（培训目标）
    private List<DynamicObject> mergeTrainInfo(List<DynamicObject> groupList) {
        // Entries are deduplicated by training-target id. The first entry seen wins, in row order
        // and then entry order.
        List<DynamicObject> allTrain = new ArrayList<>();
        Set<Long> seen = new HashSet<>();

        for (DynamicObject data : groupList) {
            DynamicObjectCollection trainColl = data.getDynamicObjectCollection("traininfo");
            for (DynamicObject train : trainColl) {
                long targetId = train.getLong("traintarget.id");
                if (seen.add(targetId)) {
                    allTrain.add(train);
                }
            }
        }

        return allTrain;
    }

    //合并推荐信息，去重
    private List<DynamicObject> mergeRecomInfo(List<DynamicObject> groupList) {
        List<DynamicObject> allRecom = new ArrayList<>();
        // The key joins the trimmed recommending-organization number, trimmed organization text,
        // recommender id and trimmed external recommender, separated by "|". For example, org "
        // A01" and org "A01" with the same other values both give "A01|...|123|...", so only the
        // first entry is kept.
        Set<String> seen = new HashSet<>();

        for (DynamicObject data : groupList) {
            DynamicObjectCollection recomColl = data.getDynamicObjectCollection("recominfo");
            for (DynamicObject recom : recomColl) {
                String recomOrgNumber = recom.getString("recomorg.number");
                String recomOrgText = (String) recom.get("recomorgtext");
                long recomer = recom.getLong("recomer.id");
                String recomerOut = (String) recom.get("recomerout");

                String key = nullToEmpty(recomOrgNumber) + "|" +
                        nullToEmpty(recomOrgText) + "|" +
                        recomer + "|" +
                        nullToEmpty(recomerOut);

                if (seen.add(key)) { // 如果这个组合第一次出现
                    allRecom.add(recom);
                }
            }
        }

        return allRecom;
    }

    /**
     * Trims as well as replacing null. Values that differ only in surrounding spaces therefore
     * produce the same merge key.
     */
    private String nullToEmpty(String str) {
        return str == null ? "" : str.trim();
    }


    /**
     * Cancels the operation when its transaction begins. The cadre data has already been stored by
     * the service calls in beforeExecuteOperationTransaction.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        // 取消事务提交
        event.setCancelOperation(true);
    }

    /**
     * 保存后执行的方法
     * @param e afterOperation 事件参数
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

    }

    /**
     * Builds an unsaved period object from the main row and the new file. The caller persists it.
     * The row's reportinfo collection must have at least one entry, because the first entry is
     * read with get(0).
     */
    private DynamicObject handleBakPeriodInfo(DynamicObject data, DynamicObject newFile){

        HRBaseServiceHelper bakCadrePeriodHelper = BakCadrePeroidService.getHelper();
        DynamicObject newPeroid = bakCadrePeriodHelper.generateEmptyDynamicObject();

        //获取配置中设置的政治审议
        bakParamConfigService.getPartyCommitteeMeetingProcessStatus();

        //创建人员管理组织
        String manageOrgNumber = data.getString("manageorg.number");

        // Gathers the management, report and recommending organization numbers. Empty values are
        // dropped, the rest are deduplicated, and all of them are resolved in one query.
        List<String> manageOrgNumberList = new ArrayList<>(16);
        manageOrgNumberList.add(manageOrgNumber);

        DynamicObjectCollection reportap = data.getDynamicObjectCollection("reportinfo");
        DynamicObjectCollection recomtap = data.getDynamicObjectCollection("recominfo");
        DynamicObjectCollection traintap = data.getDynamicObjectCollection("traininfo");
        List<String> reportOrgNumberList = reportap.stream().map(inf -> inf.getString("reportorg.number")).distinct().collect(Collectors.toList());
        List<String> recomOrgNumberList = recomtap.stream().map(inf -> inf.getString("recomorg.number")).distinct().collect(Collectors.toList());

        manageOrgNumberList.addAll(reportOrgNumberList);
        manageOrgNumberList.addAll(recomOrgNumberList);
        manageOrgNumberList = manageOrgNumberList.stream().filter(HRStringUtils::isNotEmpty).distinct().collect(Collectors.toList());
        //获取组织基础数据
        DynamicObject[] manageOrgList = queryAdminorgOfNumber(manageOrgNumberList);
        // Keyed by organization number. Only current-version organizations with data status "1"
        // appear, so a lookup for any other number returns null.
        Map<String, DynamicObject> numberOrgMap = Arrays.stream(manageOrgList).collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));

        //审核审批小组--小组人员
        List<DynamicObject> reViewAndgroupEmpInfo = BakCadrePeroidService.getEmpInfoByNumber(data);
        //审核人员
        String reviwertext = (String) data.get("reviwertext");
        if(HRStringUtils.isNotEmpty(reviwertext)){
            // queryEmp throws if no employee in the list has this number, so every named number
            // must resolve.
            DynamicObject reviwerInfo = queryEmp(reViewAndgroupEmpInfo,reviwertext);
            newPeroid.set("reviwer",reviwerInfo.getLong("id"));
        }
        //个人资料审核小组长姓名
        String groupleadertext = (String) data.get("groupleadertext");
        if(HRStringUtils.isNotEmpty(groupleadertext)){
            DynamicObject groupLeaderInfo = queryEmp(reViewAndgroupEmpInfo,groupleadertext);
            newPeroid.set("groupleader",groupLeaderInfo.getLong("id"));
        }
        //个人资料审核小组成员
        String groupmembertext = (String) data.get("groupmembertext");
        if(HRStringUtils.isNotEmpty(groupmembertext)){
            //按全角分号拆分小组成员
            String[] groupMember = groupmembertext.split("；");
            DynamicObjectCollection groupmember = newPeroid.getDynamicObjectCollection("groupmember");
            for (String member : groupMember) {
                if(HRStringUtils.isNotEmpty(member)){
                    DynamicObject memberInfo = queryEmp(reViewAndgroupEmpInfo,member);
                    DynamicObject dynamicObject = groupmember.addNew();
                    dynamicObject.set("fbasedataid",memberInfo);
                }
            }

        }


        //人员
        newPeroid.set("bakcadre",newFile.get("id"));
        newPeroid.set("employee",newFile.get("employee"));
        newPeroid.set("org",newFile.get("org"));
        newPeroid.set("manageorg",newFile.get("manageorg"));
        // Clamps the date to today. A validdate ten days ahead becomes today, while a past
        // validdate is kept. validdate must be non-null for before() to be called.
        newPeroid.set("idestartdate",new Date().before(data.getDate("validdate"))?new Date():data.getDate("validdate"));

        //初始化数据来源
        newPeroid.set("initdatasource","1");
        //报告信息
        DynamicObjectCollection reportinfoColl = newPeroid.getDynamicObjectCollection("reportinfo");
        // Only the first report entry of the row is used. The period gets a single report row
        // built from it.
        DynamicObject reportExportInfoOne = reportap.get(0);
        //创建一个报备信息的动态对象存储一条信息
        DynamicObject reportinfo = new DynamicObject(reportinfoColl.getDynamicObjectType());
        //报备专题
        if(reportExportInfoOne.get("idensubject") instanceof LocaleString) {
            // The subject is stored as the current-locale string. A value of any other type leaves
            // the subject unset.
            reportinfo.set("idensubject", ((LocaleString) reportExportInfoOne.get("idensubject")).getLocaleValue());
        }else if(reportExportInfoOne.get("idensubject") instanceof OrmLocaleValue){
            reportinfo.set("idensubject", ((OrmLocaleValue) reportExportInfoOne.get("idensubject")).getLocaleValue());
        }
        //报告方式
        reportinfo.set("reporttype","0");
        //报告单位
        if(reportExportInfoOne.get("reportorg") != null) {
            DynamicObject queryReportOrg = null;
            // The report organization is taken from the queried map, not from the row. It is set
            // only when the organization exists as a current, status-"1" version.
            if(!isEmpty(numberOrgMap.get(reportExportInfoOne.getString("reportorg.number")))) {
                queryReportOrg = numberOrgMap.get(reportExportInfoOne.getString("reportorg.number"));
            }
            if(!isEmpty(queryReportOrg)) {
                reportinfo.set("reportorg", queryReportOrg.get("id"));
            }
        }
        //报备日期
        if(!isEmpty(reportExportInfoOne.get("repdate"))) {
            // Same clamp as the start date: a future report date becomes today.
            reportinfo.set("repdate", new Date().before(reportExportInfoOne.getDate("repdate")) ? new Date() : reportExportInfoOne.getDate("repdate"));
        }
        //报备说明
        if(!isEmpty(reportExportInfoOne.get("reportdesc"))) {
            reportinfo.set("reportdesc", reportExportInfoOne.get("reportdesc"));
        }

        // From here on, each "1" flag records that a stage has data. baksurvey is always set. The
        // other flags depend on whether any of their source fields is non-empty under isEmpty.
        reportinfo.set("baksurvey","1");
        //党委（党组）部门领导班子研究会议审议
        if(!isEmpty(data.get("meetsubject"))||!isEmpty(data.get("meettime"))||!isEmpty(data.get("meetlocation"))||
                !isEmpty(data.get("meetconclusion"))||!isEmpty(data.get("partyillustrate"))){
            reportinfo.set("bakexamine","1");
        }
        //再次研究党委（党组）会议
        if(!isEmpty(data.get("remeetsubjcet"))||!isEmpty(data.get("remeettime"))||
                !isEmpty(data.get("remeetlocation"))||!isEmpty(data.get("remeetconclusion"))||
                !isEmpty(data.get("remeetillustrate"))){
            // This flag and the next two are set on the period itself, not on the report row.
            newPeroid.set("researchmeet","1");
        }
        //谈话考察
        if(!isEmpty(data.get("talkdate"))||!isEmpty(data.get("talklocation"))||!isEmpty(data.get("talkillustrate"))){
            newPeroid.set("researchtalk","1");
        }
        //审核审批小组→审核个人资料
        if(!isEmpty(data.get("reviewdate"))||!isEmpty(data.get("reviwer"))||!isEmpty(data.get("reviewillustrate"))){
            newPeroid.set("personfilereview","1");
        }
        //申请
        if(!isEmpty(data.get("appdate"))){
            reportinfo.set("bakapply","1");
        }


        //党委（党组）部门领导班子研究会议审议
        if(!isEmpty(data.get("meetsubject"))){
            newPeroid.set("meetsubject",data.get("meetsubject"));
        }
        if(!isEmpty(data.get("meettime"))){
            newPeroid.set("meettime",data.get("meettime"));
        }
        if(!isEmpty(data.get("meetlocation"))){
            newPeroid.set("meetlocation",data.get("meetlocation"));
        }
        if(!isEmpty(data.get("meetconclusion"))){
            newPeroid.set("meetconclusion",data.get("meetconclusion"));
        }
        if(!isEmpty(data.get("partyillustrate"))){
            newPeroid.set("partyillustrate",data.get("partyillustrate"));
        }

        //申请
        if(!isEmpty(data.get("appdate"))){
            newPeroid.set("appdate",data.get("appdate"));
        }

        //再次研究党委（党组）会议
        if(!isEmpty(data.get("remeetsubjcet"))){
            newPeroid.set("remeetsubjcet",data.get("remeetsubjcet"));
        }
        if(!isEmpty(data.get("remeettime"))){
            newPeroid.set("remeettime",data.get("remeettime"));
        }
        if(!isEmpty(data.get("remeetlocation"))){
            newPeroid.set("remeetlocation",data.get("remeetlocation"));
        }
        if(!isEmpty(data.get("remeetconclusion"))){
            newPeroid.set("remeetconclusion",data.get("remeetconclusion"));
        }
        if(!isEmpty(data.get("remeetillustrate"))){
            newPeroid.set("remeetillustrate",data.get("remeetillustrate"));
        }


        //谈话考察
        if(!isEmpty(data.get("talkdate"))){
            newPeroid.set("talkdate",data.get("talkdate"));
        }
        if(!isEmpty(data.get("talklocation"))){
            newPeroid.set("talklocation",data.get("talklocation"));
        }
        if(!isEmpty(data.get("talkopinion"))){
            newPeroid.set("talkopinion",data.get("talkopinion"));
        }
        if(!isEmpty(data.get("talkillustrate"))){
            newPeroid.set("talkillustrate",data.get("talkillustrate"));
        }

        //审核审批小组→审核个人资料
        if(!isEmpty(data.get("reviewdate"))){
            newPeroid.set("reviewdate",data.get("reviewdate"));
        }
        //审核人员
        if(!isEmpty(data.get("reviwer"))){
            // Runs after the reviwertext lookup above. A non-empty reviwer on the row therefore
            // replaces the id found from the text.
            newPeroid.set("reviwer",data.get("reviwer"));
        }
        if(!isEmpty(data.get("reviewopinion"))){
            newPeroid.set("reviewopinion",data.get("reviewopinion"));
        }

        if(!isEmpty(data.get("reviewillustrate"))){
            newPeroid.set("reviewillustrate",data.get("reviewillustrate"));
        }

        //审核审批小组长->研究结论
        if(!isEmpty(data.get("researchconclusion"))){
            newPeroid.set("researchconclusion",data.get("researchconclusion"));
        }
        //审核审批小组
        if(!isEmpty(data.get("groupopinion"))){
            newPeroid.set("groupopinion",data.get("groupopinion"));
        }

        //党委（党组）审议
        if(!isEmpty(data.get("rereportdesc"))){
            //审议结果（原再次考察原因）
            newPeroid.set("rereportdesc",data.get("rereportdesc"));
        }


        DynamicObjectCollection recominfocoll = newPeroid.getDynamicObjectCollection("recominfo");
        DynamicObjectCollection traininfocoll = newPeroid.getDynamicObjectCollection("traininfo");

        // The entry flags depend on the merged collections that beforeExecuteOperationTransaction
        // put on the main row.
        if(recomtap.size()>0){
            reportinfo.set("bakrecominfo","1");
        }
        if(traintap.size()>0) {
            reportinfo.set("baktraininfo", "1");
        }

        for (DynamicObject entity : recomtap) {
            DynamicObject recominfo = new DynamicObject(recominfocoll.getDynamicObjectType());
            //推荐来源
            recominfo.set("recomorgtype",entity.get("recomorgtype"));
            //推荐时间
            if(!isEmpty(entity.get("recomdate"))){
                // A future recommendation date is clamped to today, as with the other dates.
                recominfo.set("recomdate",new Date().before(entity.getDate("recomdate"))?new Date():entity.getDate("recomdate"));
            }
            //评价/建议
            if(!isEmpty(entity.get("recomeva"))){
                recominfo.set("recomeva",entity.get("recomeva"));
            }
            // Type "1" copies only the free-text organization and external recommender. Every
            // other type copies only the organization and the internal recommender.
            if("1".equals(entity.get("recomorgtype"))){
                //外部推荐
                if(HRStringUtils.isNotEmpty((String) entity.get("recomorgtext"))){
                    recominfo.set("recomorgtext",entity.get("recomorgtext"));
                }
                if(HRStringUtils.isNotEmpty((String)entity.get("recomerout"))){
                    recominfo.set("recomerout",entity.get("recomerout"));
                }
            }else{
                //组织推荐时
                //推荐组织
                if(!isEmpty(entity.get("recomorg"))){
                    // The organization comes from the queried map. It is null when the number did
                    // not resolve to a current, status-"1" organization.
                    DynamicObject queryRecomOrg = numberOrgMap.get(entity.get("recomorg.number").toString());
                    recominfo.set("recomorg",queryRecomOrg);
                }
                //推荐人
                if(!isEmpty(entity.get("recomer"))){
                    recominfo.set("recomer",entity.get("recomer"));
                }
            }
            //明细
            recominfocoll.add(recominfo);
        }

        for (DynamicObject entity : traintap) {
            // The training target and result are copied even when empty. The measure and
            // description are copied only when present.
            DynamicObject traininfo = new DynamicObject(traininfocoll.getDynamicObjectType());
            //培训目标
            traininfo.set("traintarget",entity.get("traintarget"));

            //培训结果
            traininfo.set("trainresult",entity.get("trainresult"));
            //跟踪衡量
            if(!isEmpty(entity.get("trainmeasure"))){
                traininfo.set("trainmeasure",entity.get("trainmeasure"));
            }
            //培训描述
            if(HRStringUtils.isNotEmpty((String)entity.get("traindesc"))){
                traininfo.set("traindesc",entity.get("traindesc"));
            }
            //明细
            traininfocoll.add(traininfo);

        }
        //明细
        DynamicObjectCollection reportinfoList = newPeroid.getDynamicObjectCollection("reportinfo");
        // Clearing first leaves exactly one report row on the period. createBakCadreRecord depends
        // on that row being present.
        reportinfoList.clear();
        reportinfoList.add(reportinfo);
        return newPeroid;
    }




    /**
     * Builds the unsaved file for the employee whose number is on the row. It returns null when
     * the employee lookup finds nobody.
     */
    private DynamicObject saveBakCadreInfo(DynamicObject data) throws ParseException {

        HRBaseServiceHelper bakCadreFileHelper = BakCadreFileService.getHelper();
        DynamicObject newFile = bakCadreFileHelper.generateEmptyDynamicObject();



        String number = data.getString("number");
        //获取创建人员信息
        List<DynamicObject> empInfos = IEmployeeWrapperService.getInstance().queryEmployeeByNums(Collections.singletonList(number));
        if(empInfos.isEmpty()) {
            return null;
        }
        DynamicObject empInfo = empInfos.get(0);
        newFile.set("employee", empInfo);
        Date date = new Date();
        Date effectDate = data.getDate("validdate");
        // Both validdate and bsed become the earlier of the row's validdate and now. For example,
        // a validdate next month gives today, and last year's validdate is kept.
        newFile.set("validdate", effectDate.before(date)?effectDate:date);
        newFile.set("bsed", date.before(data.getDate("validdate"))?date:data.getDate("validdate"));
        DynamicObject queryReportOrg = null;
        // The id is assigned up front, so handleBakPeriodInfo can reference the file before and
        // after it is saved.
        newFile.set("id", ID.genLongId());
        //管理组织
        newFile.set("manageorg",queryAdminorgOfNumber(Collections.singletonList(data.getString("manageorg.number")))[0]);
        //报备信息
        DynamicObjectCollection reportap = data.getDynamicObjectCollection("reportinfo");
        // Unlike the period, the file takes the report organization directly from the row's first
        // report entry, without looking it up again.
        if(!reportap.isEmpty()){
            //只取第一条报备信息
            DynamicObject reportOne = reportap.get(0);

            //申请识别专题
            if(reportOne.get("idensubject") instanceof LocaleString) {
                newFile.set("idensubject", ((LocaleString) reportOne.get("idensubject")).getLocaleValue());
            }else if(reportOne.get("idensubject") instanceof OrmLocaleValue){
                newFile.set("idensubject", ((OrmLocaleValue) reportOne.get("idensubject")).getLocaleValue());
            }
            //报告单位
            if(reportOne.get("reportorg") != null) {
                newFile.set("reportorg", reportOne.get("reportorg"));
            }
        }
        //初始化数据来源
        newFile.set("initdatasource","1");

        //查询单个员工的主任职信息
        DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(Collections.singletonList(empInfo.getLong("id")));
        //获取主任职信息
        DynamicObject mainPos = mainPosList[0];
        //人员任职关系信息
        newFile.set("company", mainPos.get("company"));
        // Position data comes from the first main-position record. The employee must have at least
        // one, because index 0 is read.
        newFile.set("adminorg",mainPos.get("adminorg"));
        newFile.set("position",mainPos.get("position"));
        newFile.set("job", mainPos.get("job"));
        newFile.set("empposorgrel",mainPos);
        // The end date is the system maximum date, so the file has no closing date.
        newFile.set("bsled", HRDateTimeUtils.getSysMaxDate());
        Map<Long, DynamicObject> empIdOrgMap = BakCadreApplicationService.getInstance().getOrgsByEmployeeIds(Collections.singletonList(empInfo.getLong("id")));
        DynamicObject orgDyn = empIdOrgMap.get(empInfo.getLong("id"));
        // The organization is resolved separately from the position, by employee id.
        newFile.set("org",orgDyn);
        return newFile;

    }

    /**
     * Returns the first employee whose empnumber equals the given number. Optional.get() throws
     * when there is none.
     */
    private DynamicObject queryEmp(List<DynamicObject> empInfo,String empNumber) {
        return empInfo.stream().filter(dynamicObject -> empNumber.equals(dynamicObject.getString("empnumber"))).findFirst().get();
    }

    /**
     * Writes one business record per period, with type "0", the current date, the employee, the
     * file id stored in bakcadre and the subject of the period's single report row.
     */
    public void createBakCadreRecord(DynamicObject[] periods) {
        for (DynamicObject dynamicObject : periods) {
            String idenSubject = dynamicObject.getDynamicObjectCollection("reportinfo").get(0).getString("idensubject");
            BakCadreRecordService.saveBakCadreRecord(dynamicObject.getLong("employee.id"),
                    dynamicObject.getLong("bakcadre"), "0",idenSubject,new Date());
        }
    }


    private DynamicObject[] queryAdminorgOfNumber(List<String> numbers){
        // Matches the given numbers while excluding null numbers. Only id and number are loaded,
        // which is enough for the number map and for the reference fields set from the result.
        QFilter numberFilter = new QFilter("number","in",numbers).and("number","!=",null);
        QFilter curr = new QFilter("iscurrentversion","=","1");
        QFilter dataStatus = new QFilter("datastatus","=","1");
        return ADMINORG.load("id,number",new QFilter[]{numberFilter,curr,dataStatus});
    }

    /**
     * Null, a reference whose id is 0, and a blank string or locale text all count as empty. Any
     * other non-null value, such as a Date or the number 0, counts as filled.
     */
    private boolean isEmpty(Object obj){
        if(obj == null){
            return true;
        }

        // 处理引用属性
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id") == 0L;
        }

        else if (obj instanceof String) {
            return "".equals(obj.toString().trim());
        }

        else if (obj instanceof OrmLocaleValue) {
            return obj.toString() == null || "".equals(obj.toString().trim());
        }

        else if (obj instanceof LocaleString) {
            return HRStringUtils.isEmpty(((LocaleString) obj).getLocaleValue());
        }

        return false;
    }



}
