/*
 * When a to-do's appointment or removal succeeds, takes the matching people out of the backup pool
 * before the operation transaction. Exit type, situation, reason, exit date and removal bill id
 * come from option variables. The current, active backup files of the same global persons are then
 * queried. The exit date decides the path: files are removed at once when the date has passed,
 * otherwise scheduled for that date against the bill.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * 功能描述：待办任免成功操作
 */
public final class BakCadreTodoRemoveOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(RemoveBakCadreOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadretodolist"));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        super.beforeExecuteOperationTransaction(beforeOperationArgs);

        List<ExtendedDataEntity> extendedDataEntities = beforeOperationArgs.getValidExtDataEntities();

        //获取任免情况
        String appsituation = this.getOption().getVariableValue("appsituation");
        //获取原因
        String reason = this.getOption().getVariableValue("reason");
        //获取退出类型id
        String exitTypeId = this.getOption().getVariableValue("exitTypeId");
        // An otherwise empty exit type object carrying only the id, so services receive a
        // reference without the record being loaded.
        DynamicObject exitType = HRBaseServiceHelper.create("soecs_bcexittype").generateEmptyDynamicObject();
        exitType.set("id", exitTypeId);
        //任免日期
        String bakexitdateStr = this.getOption().getVariableValue("bakexitdate");
        //任免单号
        Long removebakappid = Long.parseLong(this.getOption().getVariableValue("removebakappid"));

        // The exit date must match this exact pattern; on a parse failure the error is logged and
        // the operation is aborted with a business exception.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(bakexitdateStr);
        } catch (ParseException e) {
            logger.error("beforeExecuteOperationTransaction getDate", e);
            throw new KDBizException(ResManager.loadKDString("“后备干部退出日期”格式异常，请检查。", "BakCadreTodoRemoveOp_0", "sihc-soebs-opplugin"));
        }

        // Matching is by global person rather than employee, and only current-version files with
        // businessstatus "1" qualify; with no match, an empty id list is passed on.
        DynamicObject[] bakCadreFileDOArr = HRBaseServiceHelper.create("soebs_bakcadrefile").query(new QFilter[]{
                new QFilter("employee.globalperson.id", "in", extendedDataEntities.stream().map(exd ->
                        exd.getDataEntity().getLong("employee.globalperson.id")).collect(Collectors.toList())),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("businessstatus", "=", "1")
        });
        //根据当前实结日期和现在时间比较来决定是当前实结还是未来实结任免
        if (date.before(new Date())) {
            // The exit date is strictly earlier than now, so the files are removed immediately,
            // with the reason.
            BakCadreFileService.removeBakCadre(Arrays.stream(bakCadreFileDOArr).map(dy ->
                    dy.getLong("id")).collect(Collectors.toList()), exitType, appsituation, reason);
        } else {
            // A date equal to or later than now takes the future path, which gets the date and
            // bill id but no reason.
            RemoveBakCadreFileService.futureDateHandle(Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), date, removebakappid, exitType, appsituation);
        }
    }
}
