/*
 * Saves a backup cadre period edited on a page and, after the transaction, recalculates the owning
 * file's expiry date if the period's training targets changed. beginOperationTransaction loads the
 * stored period by the "id" variable and the file by "bakFileId", merges the page data into the
 * stored period, and compares training target ids before and after. The result is written to the
 * operation option as "updateTraininfo" = "1" or "0", which is the only state shared with
 * afterExecuteOperationTransaction. That hook re-reads the file, recomputes and saves it, and
 * writes an adjustment record of type "2" when the expiry day moved.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.BakConfigDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 添加后，更新后备干部基本信息到后备库
 */
public final class AddBakPeroidOp extends HRDataBaseOp {

    /**
     * One instance per plugin object, used both to recompute the file and to supply the reason
     * text for the record note.
     */
    BakConfigDomainService bakConfigDomainService = ServiceFactory.getService(BakConfigDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        OperateOption option = this.getOption();
        String dataEntityStr = option.getVariableValue("id", null);
        // The "id" variable is required; with no value, parseLong throws and the operation fails.
        long id = Long.parseLong(dataEntityStr);

        DynamicObject dynObj = event.getDataEntities()[0];
        DynamicObject currentPeroid = new HRBaseServiceHelper("soecs_bakcadreperiod")
            .loadDynamicObject(new QFilter("id", "=", id).toArray());

        // 获取后备库档案及数据库中子表的培训对象
        String bakFileId = option.getVariableValue("bakFileId");
        DynamicObject bakFileDyn = new HRBaseServiceHelper("soebs_bakcadrefile").loadSingle(bakFileId);

        // Ids are sorted so that order alone never counts as a change: [b, a] and [a, b] both join
        // to "a,b".
        List<String> oldTraintargetIds = currentPeroid.getDynamicObjectCollection("traininfo").stream()
            .map(obj -> obj.getString("traintarget.id")).sorted().collect(Collectors.toList());

        // 再判断页面更新的子表和数据库中的子表培训对象是否存在变更、并打上标识。
        DynamicObject peroid = BakCadrePeroidService.transfromDfModel2ModelWithCurrentPeroid(bakFileDyn, dynObj, currentPeroid);

        List<String> newTraintargetIds = peroid.getDynamicObjectCollection("traininfo").stream()
            .map(obj -> obj.getString("traintarget.id")).sorted().collect(Collectors.toList());

        // Compares the comma-joined lists, so adding, removing or replacing any target sets the
        // flag to "1".
        if (!HRStringUtils.equals(String.join(",", oldTraintargetIds), String.join(",", newTraintargetIds))) {
            this.getOption().setVariableValue("updateTraininfo", "1");
        } else {
            this.getOption().setVariableValue("updateTraininfo", "0");
        }
        // The period is saved even when only non-training fields changed; the flag only decides
        // the follow-up work.
        BakCadrePeroidService.updateBakCadrePeroid(peroid);

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        // 如果打过标识再更新培训到期时间
        if ("1".equals(option.getVariableValue("updateTraininfo"))) {
            // Reloaded here rather than reusing the entity from the transaction, so the
            // recalculation starts from the stored file.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
            String bakFileId = option.getVariableValue("bakFileId");
            DynamicObject bakFileDyn = serviceHelper.loadSingle(bakFileId);
            // Captured before the recalculation, which updates bakFileDyn in place; the new value
            // is read back afterwards for comparison.
            Date oldDate = bakFileDyn.getDate("expdate");
            // 重新计算基础信息的效期到期时间
            this.bakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile(bakFileDyn);
            serviceHelper.updateOne(bakFileDyn);
            Date newDate = bakFileDyn.getDate("expdate");
            boolean sameExpDate = checkDateEquals(oldDate, newDate);

            if (!sameExpDate) {
                String reason = ServiceFactory.getService(BakCadreApplicationService.class).combinedBakRecordNote(oldDate,
                    bakFileDyn.getDate("expdate"), this.bakConfigDomainService.getReason());
                // Record fields: employee id, file id, record type "2", the combined old/new date
                // note, and the current time.
                BakCadreRecordService.saveBakCadreRecord(bakFileDyn.getLong(PropUtils.getIdDot("employee")), bakFileDyn.getLong("id"), "2", reason, new Date());
            }
        }
    }

    /**
     * Two nulls count as equal and a single null as different; otherwise only the calendar day is
     * compared, so two times on the same day match.
     */
    private boolean checkDateEquals(Date oldDate, Date newDate) {
        // 判空处理
        if (Objects.isNull(oldDate) || Objects.isNull(newDate)) {
            return Objects.isNull(oldDate) && Objects.isNull(newDate);
        }

        return HRDateTimeUtils.dayEquals(oldDate, newDate);
    }
}
