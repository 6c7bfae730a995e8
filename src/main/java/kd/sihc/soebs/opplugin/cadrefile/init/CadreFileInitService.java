/*
 * Builds a CadreFileContext for a batch of cadre file records about to be saved. Employee numbers
 * are resolved to employment relations, and their employees give the employee ids and global
 * person ids. Those ids drive the lookups of job relations, appoint/remove relations, position-org
 * relations and existing cadre files. Each query keys on ids from an earlier step, and the
 * manage-org step reads maps already stored on the context, so the order of steps matters. Manage
 * orgs are matched once per distinct combination of admin org, cadre category, job level and job
 * grade, and exposed under a "#"-joined key.
 */
package kd.sihc.soebs.opplugin.cadrefile.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpJobRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部档案初始化
 */
public class CadreFileInitService {

    private static final IEmployeeWrapperService EMPLOYEE_WRAPPER_SERVICE = IEmployeeWrapperService.getInstance();

    private static final Log LOG = LogFactory.getLog(CadreFileInitService.class);

    /**
     * 获取信息
     *
     * @param numberList      员工工号
     * @param dataEntities    执行入库的干部档案
     */
    public CadreFileContext getCadreFileContext(final List<String> numberList, final DynamicObject[] dataEntities) {
        final CadreFileContext cadreFileContext = new CadreFileContext();
        // 工号->员工人事关系实例
        final Map<String, DynamicObject> empEntRelMap = getEmpEntRelMap(numberList);
        cadreFileContext.setEmpEntRelMap(empEntRelMap);
        // 员工
        final List<DynamicObject> employeeList = empEntRelMap.values().stream().map(empEntRelObj -> empEntRelObj.getDynamicObject("employee"))
            .filter(Objects::nonNull).collect(Collectors.toList());
        // 员工Ids
        final List<Long> employeeIdList = employeeList.stream().map(employeeObj -> employeeObj.getLong("id")).collect(Collectors.toList());
        cadreFileContext.setEmployeeIdList(employeeIdList);
        // 全球人员id
        final List<Long> globalPersonList = employeeList.stream().map(employeeObj -> employeeObj.getLong("globalperson.id"))
            .collect(Collectors.toList());
        cadreFileContext.setGlobalPersonList(globalPersonList);
        // 最新的任职信息
        final DynamicObject[] empJobRelList = IEmpJobRelWrapperService.getInstance()
            .getEmpJobRelByEmployeeId(employeeIdList, "employee,joblevel,jobgrade");
        // If the service returns several job relations for one employee, the merge function keeps
        // the first, so the winner depends on the order the service returns them in.
        final Map<Long, DynamicObject> empJobRelMap = Arrays
            .stream(empJobRelList).collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        cadreFileContext.setEmpJobRelMap(empJobRelMap);

        // 当前有效任免信息
        final DynamicObject[] appRemRelDOArr = IAppointRemoveRelWrapperService.getInstance()
            .getValidatorAppointByEmployeeId(employeeIdList, null);
        // Duplicates per employee keep the first returned record; employees with no appoint/remove
        // relation get no key, and getManageOrgMap later skips them.
        final Map<Long, DynamicObject> appRemRelMap = Arrays
            .stream(appRemRelDOArr).collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        cadreFileContext.setAppRemRelMap(appRemRelMap);

        // Position-org relations per employee, also deduplicated by keeping the first record per
        // employee id.
        final DynamicObject[] empPosOrgRelList = IEmpposorgrelWrapperService.getInstance()
            .batchQueryEmpPosOrgRelByEmployeeId(employeeIdList, null);
        final Map<Long, DynamicObject> empPosOrgRelMap = Arrays
            .stream(empPosOrgRelList).collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        cadreFileContext.setEmpPosOrgRelMap(empPosOrgRelMap);

        //是否已存在干部档案key:全球人员id  value:干部档案信息
        final Map<Long, List<DynamicObject>> cadreFileObjMap = getCadreFileInfoByGlobalPersonId(globalPersonList);
        cadreFileContext.setCadreFileObjMap(cadreFileObjMap);
        //key: 行政组织#干部类型#职级#职等 value : manageOrgId
        final Map<String, Long> manageOrgMap = getManageOrgMap(cadreFileContext, dataEntities);
        cadreFileContext.setManageOrgMap(manageOrgMap);

        return cadreFileContext;
    }

    /**
     * 查询存在的干部档案
     */
    private Map<Long, List<DynamicObject>> getCadreFileInfoByGlobalPersonId(final List<Long> globalPersonList) {
        final HRBaseServiceHelper cadreFileHelp = HRBaseServiceHelper.create("soebs_cadrefile");
        final QFilter qFilter = new QFilter("employee.globalperson.id", "in", globalPersonList);
        final DynamicObject[] cadreFileObjList =
            cadreFileHelp.loadDynamicObjectArray(qFilter.toArray());
        // Grouping keeps every cadre file of a global person in a list, so one person can map to
        // several files; persons with no file have no key at all.
        return Arrays.stream(cadreFileObjList).collect(Collectors.groupingBy(cadreFileObj -> cadreFileObj.getLong("employee.globalperson.id")));
    }

    /**
     * Maps employee number to employment relation, keeping the first record when a number repeats.
     * Numbers with no relation get no key, so later lookups by number return null and those
     * records are skipped.
     */
    private Map<String, DynamicObject> getEmpEntRelMap(final List<String> numberList) {
        final DynamicObject[] empEntRelObjList = EMPLOYEE_WRAPPER_SERVICE.batchQueryEmpEntRelByNumAndEndDate(numberList,
                "employee,laborreltype,laborrelstatus,onboardsource,entrydate");
        return Arrays.stream(empEntRelObjList).collect(Collectors.toMap(obj -> obj.getString("employee.empnumber"), Function.identity(),
                (v1, v2) -> v1));
    }

    /**
     * Collects one ManageOrgParam per record that resolves to an employee with an appoint/remove
     * relation. Records failing any lookup get no map entry. A missing job relation gives level
     * and grade 0. For example, admin org 10 and cadre category 3 with no job relation produce the
     * key "10#3#0#0".
     */
    private Map<String, Long> getManageOrgMap(final CadreFileContext cadreFileContext, final DynamicObject[] dataEntities) {
        final List<ManageOrgParam> manageOrgParams = new ArrayList<>();
        for (DynamicObject dyObj : dataEntities) {
            final String number = dyObj.getString("number");
            // 员工人事关系实例
            final DynamicObject empEntRelObj = cadreFileContext.empEntRelMap.get(number);
            if (empEntRelObj == null) {
                continue;
            }
            final DynamicObject employeeObj = empEntRelObj.getDynamicObject("employee");
            if (employeeObj == null) {
                continue;
            }
            final long employeeId = employeeObj.getLong("id");

            final DynamicObject appRemRelObj = cadreFileContext.appRemRelMap.get(employeeId);
            if (appRemRelObj == null) {
                continue;
            }
            final long adminOrgId = appRemRelObj.getLong("adminorg.id");
            final long cadreTypeId = appRemRelObj.getLong("cadrecat.id");
            final DynamicObject empJobRelObj = cadreFileContext.empJobRelMap.get(employeeId);
            final long jobLevelId = empJobRelObj == null ? 0 : empJobRelObj.getLong("joblevel.id");
            final long jobGradeId = empJobRelObj == null ? 0 : empJobRelObj.getLong("jobgrade.id");
            final ManageOrgParam manageOrgParam = new ManageOrgParam(adminOrgId, cadreTypeId, jobLevelId, jobGradeId);
            manageOrgParams.add(manageOrgParam);
        }
        ManageOrgParam.makeUpManageOrgId(manageOrgParams);
        // A manageOrgId left null, because no match was found or the group was skipped, is stored
        // as 0. Equal keys come from equal params that share one manageOrgId, so keeping the first
        // loses nothing.
        return manageOrgParams.stream().collect(Collectors.toMap(param -> param.adminOrgId + "#" + param.cadreTypeId + "#" + param.jobLevelId + "#" + param.jobGradeId, param -> param.manageOrgId == null ? 0 : param.manageOrgId, (k1, k2) -> k1));
    }

    /**
     * Same as the private overload, except that appoint/remove relations come from the caller's
     * map instead of the context's, so a caller can match manage orgs against another set of
     * relations.
     */
    public Map<String, Long> getManageOrgMap(final CadreFileContext cadreFileContext, Map<Long, DynamicObject> appRemRelMap, final DynamicObject[] dataEntities) {
        final List<ManageOrgParam> manageOrgParams = new ArrayList<>();
        for (DynamicObject dyObj : dataEntities) {
            final String number = dyObj.getString("number");
            // 员工人事关系实例
            final DynamicObject empEntRelObj = cadreFileContext.empEntRelMap.get(number);
            if (empEntRelObj == null) {
                continue;
            }
            // 员工
            final DynamicObject employeeObj = empEntRelObj.getDynamicObject("employee");
            if (employeeObj == null) {
                continue;
            }
            final long employeeId = employeeObj.getLong("id");
            final DynamicObject appRemRelObj = appRemRelMap.get(employeeId);
            if (appRemRelObj == null) {
                continue;
            }
            final long adminOrgId = appRemRelObj.getLong("adminorg.id");
            final long cadreTypeId = appRemRelObj.getLong("cadrecat.id");
            final DynamicObject empJobRelObj = cadreFileContext.empJobRelMap.get(employeeId);
            final long jobLevelId = empJobRelObj == null ? 0 : empJobRelObj.getLong("joblevel.id");
            final long jobGradeId = empJobRelObj == null ? 0 : empJobRelObj.getLong("jobgrade.id");
            final ManageOrgParam manageOrgParam = new ManageOrgParam(adminOrgId, cadreTypeId, jobLevelId, jobGradeId);
            manageOrgParams.add(manageOrgParam);
        }
        ManageOrgParam.makeUpManageOrgId(manageOrgParams);
        return manageOrgParams.stream().collect(Collectors.toMap(param -> param.adminOrgId + "#" + param.cadreTypeId + "#" + param.jobLevelId + "#" + param.jobGradeId, param -> param.manageOrgId == null ? 0 : param.manageOrgId, (k1, k2) -> k1));
    }

    /**
     * Holds the four ids that select a manage org, plus the matched result. Equality and hash code
     * use only the four ids and not manageOrgId, so grouping puts every record with the same
     * combination together.
     */
    private static class ManageOrgParam{
        private final Long adminOrgId;
        private final Long cadreTypeId;

        private Long jobLevelId;

        private Long jobGradeId;

        /**
         * Stays null until makeUpManageOrgId sets it, and stays null for groups that method skips.
         */
        private Long manageOrgId;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof ManageOrgParam)) return false;
            final ManageOrgParam that = (ManageOrgParam) obj;
            return com.google.common.base.Objects.equal(adminOrgId, that.adminOrgId) && com.google.common.base.Objects.equal(cadreTypeId,
                that.cadreTypeId) && com.google.common.base.Objects.equal(jobLevelId, that.jobLevelId) && com.google.common.base.Objects.equal(
                jobGradeId, that.jobGradeId);
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(adminOrgId, cadreTypeId, jobLevelId, jobGradeId);
        }

        public ManageOrgParam(Long adminOrgId, Long cadreTypeId, Long jobLevelId, Long jobGradeId) {
            this.adminOrgId = adminOrgId;
            this.cadreTypeId = cadreTypeId;
            this.jobLevelId = jobLevelId;
            this.jobGradeId = jobGradeId;
        }

        /**
         * Prints admin org, cadre type and manage org only; job level and grade are not shown.
         */
        @Override
        public String toString() {
            return "ManageOrgParam{" +
                    "adminOrgId=" + adminOrgId +
                    ", cadreTypeId=" + cadreTypeId +
                    ", manageOrgId=" + manageOrgId +
                    '}';
        }

        /**
         * Groups equal params so matchManageOrg runs once per distinct combination, then writes
         * the result into every param of that group in place. The caller's list therefore carries
         * the results after this returns.
         */
        public  static void makeUpManageOrgId(List<ManageOrgParam> manageOrgParams){
            final Map<ManageOrgParam, List<ManageOrgParam>> groupBy =
                    manageOrgParams.stream().collect(Collectors.groupingBy(param -> param));
            groupBy.forEach((key, value) -> {
                // Groups with a null admin org or cadre category are not matched, and their params
                // keep a null manageOrgId.
                if (key.adminOrgId == null || key.cadreTypeId == null) {
                    return;
                }
                final Long manageOrgId = ServiceFactory.getService(ManageOrgService.class).matchManageOrg(key.adminOrgId, key.cadreTypeId, key.jobLevelId, key.jobGradeId);
                // All params in the group are equal by the four ids, so they all receive the same
                // id.
                for (ManageOrgParam manageOrgParam : value) {
                    manageOrgParam.manageOrgId = manageOrgId;
                }
            });
        }
    }

}
