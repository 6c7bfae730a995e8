/*
 * Carries out the leave-office step for selected cadre to-do records. After the shared to-do
 * validator runs, it finds the current-version cadre file of each record's global person and pairs
 * each file with leave details passed in the operation options. It then hands files and details to
 * the cadre file application service inside the operation transaction. Every field of
 * soebs_cadretodolist is loaded, so the employee's global person id is available when the
 * transaction begins.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description: 待办事项列表执行反馈离任op
 */
public final class CadreTodoListQuitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_cadretodolist"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new CadreTodoListCommonValidator());
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        OperateOption option = getOption();
        // Records that share a global person put the same id into the list twice, which the in
        // filter below tolerates.
        List<Long> globalPersonIdList = Arrays.stream(e.getDataEntities()).map(dy -> dy.getLong("employee.globalperson.id")).collect(Collectors.toList());
        // The iscurrentversion = 1 filter keeps only the current version of each file, so earlier
        // versions are not passed to quitCadreFile.
        final DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", globalPersonIdList),
                        new QFilter("iscurrentversion", "=","1")});
        // When two files share an id, the first one's map is kept, which avoids the
        // IllegalStateException that toMap throws on duplicate keys.
        Map<Long, Map<String, Object>> quitInfoMap = Arrays.stream(cadreFileDOArr).
                collect(Collectors.toMap(cadreFileDO -> cadreFileDO.getLong("id"), cadreFileDO->{
                           Map<String,Object> map= Maps.newHashMapWithExpectedSize(3);
                            // Options are keyed by the global person id as a string, with a JSON
                            // object as the value; a file whose person has no such option still
                            // gets an entry, holding an empty map.
                            if (option.containsVariable(cadreFileDO.getString("employee.globalperson.id"))) {
                                String val= option.getVariableValue(cadreFileDO.getString("employee.globalperson.id"));
                                JSONObject jsonObject = JSONObject.parseObject(val);
                                map.putAll(jsonObject);
                            }

                            return map;
                                }, (v1, v2) -> v1));

        ServiceFactory.getService(CadreFileApplicationService.class).quitCadreFile(cadreFileDOArr,quitInfoMap);
    }
}
