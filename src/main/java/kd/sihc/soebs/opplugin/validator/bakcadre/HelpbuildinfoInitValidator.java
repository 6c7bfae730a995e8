/*
 * Validates imported rows of help-build information for backup cadres, one row at a time. Each row
 * must name an existing person, found by number and work start date, and that person must have an
 * effective backup-cadre file. Its start date must not be after its end date. Rows that pass have
 * a start date in the future reset to the current time, so this validator also changes the
 * imported data.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

public class HelpbuildinfoInitValidator extends AbstractValidator {
    @Override
    public void validate() {

        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedData : extendedDataEntities) {
            DynamicObject data = extendedData.getDataEntity();


            // 1 判断人员是否存在
            String number = data.getString("number");
            // The person is matched on both number and work start date, so a correct number with a
            // different work start date is reported as a missing person.
            DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeByNumAndWorkStartDate(number, data.getDate("workstartdate"));

            if (HRObjectUtils.isEmpty(employee)) {
                this.addErrorMessage(extendedData, ResManager.loadKDString("人员不存在",
                        "TaketemposinfoInitValidator_0",
                        "hrmp-soecs-opplugin", new Object[]{}));
            } else {
                // 2 后备干部档案是否存在
                DynamicObject[] bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employee.getLong("id"));
                if (ArrayUtils.isEmpty(bakcadrefile)) {

                    this.addErrorMessage(extendedData, ResManager.loadKDString("所填写人员不存在后备干部档案，请重新核对引入表与系统数据。",
                            "TaketemposinfoInitValidator_8",
                            "sihc-soebs-opplugin", new Object[]{}));
                } else if (!validateStartEndDate(data)) {// 3 开始日期需早于结束日期
                    this.addErrorMessage(extendedData, ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据。",
                            "TaketemposinfoInitValidator_7",
                            "sihc-soebs-opplugin", new Object[]{}));
                } else {
                    // Runs only for rows that passed every check; a future start date is replaced
                    // by the current time, so validateStartEndDate has already compared the
                    // original value.
                    if (data.getDate("startdate") != null && data.getDate("startdate").after(new Date())) {
                        data.set("startdate", new Date());
                    }

                }
            }
        }
    }

    /**
     * Returns true when either date is empty, so a row with only one of the dates passes.
     */
    private boolean validateStartEndDate(DynamicObject dataObject) {
        if (HRObjectUtils.isEmpty(dataObject.get("startdate")) || HRObjectUtils.isEmpty(dataObject.get("enddate"))) {
            return true;
        }
        Date startDate = (Date) dataObject.get("startdate");
        Date endDate = (Date) dataObject.get("enddate");

        // Equal dates pass: start 2023-05-01 with end 2023-05-01 is accepted, start 2023-05-02
        // with end 2023-05-01 is not.
        if (startDate.before(endDate) || startDate.equals(endDate)) {
            return true;
        }

        return false;
    }


}
