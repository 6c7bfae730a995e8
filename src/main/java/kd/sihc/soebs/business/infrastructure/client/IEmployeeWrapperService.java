/*
 * Queries employees and their employment and user relations through one shared instance. Number
 * lookups go through queryCurrentEmployees, so only current versions return. Employment lookups go
 * through queryValidRelations, so only open relations return, and isOnJobByEmployeeId builds on
 * the single-employee employment lookup. The user map reads relations without any version or
 * validity condition.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 员工、雇佣关系（hrpi_empentrel）与员工用户关系（hrpi_employeeuserrel）查询
 */
public final class IEmployeeWrapperService extends AbstractHrpiWrapperService {

    private static final String EMPENTREL = "hrpi_empentrel";

    private static final IEmployeeWrapperService INSTANCE = new IEmployeeWrapperService();

    private IEmployeeWrapperService() {
    }

    public static IEmployeeWrapperService getInstance() {
        return INSTANCE;
    }

    /**
     * Current employees whose number is one of the given numbers.
     */
    public DynamicObject[] getValidEmployeeByNumber(List<String> numbers, String selectProperties) {
        return queryCurrentEmployees(selectProperties, new QFilter("number", QCP.in, numbers));
    }

    public List<DynamicObject> queryEmployeeByNums(List<String> numbers) {
        // The list is a fixed-size view over the array, so adding or removing throws.
        return Arrays.asList(getValidEmployeeByNumber(numbers, null));
    }

    /**
     * Current employees keyed by number; the first one wins on a repeated number.
     */
    public Map<String, DynamicObject> queryEmployeeByNums4Map(List<String> numbers) {
        return queryEmployeeByNums(numbers).stream()
                .collect(Collectors.toMap(employee -> employee.getString("number"), Function.identity(), (v1, v2) -> v1));
    }

    /**
     * The current employee with this number and this work start date, or null.
     */
    public DynamicObject queryEmployeeByNumAndWorkStartDate(String number, Date workStartDate) {
        // The date must equal the stored value exactly. If several rows match, the first one
        // returned is used.
        return first(queryCurrentEmployees(null, new QFilter("number", QCP.equals, number),
                new QFilter("workstartdate", QCP.equals, workStartDate)));
    }

    /**
     * The valid employment relations of the employees with these employee numbers.
     */
    public DynamicObject[] batchQueryEmpEntRelByNumAndEndDate(List<String> numbers, String selectProperties) {
        // This matches on employee.empnumber, not on the employee number field used by the lookups
        // above.
        return queryValidRelations(EMPENTREL, selectProperties, new QFilter("employee.empnumber", QCP.in, numbers));
    }

    /**
     * The valid employment relation of an employee, or null.
     */
    public DynamicObject queryEmpentrelByEmployeeId(long employeeId, String selectProperties) {
        // The single id is wrapped in a list so the shared employee-in filter can be reused. If
        // there are several open relations, only the first is returned.
        return first(queryValidRelations(EMPENTREL, selectProperties, employeeIn(Collections.singletonList(employeeId))));
    }

    /**
     * On the job while the employee has a valid employment relation.
     */
    public boolean isOnJobByEmployeeId(long employeeId) {
        return queryEmpentrelByEmployeeId(employeeId, "id") != null;
    }

    /**
     * Employee id to user id, from the employee-user relations.
     */
    public Map<Long, Long> queryEmployeeUserRelByEmployeeIds(Collection<Long> employeeIds) {
        // A repeated employee keeps the first user met, so toMap never throws.
        return Arrays.stream(query("hrpi_employeeuserrel", "employee,user", new QFilter("employee", QCP.in, employeeIds)))
                .collect(Collectors.toMap(rel -> rel.getLong("employee.id"), rel -> rel.getLong("user.id"), (v1, v2) -> v1));
    }
}
