/*
 * Fills in the initial appointment records during the operation's transaction. Each record is
 * linked to an employee found by its number field, and the job is copied from its position. When
 * the unit type is "0", the company is filled from the chosen department. onPreparePropertys loads
 * every field of soebs_taketemposinfo_init so these reads find their values. onAddValidators
 * registers TaketemposinfoInitValidator for the same operation. Employees are fetched in one batch
 * call and matched to records through a map keyed by number.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.bakcadre.TaketemposinfoInitValidator;

public final class TaketemposinfoInitOp extends HRDataBaseOp{
    /**
     * 用于操作一些字段属性
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        //设置所有字段
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_taketemposinfo_init"));
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new TaketemposinfoInitValidator());
    }

    /**
     * 开始事务型操作服务插件。
     */
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        // Numbers of all entities are collected in order, duplicates included; an entity with no
        // number adds null.
        List<String> numbers = Arrays.stream(e.getDataEntities()).map(dataEntity -> {
            return dataEntity.getString("number");
        }).collect(Collectors.toList());

        //通过工号查询出人员信息
        DynamicObject[] empInfos = IEmployeeWrapperService.getInstance().getValidEmployeeByNumber(numbers, null);

        //键为工号，值为人员
        Map<String, DynamicObject> employeeByNums = Arrays.stream(empInfos).collect(
                Collectors.toMap(dynamicObject -> dynamicObject.getString("number"), Function.identity(),
                        (firstValue, secondValue) -> firstValue));

        for (DynamicObject dataEntity : e.getDataEntities()) {
            String number = dataEntity.getString("number");
            DynamicObject employee = employeeByNums.get(number);
            // A record whose number matches no employee keeps its employee and job as they were,
            // but still goes through the unit-type step below.
            if(employee != null){
                dataEntity.set("employee",employee);

                //根据岗位赋值职位
                Object positionObj = dataEntity.get("position");
                // instanceof also rejects null, so an empty position leaves job unchanged; job is
                // only copied when the position holds one.
                if(positionObj instanceof DynamicObject){
                    DynamicObject position = (DynamicObject)positionObj;
                    Object jobObj = position.get("job");
                    if(jobObj instanceof DynamicObject){
                        dataEntity.set("job",jobObj);
                    }
                }
            }

            //任命单位类型为0时，将任命单位的公司更新为所选部门的所属公司
            String ttpunittype = dataEntity.getString("ttpunittype");
            if("0".equals(ttpunittype)){
                DynamicObject ttpdep = dataEntity.getDynamicObject("ttpdep");
                // An empty department leaves ttpcomp as it was; records with any other unit type
                // never touch ttpcomp.
                if(!HRObjectUtils.isEmpty(ttpdep)){
                    dataEntity.set("ttpcomp",ttpdep.getDynamicObject("belongcompany"));
                }
            }
        }
    }

}
