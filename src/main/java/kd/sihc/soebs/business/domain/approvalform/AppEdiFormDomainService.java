/*
 * Creates and saves appointment and removal approval-form records. A shared builder fills name,
 * administrative organization and organization. The cadre-file path adds the file and employee
 * links and saves all forms in one call. Other callers can build a form, fill it further and save
 * it on its own.
 */
package kd.sihc.soebs.business.domain.approvalform;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免审批表领域服务
 */
public class AppEdiFormDomainService {

    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");

    /**
     * 为干部档案创建任免审批表数据
     *
     * @param cadreFiles 干部档案
     */
    public void createAppEdiForm(DynamicObject[] cadreFiles) {
        // One form per cadre file, in input order.
        DynamicObject[] forms = Arrays.stream(cadreFiles).map(cadreFile -> {
            // Ids are read through the adminorg.id and org.id reference paths of the cadre file.
            DynamicObject form = buildForm(cadreFile.getString("name"), cadreFile.getLong("adminorg.id"), cadreFile.getLong("org.id"));
            form.set("cadrefile", cadreFile.getLong("id"));
            form.set("employee", cadreFile.getLong("employee.id"));
            return form;
        }).toArray(DynamicObject[]::new);
        // A single batch save for every form.
        APP_EDI_FORM_HELPER.save(forms);
    }

    /**
     * 构建任免审批表数据
     *
     * @param name       姓名
     * @param adminOrgId 行政组织id
     * @param orgId      组织id
     * @return 审批表数据（未保存）
     */
    public DynamicObject buildForm(String name, long adminOrgId, long orgId) {
        // Only name and the two organization ids are filled, and nothing is saved. The caller sets
        // the other links and then calls save.
        DynamicObject form = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
        form.set("name", name);
        form.set("adminorg", adminOrgId);
        form.set("org", orgId);
        return form;
    }

    /**
     * 保存任免审批表数据
     *
     * @param form 审批表数据
     */
    public void save(DynamicObject form) {
        APP_EDI_FORM_HELPER.save(form);
    }
}
