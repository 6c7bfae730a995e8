/*
 * Checks Word file templates before the operation continues. For each entity it first looks for
 * another stored template that clashes with this one's scenario or bound template. Then, only when
 * the record has attachments, it looks for attachment variables flagged as unmatched. Both checks
 * only add error messages and neither returns early, so one entity can collect both errors and
 * every entity is checked.
 */
package kd.sihc.soebs.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTmpRepository;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 * 苍穹校验器：Word文件模板的校验器
 */
public class WordFileTemplateValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            // 校验业务场景是否存在（同一业务场景和绑定业务单据只能维护一条模板数据）
            existValidate(extendedDataEntity);
            // 若存在附件的话，判断附件变量中是否有无法匹配的附件
            if (extendedDataEntity.getDataEntity().getInt("attachmentcount") != 0) {
                matchValidate(extendedDataEntity);
            }
        }
    }

    /**
     * Streams the variable-mapping entry rows and stops at the first flagged row. An empty entry
     * yields false, so it adds no error.
     */
    private void matchValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("varmap_entryentity");
        // 判断附件变量分录有无无法匹配的变量
        boolean existNoMatchRow = entry.stream().anyMatch(entryRow -> {
            String noMatch = entryRow.getString("nomatch");
            // A row whose nomatch is "1" counts as unmatched. One such row fails the whole
            // template.
            return "1".equals(noMatch);
        });
        // 若有无法匹配的，添加错误信息
        if (existNoMatchRow) {
            this.addErrorMessage(extendedDataEntity,
                    ResManager.loadKDString("存在无法匹配的附件变量，请调整附件。",
                            "WordFileTemplateValidator_0",
                            "sihc-soebs-opplugin", new Object[0]));
        }
    }

    /**
     * Builds a uniqueness filter whose field depends on the scenario. It excludes the record's own
     * id when the record is already stored, then asks the repository whether any matching template
     * exists.
     */
    private void existValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String bizScenario = dataEntity.getString("bizscenario");
        BizScenarioEnum bizScenarioEnum = BizScenarioEnum.valueByKey(bizScenario);
        // These three scenarios skip the uniqueness check entirely, so any number of templates may
        // exist for them.
        boolean bizScenarioCheck = BizScenarioEnum.CADRE_RESUME_99 == bizScenarioEnum
                || BizScenarioEnum.APPOINTMENT_APPROVAL == bizScenarioEnum
                || BizScenarioEnum.STD_EVAL == bizScenarioEnum;
        if (bizScenarioCheck) {
            return;
        }
        // 根据业务场景和绑定业务单据查询是否存在同种模板
        QFilter templateFilter = new QFilter("bizscenario", "=", bizScenario);

        // The scenario filter is replaced, not combined. For these two scenarios uniqueness is by
        // the bound business template id alone.
        if (bizScenarioEnum == BizScenarioEnum.PUBLIC_NOTICE || bizScenarioEnum == BizScenarioEnum.ISSUE_DOCUMENT) {
            templateFilter = new QFilter("biztemplate.id", "=", dataEntity.get("biztemplate.id"));
        }
        // Likewise, these scenarios are keyed by the bound print template id in place of the
        // scenario.
        if (bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD || bizScenarioEnum == BizScenarioEnum.STD_FORM) {
            templateFilter = new QFilter("bosprinttemplate.id", "=", dataEntity.get("bosprinttemplate.id"));
        }
        // A record being edited already has a stored row. Without excluding its own id, re-saving
        // it would find itself and fail. A new record has no stored row, so nothing is excluded.
        boolean fromDatabase = dataEntity.getDataEntityState().getFromDatabase();
        if (fromDatabase) {
            templateFilter.and(new QFilter("id", "!=", dataEntity.getLong("id")));
        }
        boolean exist = WordFileTmpRepository.getInstance().queryExist(templateFilter);
        if (exist) {
            this.addErrorMessage(extendedDataEntity,
                    ResManager.loadKDString("“关联业务模板”已存在。",
                            "WordFileTemplateValidator_1",
                            "sihc-soebs-opplugin", new Object[0]));
        }
    }
}
