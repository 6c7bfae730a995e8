/*
 * Validates imported temporary-post rows for backup cadres and gives each row at most one error.
 * It first looks up valid employees for every row's number in one batch call. Each row then passes
 * through a chain of checks: the employee exists, they have an effective backup cadre file, the
 * start date is not after the end date, and a position or job is set. Last, the filled fields must
 * match the unit type, where "0" means in-system and "1" means out-of-system. A row that passes
 * every check and has a future start date has that date replaced with the current time.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

import org.apache.commons.lang3.StringUtils;

public class TaketemposinfoInitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Rows with no number add null to the list, and repeated numbers are passed through as
        // they are.
        List<String> numbers = Arrays.stream(extendedDataEntities).map(dataEntity -> dataEntity.getDataEntity().getString("number")).collect(Collectors.toList());
        DynamicObject[] empInfos = IEmployeeWrapperService.getInstance().getValidEmployeeByNumber(numbers, null);
        // The merge function keeps the first employee when two results share a number, so toMap
        // does not throw on duplicate keys.
        Map<String, DynamicObject> employeeByNums = Arrays.stream(empInfos).collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("number"), Function.identity(), (v1, v2) -> v1));
        for (ExtendedDataEntity extendedData : extendedDataEntities) {
            DynamicObject data = extendedData.getDataEntity();
            // 校验人员是否存在
            String number = data.getString("number");
            // A row whose number is not among the returned employees gets null here and fails the
            // existence check below.
            DynamicObject employee = employeeByNums.get(number);
            if (HRObjectUtils.isEmpty(employee)) {
                this.addErrorMessage(extendedData, ResManager.loadKDString("人员不存在", "TaketemposinfoInitValidator_0", "hrmp-soecs-opplugin", new Object[0]));
            } else {
                // 校验人员后备干部信息是否存在
                DynamicObject[] bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employee.getLong("id"));
                if (ArrayUtils.isEmpty(bakcadrefile)) {
                    this.addErrorMessage(extendedData, ResManager.loadKDString("所填写人员不存在后备干部档案，请重新核对引入表与系统数据。", "TaketemposinfoInitValidator_8", "sihc-soebs-opplugin", new Object[0]));
                } else if (!this.validateStartEndDate(data)) {
                    this.addErrorMessage(extendedData, ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据。", "TaketemposinfoInitValidator_7", "sihc-soebs-opplugin", new Object[0]));
                } else if (data.get("position") == null && data.get("job") == null) {
                    this.addErrorMessage(extendedData, ResManager.loadKDString("职位或岗位至少填一个", "TaketemposinfoInitValidator_3", "hrmp-soecs-opplugin", new Object[0]));
                } else {
                    // 校验系统内数据
                    String ttpunittype = data.getString("ttpunittype");
                    // For the in-system type, any filled free-text department, company or position
                    // field rejects the row.
                    if ("0".equals(ttpunittype)) {
                        String ttpdeptext = data.getString("ttpdeptext");
                        String ttpcomptext = data.getString("ttpcomptext");
                        String positiontext = data.getString("positiontext");
                        if (StringUtils.isNotEmpty(ttpdeptext) || StringUtils.isNotEmpty(ttpcomptext) || StringUtils.isNotEmpty(positiontext)) {
                            this.addErrorMessage(extendedData, ResManager.loadKDString("挂职单位类型选择系统内时，仅可填写系统内字段。", "TaketemposinfoInitValidator_4", "sihc-soebs-opplugin", new Object[0]));
                            // The continue skips the start-date adjustment for rejected rows. The
                            // same holds for the out-of-system branch.
                            continue;
                        }
                    } else if ("1".equals(ttpunittype)) {
                        // 校验系统外数据
                        DynamicObject ttpdep = data.getDynamicObject("ttpdep");
                        DynamicObject ttpcomp = data.getDynamicObject("ttpcomp");
                        DynamicObject position = data.getDynamicObject("position");
                        DynamicObject job = data.getDynamicObject("job");
                        if (!HRObjectUtils.isEmpty(ttpdep) || !HRObjectUtils.isEmpty(ttpcomp) || !HRObjectUtils.isEmpty(position) || !HRObjectUtils.isEmpty(job)) {
                            this.addErrorMessage(extendedData, ResManager.loadKDString("挂职单位类型选择系统外时，仅可填写系统外字段。", "TaketemposinfoInitValidator_5", "sihc-soebs-opplugin", new Object[0]));
                            continue;
                        }
                    }

                    // 校验开始日期规则,若开始时间超过当前时期，默认开始日期为当前日期
                    if (data.getDate("startdate") != null && data.getDate("startdate").after(new Date())) {
                        data.set("startdate", new Date());
                    }
                }
            }
        }
    }

    /**
     * Returns true when either date is missing, so one-sided ranges pass. Equal start and end
     * dates are allowed, while a start one day after the end returns false.
     */
    private boolean validateStartEndDate(DynamicObject dataObject) {
        if (!HRObjectUtils.isEmpty(dataObject.get("startdate")) && !HRObjectUtils.isEmpty(dataObject.get("enddate"))) {
            Date startDate = (Date)dataObject.get("startdate");
            Date endDate = (Date)dataObject.get("enddate");
            return startDate.before(endDate) || startDate.equals(endDate);
        } else {
            return true;
        }
    }
}
