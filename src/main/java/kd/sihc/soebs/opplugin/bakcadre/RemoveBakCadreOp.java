/*
 * Removes bak cadres either at once or as a future exit, depending on the exit date passed in.
 * Before the transaction it collects the ids of the valid entities and reads the operation
 * variables appsituation, reason, exittype (a Base64-serialized DynamicObject), bakexitdate and
 * removebakappid. An exit date earlier than now sends the ids to
 * BakCadreFileService.removeBakCadre. Otherwise the ids go to
 * RemoveBakCadreFileService.futureDateHandle together with the date and removebakappid.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

public final class RemoveBakCadreOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(RemoveBakCadreOp.class);


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {

        super.beforeExecuteOperationTransaction(beforeOperationArgs);
        // Only entities that passed validation are used, so rejected rows are neither removed nor
        // scheduled.
        List<ExtendedDataEntity> extendedDataEntities=beforeOperationArgs.getValidExtDataEntities();


        List<Long> ids = new ArrayList<>(extendedDataEntities.size());
        extendedDataEntities.forEach(extendedDataEntity -> ids.add(extendedDataEntity.getDataEntity().getLong("id")));
        String appsituation=getOption().getVariableValue("appsituation");
        String reason=getOption().getVariableValue("reason");
        DynamicObject exitType=(DynamicObject) SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("exittype"));
        String bakexitdateStr=getOption().getVariableValue("bakexitdate");
        // removebakappid must be present and numeric; otherwise Long.parseLong throws
        // NumberFormatException before any removal takes place.
        Long removebakappid = Long.parseLong(getOption().getVariableValue("removebakappid"));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //解析免除日期
        Date date;
        try {
            // The text must match yyyy-MM-dd HH:mm:ss; a value without the time part fails here
            // and ends in the business exception below.
            date = formatter.parse(bakexitdateStr);
        } catch (ParseException e) {
            // An unreadable exit date stops the operation instead of removing the cadres now.
            logger.error("beforeExecuteOperationTransaction getDate",e);
            throw new KDBizException(ResManager.loadKDString("“后备干部退出日期”格式异常，请检查。", "RemoveBakCadreOp_0", "sihc-soebs-opplugin"));
        }
        //免除日期早于当前日期
        if (date.before(new Date())){
            //删除
            BakCadreFileService.removeBakCadre(ids,exitType,appsituation,reason);
        } else {
            // An exit date equal to or later than the current time, such as one set for tomorrow,
            // is handed over with the date and removebakappid instead of being removed now.
            RemoveBakCadreFileService.futureDateHandle(ids,date,removebakappid,exitType,appsituation);
        }
    }
}
