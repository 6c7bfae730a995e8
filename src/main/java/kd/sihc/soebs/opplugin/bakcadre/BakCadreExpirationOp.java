/*
 * Moves the expiry date of each selected backup cadre file by a signed number of months from the
 * "period" option, with an optional multilingual reason from "reason". Each file that has an
 * expiry date gets the new date, an expiry status, the reason and modifier fields, plus an
 * adjustment note kept in a map keyed by file id. The reminder date is then reset from
 * configuration, and a non-current history version is cloned for every selected file. Finally,
 * adjustment records are saved from the notes map.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.BakConfigDomainService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 后备库延迟到期弹窗，通过操作加减月份
 */
public final class BakCadreExpirationOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // All file fields are loaded because every entity is later cloned into a history version.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadrefile"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        OperateOption option = this.getOption();

        String reason = option.getVariableValue("reason");
        // 多语言原因
        JSONObject reasonObj = JSONObject.parseObject(reason);
        // An empty reason object is treated like no reason, so delayreason is cleared and the note
        // text stays empty.
        if (CollectionUtils.isEmpty(reasonObj)) {
            reasonObj = null;
        }
        String periodStr = option.getVariableValue("period");

        // May be negative: with period -3 the date moves three months earlier; a non-numeric value
        // throws and stops the operation.
        int period = Integer.parseInt(periodStr);
        Date now = new Date();
        long currUserId = RequestContext.get().getCurrUserId();

        Map<Long, String> remarkMap = Maps.newHashMapWithExpectedSize(e.getDataEntities().length);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            Date oldDate = dataEntity.getDate("expdate");
            // a:将每个实体的到期时间信息用延迟月份加减之后得到新时间，并赋值到实体上
            if (oldDate == null) {
                // Such files keep their fields unchanged and get no note, but they are still
                // cloned into a version below.
                continue;
            }
            Date newDate = HRDateTimeUtils.addMonth(oldDate, period);
            dataEntity.set("expdate", newDate);
            // "1" when the shifted date has already passed, otherwise "2".
            String expStatus = HRDateTimeUtils.isBeforeNow(newDate) ? "1" : "2";
            dataEntity.set("expstatus", expStatus);
            // b:把这里获取到的原因塞入实体
            dataEntity.set("delayreason", reasonObj);
            // c:修改人/修改时间
            dataEntity.set("modifier", currUserId);
            dataEntity.set("modifytime", now);

            // d:生成"备注"字段内容，保存调整记录
            String noteRemark = "";
            if (reasonObj != null) {
                // The note uses only the reason text for the current user's language.
                noteRemark = reasonObj.getString(String.valueOf(RequestContext.get().getLang()));
            }
            String remark = ServiceFactory.getService(BakCadreApplicationService.class).combinedBakRecordNote(oldDate, newDate, noteRemark);
            // Keyed by file id, so a later record save can find the note; files skipped above have
            // no entry.
            remarkMap.put(dataEntity.getLong("id"), remark);
        }

        // d:根据配置设置'提醒日期'字段（如果配置了）
        BakConfigDomainService.getInstance().updateExpTipDateByConfig(e.getDataEntities());

        // e: 更新的数据生成版本
        DynamicObject[] newBakCadres = new DynamicObject[e.getDataEntities().length];
        // Keeps newBakCadres parallel to the entity array.
        int index = 0;
        for (DynamicObject dynamicObject : e.getDataEntities()) {
            DynamicObject newversionBakCadre = RemoveBakCadreFileService.cloneDataForHisModel(dynamicObject);
            // The clones are marked as not current, so the edited entities remain the current
            // version.
            newversionBakCadre.set("iscurrentversion", "false");
            RemoveBakCadreFileService.setSystemProperties(newversionBakCadre);
            newBakCadres[index] = newversionBakCadre;
            index++;
        }

        RemoveBakCadreFileService.createDataVersions(newBakCadres);

        // Records are written under a not-supported transaction scope, so they are saved outside
        // the operation's own transaction.
        try (TXHandle txHandle = TX.notSupported()) {
            for (DynamicObject dynamicObject : e.getDataEntities()) {
                String remark = remarkMap.get(dynamicObject.getLong("id"));
                // Files skipped above for having no expiry date get no adjustment record.
                if (remark == null) {
                    continue;
                }
                // f：记录调整记录
                BakCadreRecordService.saveBakCadreRecord(dynamicObject.getLong(PropUtils.getIdDot("employee")),
                    dynamicObject.getLong("id"), "2", remark, now);
            }
        }
    }

}
