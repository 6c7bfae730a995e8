/*
 * Finds and saves outsider records, and resolves sex, ethnicity and diploma names to base-data
 * ids, returning 0 when nothing matches. It also builds an approval-form record for an outsider
 * from a Person's name, with phone, organizations and the outsider link, through the approval-form
 * domain service, and saves it at once.
 */
package kd.sihc.soebs.business.domain.approvalform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 任免审批表外部人员领域服务
 */
public class AppEdiFormOutsiderDomainService {

    private static final HRBaseServiceHelper OUTSIDER_HELPER = new HRBaseServiceHelper("soecs_appremperson");

    private final AppEdiFormDomainService appEdiFormDomainService = ServiceFactory.getService(AppEdiFormDomainService.class);

    /**
     * 按身份证号、姓名、手机号查询外部人员
     *
     * @return 外部人员id，未查询到为0
     */
    public long getOutsiderId(String idNumber, String name, String phone) {
        // All three values must match exactly for a record to be found.
        DynamicObject outsider = queryOne(new QFilter("idcard", "=", idNumber)
                .and(new QFilter("name", "=", name)).and(new QFilter("telephone", "=", phone)));
        return outsider == null ? 0L : outsider.getLong("id");
    }

    public DynamicObject queryOne(long outsiderId) {
        return OUTSIDER_HELPER.loadSingle(outsiderId);
    }

    public DynamicObject queryOneByIdNumber(String idNumber) {
        return queryOne(new QFilter("idcard", "=", idNumber));
    }

    /**
     * Matches phone and name together. The ID number is not used.
     */
    public DynamicObject queryOneByPhone(String phone, String name) {
        return queryOne(new QFilter("telephone", "=", phone).and(new QFilter("name", "=", name)));
    }

    /**
     * Single-record load for any filter. The public lookups differ only in the filter they pass.
     */
    private DynamicObject queryOne(QFilter filter) {
        return OUTSIDER_HELPER.loadDynamicObject(filter.toArray());
    }

    /**
     * 保存外部人员
     *
     * @return 外部人员id
     */
    public long saveOrUpdate(DynamicObject outsider) {
        // The save result is cast to Long and unboxed into the id.
        return (Long) OUTSIDER_HELPER.save(outsider);
    }

    public long getSexIdByName(String name) {
        return getBaseDataIdByName("hbp_sex", name);
    }

    public long getFolkIdByName(String name) {
        return getBaseDataIdByName("hbp_folk", name);
    }

    public long getDiplomaIdByName(String name) {
        return getBaseDataIdByName("hbp_diploma", name);
    }

    /**
     * 按名称查询基础资料
     *
     * @return 基础资料id，未查询到为0
     */
    private long getBaseDataIdByName(String entityName, String name) {
        // A helper is created per call for the named entity. The match is exact on name, and only
        // id is selected.
        DynamicObject baseData = new HRBaseServiceHelper(entityName).queryOne("id", new QFilter[]{new QFilter("name", "=", name)});
        return baseData == null ? 0L : baseData.getLong("id");
    }

    /**
     * 构建并保存外部人员的任免审批表数据
     *
     * @return 审批表数据
     */
    public DynamicObject buildOutsiderDyn(Person person, String phone, long adminOrgId, long outsiderId, long orgId) {
        // The Person's name becomes the form name. The form is saved before it is returned, so
        // callers receive a persisted record.
        DynamicObject form = appEdiFormDomainService.buildForm(person.getXingMing(), adminOrgId, orgId);
        form.set("outsider", outsiderId);
        form.set("phone", phone);
        appEdiFormDomainService.save(form);
        return form;
    }
}
