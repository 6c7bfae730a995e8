/*
 * Runs after an imported outsider's appointment data is saved. It reads a Person parsed from the
 * personStr option, finds or creates the matching outsider record in soecs_appremperson, and
 * copies the person's details onto it. It then passes the outsider id, with the saved entity's
 * phone, admin org and org, to buildOutsiderDyn. Nothing happens when the batch is empty or
 * personStr is missing or empty. The id-number and phone searches run only when the combined
 * lookup returns 0.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormOutsiderDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * 导入外部人员任免信息之外部人员保存 后置服务方法
 */
public final class ImportOuterAppEdiSaveOp extends HRDataBaseOp {
    /**
     * The service and helper are static, so every instance of this operation shares them.
     */
    private static final AppEdiFormOutsiderDomainService APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormOutsiderDomainService.class);
    private static final HRBaseServiceHelper OUTSIDER_HELPER = new HRBaseServiceHelper("soecs_appremperson");
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        if(dynamicObjects.length==0){
            return;
        }
        // Only element 0 is read; any further entities in the same batch are not processed.
        DynamicObject dynamicObject = dynamicObjects[0];
        Person person = getPerson();
        if(person!=null){
            //身份证
            String idNumber = dynamicObject.getString("idnumber");
            String name = dynamicObject.getString("name");
            String phone = dynamicObject.getString("phone");
            //查询外部人员，0表示未查询到
            long outsiderId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getOutsiderId(idNumber, name, phone);
            if(outsiderId==0L){
                //根据身份证查询外部人员
                DynamicObject outsiderDyn = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.queryOneByIdNumber(idNumber);
                // The phone search also takes the name, and it is skipped when the phone is empty.
                if(outsiderDyn==null&& HRStringUtils.isNotEmpty(phone)){
                    //根据手机号查询
                    outsiderDyn=APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.queryOneByPhone(phone,name);
                }
                // When neither search finds a record, a blank outsider object is generated and
                // filled below, and its key comes from saveOrUpdate.
                if(outsiderDyn==null){
                    outsiderDyn=OUTSIDER_HELPER.generateEmptyDynamicObject();
                }
                //更新信息
                updateOutsiderDyn(person, idNumber, phone, outsiderDyn);
                //外部人员主键
                outsiderId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.saveOrUpdate(outsiderDyn);
            }else{
                //更新人员信息
                DynamicObject outsiderDy = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.queryOne(outsiderId);
                // This branch keeps the id found by getOutsiderId and writes with updateOne, while
                // the other branch takes its id from saveOrUpdate.
                updateOutsiderDyn(person, idNumber, phone, outsiderDy);
                //update
                OUTSIDER_HELPER.updateOne(outsiderDy);
            }
            // Runs for both found and new outsiders, linking the Person to that outsider id along
            // with the entity's admin org and org ids.
            APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.buildOutsiderDyn(person,dynamicObject.getString("phone"),dynamicObject.getLong("adminorg.id"),outsiderId,dynamicObject.getLong("org.id"));
        }


    }

    /**
     * Overwrites name, telephone, gender, nation, highest education and id card on every call,
     * setting null where the Person has no value. Birth year and age change only when a birth
     * string is present. The name comes from the Person, not from the saved entity.
     */
    private void updateOutsiderDyn(Person person, String idNumber, String phone, DynamicObject outsiderDyn) {
        outsiderDyn.set("name", person.getXingMing());
        outsiderDyn.set("telephone", phone);
        if (HRStringUtils.isNotEmpty(person.getXingBie())) {
            // A lookup result of 0 means no match and is stored as null instead of an id; nation
            // and education follow the same rule.
            long sexId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getSexIdByName(person.getXingBie());
            outsiderDyn.set("gender", sexId==0L? null :sexId);
        } else {
            outsiderDyn.set("gender", null);
        }
        // An empty birth string leaves birthyear and age as they already were on the outsider
        // record.
        if(!ObjectUtils.isEmpty(person.getChuShengNianYue())){
            Date birthDate = null;
            // The length picks the pattern: 6 characters parse as yyyyMM and 8 as yyyyMMdd, while
            // any other length clears birthyear and leads to an age of 0.
            if(person.getChuShengNianYue().length()==6){
                birthDate = DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMM");
                outsiderDyn.set("birthyear", birthDate);
            }else if(person.getChuShengNianYue().length()==8){
                birthDate = DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMMdd");
                outsiderDyn.set("birthyear", birthDate);
            }else{
                outsiderDyn.set("birthyear", null);
            }

            if(birthDate!=null){
                int nowYear = HRDateTimeUtils.getYear(new Date());
                int birthYear = HRDateTimeUtils.getYear(birthDate);
                // Age in whole years: one year less while this year's birthday is still to come.
                int age = nowYear-birthYear;
                // Example: born in month 5 of year Y and checked in month 3 of year Y+34, age
                // starts at 34. Adding 408 months gives month 5 of Y+34, which is still after now,
                // so age becomes 33.
                if (HRDateTimeUtils.addMonth(birthDate, age * 12).after(new Date())) {
                    age--;
                }
                outsiderDyn.set("age", age);
            }else{
                // Age 0 stands for an unusable birth string or a parse that returned null.
                outsiderDyn.set("age", 0);
            }
        }
        if (HRStringUtils.isNotEmpty(person.getMinZu())) {
            long folkId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getFolkIdByName(person.getMinZu());
            outsiderDyn.set("nation", folkId==0L? null :folkId);
        } else {
            outsiderDyn.set("nation", null);
        }
        // Full-time education takes precedence; the on-the-job value is used only when the
        // full-time one is empty.
        String xueLi = person.getQuanRiZhiJiaoYu_XueLi();
        if(HRStringUtils.isEmpty(xueLi)){
            xueLi =person.getZaiZhiJiaoYu_XueLi() ;
        }
        if(HRStringUtils.isEmpty(xueLi)){
            outsiderDyn.set("higedu", null);
        }else{
           long diplomaId = APP_EDI_FORM_OUTSIDER_DOMAIN_SERVICE.getDiplomaIdByName(xueLi);
            outsiderDyn.set("higedu", diplomaId==0L? null :diplomaId);
        }
        // idcard takes the id number read from the saved entity, not a value from the Person.
        outsiderDyn.set("idcard", idNumber);
    }

    /**
     * Returns null when the personStr option is absent or empty, which makes
     * beginOperationTransaction skip all outsider work; otherwise the JSON is bound to Person.
     */
    private Person getPerson(){
        OperateOption option = getOption();
        String personStr =option.getVariableValue("personStr","");
        if(HRStringUtils.isEmpty(personStr)){
            return null;
        }
        return JSON.parseObject(personStr,Person.class);
    }
}
