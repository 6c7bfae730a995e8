/*
 * Checks each cadre transfer-out bill so that no entry's end date falls before the appointment
 * date of that person's currently valid cadre appointment. For each bill, entries are mapped to
 * employee ids, then to global person ids through current-version employee records. Those ids
 * select the empcadre rows whose end date is the system maximum. Their appointment-removal
 * relations supply the appoint dates that are compared. All queries run once per bill, and errors
 * attach to the whole bill, naming the entry's employee.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 保存干部转出，进行任命日期和结束日期校验
 */
public class CadreQuitDateValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObjectCollection dynColl = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // key为cadrefile.id，value为cadrefile.employee.id
            Map<Long, Long> map = dynColl.stream().collect(Collectors.toMap(dy -> dy.getLong("cadrefile.id"), dy -> dy.getLong("cadrefile.employee.id"), (k1, k2) -> k1));

            // 人员id集合
            List<Long> personIdList = dynColl.stream().map(dy -> dy.getLong("cadrefile.employee.id")).collect(Collectors.toList());
            // Only current-version employee records are loaded, so an employee without one gets no
            // global person id and its entries are skipped below.
            DynamicObject[] employeeDOArr = HRBaseServiceHelper.create("hrpi_employee").load("id,globalperson.id", new QFilter[]{new QFilter("id", "in", personIdList),
                    new QFilter("iscurrentversion", "=", "1")});
            // 人员基础信息集合
            List<Long> pIdList = Arrays.stream(employeeDOArr).map(dy -> dy.getLong("globalperson.id")).collect(Collectors.toList());
            // key为员工id, value为人员id
            Map<Long, Long> employeeId2Pid = Arrays.stream(employeeDOArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("globalperson.id"), (k1, k2) -> k1));

            // 查询有效干部信息,获取任免关系
            DynamicObject[] validEmpCadreDOArr = HRBaseServiceHelper.create("hrpi_empcadre").queryOriginalArray("appremoverel", new QFilter[]{
                    new QFilter("employee.globalperson.id", "in", pIdList),
                    new QFilter("enddate", "=", HRDateTimeUtils.getSysMaxDate()),
                    new QFilter("iscurrentdata", "=", "1")});

            // The appremoverel field is read as a long id to filter the relation query.
            List<Long> appRemRelIdList = Arrays.stream(validEmpCadreDOArr).map(dy -> dy.getLong("appremoverel")).collect(Collectors.toList());

            // 获取任免关系打标
            DynamicObject[] appRemRelDOArr = HRBaseServiceHelper.create("hrpi_appointremoverel").load("appointdate,employee.globalperson.id", new QFilter("id", "in", appRemRelIdList).toArray());
            for (DynamicObject dy : dynColl) {
                Date enddate = dy.getDate("enddate");
                long cadreFileId = dy.getLong("cadrefile.id");
                Long employeeId = map.get(cadreFileId);
                // Entries whose cadre file has no employee, which reads as 0, are skipped without
                // an error.
                if (employeeId == null || employeeId == 0) {
                    continue;
                }
                Long pid = employeeId2Pid.get(employeeId);
                // An employee with no current-version record has no global person id here and is
                // skipped.
                if (pid == null || pid == 0) {
                    continue;
                }
                // Only the first relation loaded for the same global person is compared; any
                // further relation for that person is ignored.
                Arrays.stream(appRemRelDOArr)
                        .filter(appRemRelDO -> pid == appRemRelDO.getLong("employee.globalperson.id"))
                        .findFirst()
                        .ifPresent(appRemRelDO -> {
                            Date startDate = appRemRelDO.getDate("appointdate");
                            // Only a start strictly after the end date fails. An appointment on
                            // the 10th with an end date on the 9th is rejected, while both on the
                            // 10th passes, and a relation without an appoint date is never
                            // checked.
                            if (startDate != null && startDate.after(enddate)) {
                                // Each failing entry adds its own message to the same bill, so one
                                // bill can carry several messages naming different employees.
                                addErrorMessage(extendedDataEntity, String.format(
                                        ResManager.loadKDString("%s：结束日期应晚于任命开始日期。",
                                                "CadreFileQuitPlugin_7",
                                                "sihc-soebs-opplugin",
                                                new Object[0]),
                                        dy.getDynamicObject("cadrefile").getString("employee.name")));
                            }
                        });

            }
        }
    }
}
