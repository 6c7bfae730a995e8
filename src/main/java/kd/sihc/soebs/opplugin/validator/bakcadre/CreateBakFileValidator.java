/*
 * Checks, before backup-cadre files are created, that each person in the entry rows may get a new
 * file and that its effective date (meettime) fits their history. It loads the people's current
 * effective files and their historical snapshot records in two bulk queries, then walks the rows
 * one by one. People without a current file are checked against the latest invalid date in their
 * history and against their entry date. People with a current file are blocked if it has an exit
 * date or an exit request in process, and otherwise their meettime is checked against the file's
 * valid date and the entry date.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

public class CreateBakFileValidator extends AbstractValidator {
    /**
     * Helpers over the current file entity and the historical snapshot entity; both are static, so
     * one instance serves every validation run.
     */
    private final static HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    private final static HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELP = new HRBaseServiceHelper("soebs_bakcadrefilesnap");

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Only the first data entity's rows are read, and every error below is attached to that
        // same entity.
        DynamicObjectCollection dynamicObjectCollection = extendedDataEntities[0].getDataEntity().getDynamicObjectCollection("entryentity");
        List<Long> idList = dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getLong("employeeid")).collect(Collectors.toList());
        QFilter employeeFilter = new QFilter("employee", "in", idList);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        //后备干部档案
        DynamicObject[] bakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{employeeFilter, currentFilter, effectFilter, datastatusFilter});
        // Keyed by employee id; if one employee has two matching files, the merge function keeps
        // the first one loaded.
        Map<Long, DynamicObject> currentFileMap = Arrays.stream(bakCadres).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        List<Long> bakcadreIds = currentFileMap.values().stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // Returns the ids, among the current files, that have an exit request still in process; it
        // is checked per row in the loop below.
        List<Long> inWayBakcadreIds = RemoveBakCadreFileService.batchValidateInWay(bakcadreIds);
        //离任后备干部历史档案
        DynamicObject[] bakCadreSnaps = BAKCADRE_FILE_SNAP_HELP.loadDynamicObjectArray(new QFilter[]{employeeFilter});
        // Snapshots are grouped per employee so that each person's latest invalid date can be
        // found once, before the loop.
        Map<Long, List<DynamicObject>> bakCadreSnapMap = Arrays.stream(bakCadreSnaps).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("employee.id")));
        // Each list is sorted newest first and its head is taken, so invalid dates 2020-01-01 and
        // 2022-06-30 give 2022-06-30; the sort reorders the grouped list in place.
        Map<Long, Date> invaliddateMap = bakCadreSnapMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> {
            List<DynamicObject> dynamicObjects = entry.getValue();
            // 按失效日期倒序，取最晚的失效日期
            dynamicObjects.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate("invaliddate"), Comparator.reverseOrder()));
            return dynamicObjects.get(0).getDate("invaliddate");
        }));
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            // Stays null when the employee has no historical snapshot.
            Date invaliddate = invaliddateMap.get(dynamicObject.getLong("employeeid"));
            String name = dynamicObject.getString("fullname");
            // 判断有没有后备记录
            // 后备干部档案里有该人员——判断是否有退出时间——判断是否有流程中单据
            // 后备干部档案里无该人员——判断是否历史里有该人员
            long employeeId = dynamicObject.getLong("employeeid");  //人员id
            // Entry date from the person's employment record; it bounds meettime from below in
            // every branch.
            DynamicObject empentrelDyn = IEmployeeWrapperService.getInstance().queryEmpentrelByEmployeeId(employeeId, "entrydate"); //任职记录
            Date meettime = dynamicObject.getDate("meettime");
            Date startdate = empentrelDyn.getDate("entrydate"); //人员入职信息
            // No current file: the history decides, and the entry-date check runs only if the
            // history check passes.
            if (currentFileMap.get(dynamicObject.getLong("employeeid")) == null) {
                if (invaliddate != null && meettime != null) {
                    //计算时间间隔，如果小于0，拦截
                    long meetDate = meettime.getTime();
                    long invaliddateTime = invaliddate.getTime();
                    // Millisecond difference; equal instants give 0 and pass, so meettime may
                    // coincide with the last invalid date.
                    long planNum = meetDate - invaliddateTime;
                    // For example, meettime 2022-06-29 against a latest invalid date of 2022-06-30
                    // gives a negative value and a fatal error naming that invalid date.
                    if (planNum < 0) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = formatter.format(invaliddate);
                        this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("%1$s：档案生效日期应晚于历任后备干部档案的档案失效日期%2$s，请调整。", "CreateBakFileValidator_3",
                                "sihc-soebs-opplugin", name, dateStr));
                    } else {
                        // Reached only when meettime is not before the historical invalid date; a
                        // missing entry date skips this check.
                        if (startdate != null && meettime.before(startdate)) {  //入职日期限制
                            this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("后备干部档案生效日期应晚于人员的入职日期。", "CreateBakFileValidator_1",
                                    "sihc-soebs-opplugin", new Object[]{}));
                        }
                    }
                } else {
                    // With no history or no meettime, a missing entry date or meettime skips the
                    // check entirely.
                    if (startdate != null && meettime != null) {
                        if (meettime.before(startdate)) {//入职日期限制
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            String dateStr = formatter.format(startdate);
                            this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("%1$s：档案生效日期应该晚于人员入职日期%2$s，请调整。", "CreateBakFileValidator_5",
                                    "sihc-soebs-opplugin", name, dateStr));
                        }
                    }
                }

            } else {
                DynamicObject bakCadre = currentFileMap.get(dynamicObject.getLong("employeeid"));
                Date validdate = bakCadre.getDate("validdate");
                Date bakexitdate = bakCadre.getDate("bakexitdate");
                // Any exit date on the current file blocks creation, whatever its value.
                if (bakexitdate != null) {
                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("%1$s：后备干部还未到退出日期，无法生成新的后备干部档案。", "CreateBakFileValidator_2",
                            "sihc-soebs-opplugin", name));
                } else {
                    // An exit request in process blocks creation; this is checked only when the
                    // file has no exit date.
                    if (inWayBakcadreIds.contains(bakCadre.getLong("id"))) {
                        this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("%1$s：后备干部存在流程中的后备退出申请单，无法生成新的后备干部档案。", "CreateBakFileValidator_4",
                                "sihc-soebs-opplugin", name));
                    } else if (validdate != null) {
                        if (meettime != null) {
                            // 获取日期的毫秒值
                            long createDate = validdate.getTime();
                            long meetDate = meettime.getTime();
                            // 计算时间间隔
                            long planNum = meetDate - createDate;
                            if (planNum < 0) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                String dateStr = formatter.format(validdate);
                                this.addFatalErrorMessage(extendedDataEntities[0], String.format(ResManager.loadKDString("%s：已存在后备干部档案，无法重复生成。", "CreateBakFileValidator_0", "sihc-soebs-opplugin", new Object[0]), name));
                            } else {
                                if (startdate != null && meettime.before(startdate)) {//入职日期限制
                                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("后备干部档案生效日期应晚于人员的入职日期。", "CreateBakFileValidator_1",
                                            "sihc-soebs-opplugin", new Object[]{}));
                                }
                            }
                        }
                    } else {
                        // Current file without a valid date: only the entry-date rule applies, and
                        // only when both dates are present.
                        if (startdate != null && meettime != null) {//入职日期限制
                            if (meettime.before(startdate)) {
                                this.addFatalErrorMessage(extendedDataEntities[0], ResManager.loadKDString("后备干部档案生效日期应晚于人员的入职日期。", "CreateBakFileValidator_1",
                                        "sihc-soebs-opplugin", new Object[]{}));
                            }
                        }
                    }
                }
            }
        }
    }
}
