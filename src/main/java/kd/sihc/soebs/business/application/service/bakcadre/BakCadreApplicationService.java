/*
 * Application service for reserve-cadre files. When a file is created it stores the first reserve
 * period with its attachments and records the join in the history. It also deletes all versions of
 * given files, looks up each employee's personnel organization, and builds the history note for an
 * expiry-date change. The creation method gets its inputs from a map under the public key
 * constants.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 后备干部档案应用服务
 */
public class BakCadreApplicationService {

    /**
     * Map keys that callers of beforeCreateBakCadreVersion must fill: the period, the employee
     * object, the file id and the optional attachments.
     */
    public static final String KEY_PEROID = "peroid";

    public static final String KEY_PERSONID = "personid";

    public static final String KEY_BAKCADREID = "bakcadreid";

    public static final String KEY_PEROID_ATTACHMENT = "peroidattachment";

    public static BakCadreApplicationService getInstance() {
        return ServiceFactory.getService(BakCadreApplicationService.class);
    }

    /**
     * 新增后备干部档案前：保存首个后备期间及其附件，记录加入后备库。
     */
    @SuppressWarnings("unchecked")
    public void beforeCreateBakCadreVersion(Map<String, Object> params) {
        // Unchecked casts. An entry of the wrong type throws ClassCastException. A missing period
        // or person causes a NullPointerException further down.
        DynamicObject peroid = (DynamicObject) params.get(KEY_PEROID);
        DynamicObject person = (DynamicObject) params.get(KEY_PERSONID);
        Long bakCadreId = (Long) params.get(KEY_BAKCADREID);
        Map<String, List<Map<String, Object>>> attachments = (Map<String, List<Map<String, Object>>>) params.get(KEY_PEROID_ATTACHMENT);

        // The file id and employee go onto the period before it is created, so the saved period is
        // linked to both.
        peroid.set("bakcadre", bakCadreId);
        peroid.set("employee", person);
        BakCadrePeroidService.createBakCadrePeroid(peroid);
        // Attachments are optional. Each map key is an attachment field key, and its list holds
        // the file descriptors uploaded under the period's primary key.
        if (attachments != null) {
            attachments.forEach((attachKey, files) -> AttachmentServiceHelper.upload("soecs_bakcadreperiod", peroid.getPkValue(), attachKey, files));
        }

        DynamicObjectCollection reportinfo = peroid.getDynamicObjectCollection("reportinfo");
        // The identification subject comes only from the first reportinfo row. With no rows it is
        // null.
        String idenSubject = reportinfo.isEmpty() ? null : reportinfo.get(0).getString("idensubject");
        // Writes a history record of type "0" for the join, for the person and the file, stamped
        // with the current time.
        BakCadreRecordService.saveBakCadreRecord(person.getLong("id"), bakCadreId, "0", idenSubject, new Date());
    }

    /**
     * 删除档案及其全部历史版本
     */
    public static void deleteBakFile(List<DynamicObject> bakCadreFiles) {
        // Collects boid, the id shared by every version of a file, so the delete below removes all
        // versions and not just the rows passed in. Duplicate boids are harmless in the in-filter.
        List<Long> boids = bakCadreFiles.stream().map(file -> file.getLong("boid")).collect(Collectors.toList());
        BakCadreFileService.getHelper().deleteByFilter(new QFilter("boid", "in", boids).toArray());
    }

    /**
     * 人员的人事管理组织（企业人任职关系上的组织），无则不在结果中。
     */
    public Map<Long, DynamicObject> getOrgsByEmployeeIds(List<Long> employeeIds) {
        // Runs one query per employee. Employees with no relation or no org are left out, so the
        // map may hold fewer entries than the input list.
        Map<Long, DynamicObject> orgs = new HashMap<>(employeeIds.size());
        for (Long employeeId : employeeIds) {
            DynamicObject empentrel = IEmployeeWrapperService.getInstance().queryEmpentrelByEmployeeId(employeeId, "org");
            if (empentrel != null && empentrel.getDynamicObject("org") != null) {
                orgs.put(employeeId, empentrel.getDynamicObject("org"));
            }
        }
        return orgs;
    }

    /**
     * 业务记录备注：到期日期的调整及原因。
     */
    public String combinedBakRecordNote(Date oldDate, Date newDate, String reason) {
        // Positional placeholders fill old date, new date and reason in that order. A null reason
        // or null date becomes an empty string, never the word null.
        return ResManager.loadKDString("到期日期由“%1$s”调整为“%2$s”，原因：%3$s", "BakCadreApplicationService_0",
            "sihc-soebs-business", formatDate(oldDate), formatDate(newDate), reason == null ? "" : reason);
    }

    /**
     * Formats with the HR date-time utility's default pattern. Null gives an empty string.
     */
    private String formatDate(Date date) {
        return date == null ? "" : HRDateTimeUtils.format(date);
    }
}
