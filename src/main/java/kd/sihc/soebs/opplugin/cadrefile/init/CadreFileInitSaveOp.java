/*
 * Saves imported cadre file rows during initialisation, filling each row from the employee's
 * current cadre, appointment and position records. onAddValidators stamps each row, builds the
 * shared CadreFileContext from the rows' numbers and registers a validator with it; the later
 * callbacks depend on that context, so it must run first. beginOperationTransaction maps employee
 * ids to global person ids and passes the person ids to the cert service, stopping with
 * CertVerifyException on failure. It then updates each employee's latest cadre and fills business
 * and system fields. endOperationTransaction rebuilds the same map, updates further cadre fields,
 * creates approval forms without letting their errors fail the save, and re-sorts the cadre files.
 */
package kd.sihc.soebs.opplugin.cadrefile.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.exception.CertVerifyException;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreFileInitValidator;

/**
 * 功能描述:干部档案初始化保存插件
 */
public final class CadreFileInitSaveOp extends HRDataBaseOp {

    /**
     * The Appoint remove relation application service.
     */
    private final AppRemApplicationService appRemApplicationService = ServiceFactory.getService(AppRemApplicationService.class);

    /**
     * The Cadre file service.
     */
    private final CadreFileInitService cadreFileInitService = ServiceFactory.getService(CadreFileInitService.class);

    /**
     * The Cadre file domain service.
     */
    private final CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);

    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);

    private final CadreFileApplicationService cadreFileApplicationService = ServiceFactory.getService(CadreFileApplicationService.class);

    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    private static final Log LOG = LogFactory.getLog(CadreFileInitSaveOp.class);

    /**
     * Set in onAddValidators and read by getEmployeeMap and initDynamicObjectInfo; a transaction
     * callback that runs while it is still null fails with NullPointerException.
     */
    private CadreFileContext cadreFileContext;

    /**
     * On add validators.
     *
     * @param args the args
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<String> numberList = new ArrayList<>(args.getDataEntities().length);
        for (DynamicObject dataEntity : dataEntities) {
            // Each row gets its own new Date, so bsed can differ slightly between rows in one
            // batch.
            dataEntity.set("bsed", new Date());
            numberList.add(dataEntity.getString("number"));
            dataEntity.set("usersortnum", 0);
        }
        // The same context object is kept on this operation and given to the validator, so both
        // read the same lookups.
        this.cadreFileContext = this.cadreFileInitService.getCadreFileContext(numberList, dataEntities);
        // 添加校验器
        args.addValidator(new CadreFileInitValidator(this.cadreFileContext));
    }

    /**
     * 事务开启时处理
     *
     * @param args 事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // 获取当前单据数据包
        DynamicObject[] dataEntities = args.getDataEntities();
        // 将人员id，全球信息id放入map中
        Map<Long, Long> employeeMap = getEmployeeMap(dataEntities);

        // The values are global person ids; two employees sharing one person would put that id in
        // the list twice.
        ArrayList<Long> pidList = new ArrayList<>(employeeMap.values());
        CertResDTO<String> result = CERT_SERVICE.updateUsedCertCount("358CTM781OMD",
                "soebs_cadrefile", pidList);
        LOG.info("CadreFileInitSaveOp.beginOperationTransaction param:{},result:{}", pidList, result);
        // A null result is let through. Only a result that reports failure stops the save, before
        // any cadre data is changed in this method.
        if (result != null && !result.getSuccess()) {
            throw new CertVerifyException(result);
        }

        // 根据人员id更新人员最新干部信息
        employeeMap.forEach(appRemApplicationService::updateEmployeeLatestCadre);
        // 初始化基本信息
        this.initCadreFileInfo(dataEntities,employeeMap);
    }

    /**
     * 操作事务结束时处理
     *
     * @param args 参数
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // The map is rebuilt here because nothing from beginOperationTransaction is kept on the
        // operation between the two callbacks.
        DynamicObject[] dataEntities = args.getDataEntities();
        // 将人员id，全球信息id放入map中
        Map<Long, Long> employeeMap = getEmployeeMap(dataEntities);
        // 更新其他字段
        cadreFileDomainService.updateCadreAloneField(new ArrayList<>(employeeMap.values()));
        // 创建审批表数据
        try {
            // Failures here are logged and swallowed, so the saved files stay committed even when
            // approval form creation fails.
            APP_EDI_FORM_DOMAIN_SERVICE.createAppEdiForm(args.getDataEntities());
        } catch (Exception exception) {
            LOG.error("CadreFileInitSaveOp.endOperationTransaction error : ", exception);
        }
        // 干部档案排序
        this.cadreFileApplicationService.sortCadreFile();
    }

    /**
     * 获取员工和全球信息id的map映射
     *
     * @param dataEntities 数据包
     */
    private Map<Long, Long> getEmployeeMap(DynamicObject[] dataEntities) {
        // 将人员id，全球信息id放入map中
        Map<Long, Long> employeeMap = new HashMap<>(dataEntities.length);
        // Each row's number must have an entry in empEntRelMap, otherwise empEntRelObj is null.
        // Rows for the same employee collapse into one entry, with the last row's person id
        // winning. Example: employee 100 with global person 900 gives {100=900}.
        for (DynamicObject dataEntity : dataEntities) {
            String number = dataEntity.getString("number");
            // 获取导入数据中的人员信息
            DynamicObject empEntRelObj = this.cadreFileContext.empEntRelMap.get(number);
            DynamicObject employeeObj = empEntRelObj.getDynamicObject("employee");
            long employeeId = employeeObj.getLong("id");
            long globalPersonId = employeeObj.getLong("globalperson.id");
            employeeMap.put(employeeId, globalPersonId);
        }
        return employeeMap;
    }

    /**
     * 初始化干部档案基本信息
     *
     * @param dataEntities 数据包
     * @param employeeMap  人员id，全球信息id映射
     */
    private void initCadreFileInfo(DynamicObject[] dataEntities, Map<Long, Long> employeeMap) {
        // 初始化基本信息页签
        initBaseInfo(dataEntities, employeeMap);
        // 设置系统信息字段
        setSysFields(dataEntities);
    }


    /**
     * 设置系统信息字段
     *
     * @param dataEntities 数据包
     */
    private void setSysFields(DynamicObject[] dataEntities) {
        // One user id and one timestamp serve the whole batch, so every row gets identical creator
        // and modify values.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = HRDateTimeUtils.getNowDateTime();
        for (DynamicObject cadreFile : dataEntities) {
            // 创建人
            cadreFile.set("creator", currUserId);
            // 创建时间
            cadreFile.set("createtime", now);
            // 修改人
            cadreFile.set("modifier", currUserId);
            // 修改时间
            cadreFile.set("modifytime", now);
            // 设置为初始化导入
            cadreFile.set("initdatasource",  "1");
        }

    }

    /**
     * 初始化基本信息页签
     *
     * @param dataEntities 数据包
     * @param employeeMap  人员id，全球信息id映射
     */
    private void initBaseInfo(DynamicObject[] dataEntities, Map<Long, Long> employeeMap) {
        // 人员干部信息、任免关系、任职关系
        Map<Long, DynamicObject> empCadreMap = getEmpCadreMap(employeeMap);
        // Both maps are keyed by employee id and built from relation ids stored on each empcadre
        // record, so an employee without an empcadre record has no entry in either.
        Map<Long, DynamicObject> appRemRelMap = getAppRemRelMap(empCadreMap);
        Map<Long, DynamicObject> empPosOrgRelMap = getEmpPosOrgRelMap(empCadreMap);
        // 根据岗位信息获取通过管理组织条件过滤后的管理组织信息
        Map<String, Long> manageOrgMap = this.cadreFileInitService.getManageOrgMap(this.cadreFileContext, appRemRelMap,dataEntities);
        for (DynamicObject cadreFile : dataEntities) {
            // 初始化档案信息
            initDynamicObjectInfo(empCadreMap, appRemRelMap, empPosOrgRelMap, cadreFile, manageOrgMap);
        }

    }

    /**
     * 初始化干部档案集合
     *
     * @param cadreFile       干部档案
     */
    private void initDynamicObjectInfo(Map<Long, DynamicObject> empCadreMap, Map<Long, DynamicObject> appRemRelMap,
                                       Map<Long, DynamicObject> empPosOrgRelMap, DynamicObject cadreFile, Map<String, Long> manageOrgMap) {
        // The appointment, position and empcadre records for the employee must all be present,
        // because their fields are read without null checks; only the job record may be missing.
        String number = cadreFile.getString("number");
        // 获取导入数据中的人员信息
        DynamicObject empEntRelObj = this.cadreFileContext.empEntRelMap.get(number);
        DynamicObject employeeObj = empEntRelObj.getDynamicObject("employee");
        long employeeId = employeeObj.getLong("id");
        // 任免关系
        DynamicObject appRemRelObj = appRemRelMap.get(employeeId);
        // 人员
        cadreFile.set("employee", employeeObj);
        // 任职关系获取对应的默认主任职
        DynamicObject empPosOrgRelObj = empPosOrgRelMap.get(employeeId);
        // 任职公司
        cadreFile.set("company", appRemRelObj.getDynamicObject("company"));
        // 行政组织
        cadreFile.set("adminorg", appRemRelObj.getDynamicObject("adminorg"));
        // 岗位
        cadreFile.set("position", appRemRelObj.getDynamicObject("position"));
        // 职务
        cadreFile.set("job", empPosOrgRelObj.getDynamicObject("job"));
        // 行政组织id
        long adminOrgId = cadreFile.getLong("adminorg.id");
        LOG.info("CadreFileInitSaveOp.initDynamicObjectInfo adminOrgId : {}  appRemRelObj.id : {}", adminOrgId, appRemRelObj.getPkValue());
        // 获取人员对应的干部类别
        long cadreTypeId = appRemRelObj.getLong("cadrecat.id");
        LOG.info("CadreFileInitSaveOp.initDynamicObjectInfo manageOrgMap : {}", manageOrgMap);
        // 获取人员职务对应职级
        DynamicObject empJobRelObj = this.cadreFileContext.empJobRelMap.get(employeeId);
        // 获取职级、职等
        long jobLevelId = empJobRelObj == null ? 0 : empJobRelObj.getLong("joblevel.id");
        // Without a job record, both level and grade fall back to 0, and those zeros still form
        // part of the lookup key.
        long jobGradeId = empJobRelObj == null ? 0 : empJobRelObj.getLong("jobgrade.id");
        // adminOrgId is read back from the adminorg just copied from the appointment record.
        // Example: admin org 10, cadre category 20 and no job record give the key "10#20#0#0". A
        // key not in the map leaves manageorg null.
        Long manageOrgId = manageOrgMap.get(adminOrgId + "#" + cadreTypeId + "#" + jobLevelId + "#" + jobGradeId);
        // 管理组织
        cadreFile.set("manageorg", manageOrgId);
        LOG.info("CadreFileInitSaveOp.initDynamicObjectInfo manageOrgId : {}  empPosOrgRelObj.id : {}", manageOrgId, empPosOrgRelObj.getPkValue());
        // 行政组织设置为人员任职分配中的工作信息中的行政组织
        DynamicObject orgObj = empPosOrgRelObj.getDynamicObject("assignment.org");
        LOG.info("CadreFileInitSaveOp.initDynamicObjectInfo orgObj : {}", orgObj);
        // org comes from the position assignment, kept apart from adminorg, which comes from the
        // appointment record.
        cadreFile.set("org", orgObj);
        // 对应干部id获取干部类别
        DynamicObject empCadreObj = empCadreMap.get(employeeId);
        // 干部类别
        cadreFile.set("cadrecategory", empCadreObj.getDynamicObject("cadretype"));
        // 用工关系状态
        cadreFile.set("laborrelstatus", empEntRelObj.getDynamicObject("laborrelstatus"));
        // 用工关系类型
        cadreFile.set("emprelationtype", empEntRelObj.getDynamicObject("laborreltype"));
        // 生效日期
        Date validDate = getValidDate(cadreFile.getDate("validdate"));
        // validdate must already be set on each row, since getValidDate calls after on it; the
        // stored value is never later than today.
        cadreFile.set("validdate", validDate);
        // 业务状态(生效)
        cadreFile.set("businessstatus", "1");
        // 干部状态(在岗)
        cadreFile.set("cadrestatus", "1");
        // 任职分配信息
        cadreFile.set("assignment", empPosOrgRelObj.getDynamicObject("assignment"));
        // 任职关系对象
        cadreFile.set("empposorgrel", empPosOrgRelObj);
        // 干部对象
        cadreFile.set("empcadre", empCadreObj.getLong("id"));
        // 任免关系
        cadreFile.set("appremoverel", appRemRelObj);

    }

    private Map<Long, DynamicObject> getEmpPosOrgRelMap(Map<Long, DynamicObject> empCadreMap) {
        // Collects the empposorgrel id from each empcadre record and loads those records in one
        // batch call.
        List<Long> empPosOrgRelIdList = empCadreMap.values().stream().map(dy -> dy.getLong("empposorgrel.id")).collect(Collectors.toList());
        DynamicObject[] empPosOrgRelList = IEmpposorgrelWrapperService.getInstance().loadDynamicObjectArray("hrpi_empposorgrel",empPosOrgRelIdList.toArray());
        // Keyed by employee id; if two loaded records share an employee, the first one is kept.
        return Arrays.stream(empPosOrgRelList).collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
    }

    private Map<Long, DynamicObject> getAppRemRelMap(Map<Long, DynamicObject> empCadreMap) {
        List<Long> appRemoveRelIdList = empCadreMap.values().stream().map(dy -> dy.getLong("appremoverel.id")).collect(Collectors.toList());
        DynamicObject[] appRemRelList = IAppointRemoveRelWrapperService.getInstance().loadDynamicObjectArray("hrpi_appointremoverel",appRemoveRelIdList.toArray());
        // Uses the same keying rule as getEmpPosOrgRelMap: by employee id, with the first record
        // winning.
        return Arrays.stream(appRemRelList).collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
    }

    private Map<Long, DynamicObject> getEmpCadreMap(Map<Long, Long> employeeMap) {
        List<Long> employeeIds = new ArrayList<>(employeeMap.keySet());
        // One batch query covers all employee ids from the map; employees it returns nothing for
        // are absent from the result map.
        DynamicObject[] empCadreList = IEmpCadreWrapperService.getInstance().batchQueryValidEmpCadreByEmpIds(employeeIds);
        return Arrays.stream(empCadreList).collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
    }


    /**
     * 根据日期使用系统日期和对应日期去比较取得一个最小时间
     *
     * @param excelDate 导入的excel对应的字段
     * @return 符合条件的日期
     */
    private Date getValidDate(Date excelDate) {
        Date nowDate = HRDateTimeUtils.getNowDate();
        // Example: an imported date of tomorrow becomes today's date, while a date from last month
        // is kept as is. A date equal to today is also kept.
        if (excelDate.after(nowDate)) {
            return nowDate;
        }
        return excelDate;
    }


}
