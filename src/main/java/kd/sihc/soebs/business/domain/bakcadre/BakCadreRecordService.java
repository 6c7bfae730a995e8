/*
 * Writes business records of reserve cadre files and removes the latest join record of persons
 * whose open period was deleted. deleteLastestAddBakRecord takes the creation times returned by
 * BakCadrePeroidService.deleteNoClosedPeroid, so it runs with that map.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部业务记录。Record types: "0" added to the reserve, "2" expiry adjusted.
 */
public class BakCadreRecordService {

    private static final HRBaseServiceHelper BAKCADRERECORD_HELPER = new HRBaseServiceHelper("soebs_bakcadrerecord");

    private static final String TYPE_ADD = "0";

    /**
     * Builds and saves a single record; recordType takes codes such as TYPE_ADD.
     */
    public static void saveBakCadreRecord(Long employeeId, Long bakCadreId, String recordType, String note, Date recordDate) {
        DynamicObject record = BAKCADRERECORD_HELPER.generateEmptyDynamicObject();
        record.set("employee", employeeId);
        record.set("bakcadre", bakCadreId);
        record.set("recordtype", recordType);
        record.set("note", note);
        record.set("recorddate", recordDate);
        BAKCADRERECORD_HELPER.save(record);
    }

    /**
     * 删除每个人员在其期间开始日期之后最近的一条加入后备库记录。
     */
    public static void deleteLastestAddBakRecord(List<Long> globalPersonIds, Map<Long, Date> startDates) {
        for (Long globalPersonId : globalPersonIds) {
            Date startDate = startDates.get(globalPersonId);
            // A person without an entry in startDates had no open period and is skipped.
            if (startDate == null) {
                continue;
            }
            // Only join records dated at or after the period's creation time are candidates; one
            // query runs per person.
            DynamicObject[] records = BAKCADRERECORD_HELPER.query("id,recorddate", new QFilter[]{
                new QFilter("employee.globalperson.id", "=", globalPersonId),
                new QFilter("recordtype", "=", TYPE_ADD),
                new QFilter("recorddate", ">=", startDate)});
            // Deletes only the record with the latest recorddate, and nothing when none is found.
            // Example: with the period created on day 1 and join records on days 3 and 5, only the
            // day-5 record is deleted.
            Arrays.stream(records).max(Comparator.comparing(record -> record.getDate("recorddate")))
                .ifPresent(record -> BAKCADRERECORD_HELPER.delete(record.getPkValue()));
        }
    }
}
