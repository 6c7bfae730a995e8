/*
 * Validates and then saves hand-created new-file cadre to-do records. The validator collects every
 * record's employee id and asks CadreInfoHandCreateCadreTodo for all their cadre statuses in one
 * call. It rejects a record whose employee lacks an effective top cadre identity or already has an
 * effective serving cadre file. Inside the transaction, each record's employee, appremoverel,
 * manageorg and org values are packed into NewCreateFileTodoBO objects and sent to the same helper
 * to create the to-dos. Both calls are logged with their arguments and results.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoHandCreateCadreTodo;
import kd.sihc.soebs.common.constants.dto.request.HandCreateCadreTodoDTO;
import kd.sihc.soebs.common.constants.dto.request.NewCreateFileTodoBO;

/**
 * @Description: 新建档案待办保存 校验是否已建档过，保存时推代办服务
 */
public final class CadreTodoNewCreateFileOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(CadreTodoNewCreateFileOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        AbstractValidator abstractValidator = new AbstractValidator() {
            @Override
            public void validate() {
                List<Long> employeeIdList = Arrays.stream(getDataEntities())
                        .map(ExtendedDataEntity::getDataEntity)
                        .map(dy -> dy.getLong("employee.id"))
                        .collect(Collectors.toList());
                // One batch check covers every record; the results are matched back to records by
                // employee id in the loop below.
                List<HandCreateCadreTodoDTO> handCreateCadreTodoDTOS = CadreInfoHandCreateCadreTodo.checkHandCreateCadreTodoParam(employeeIdList);
                LOG.info("CadreTodoNewCreateFileOp.checkParam,param:{}, result:{}", employeeIdList , handCreateCadreTodoDTOS);
                for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    long employeeId = dataEntity.getLong("employee.id");
                    // A record with no matching DTO gets no error and passes; when several DTOs
                    // match, only the first is used.
                    handCreateCadreTodoDTOS.stream().
                            filter(dto -> employeeId == dto.getEmployeeId()).
                            findFirst().ifPresent(dto -> {
                        Boolean haveEmpcadreEffect = dto.isHaveEmpcadreEffect();
                        // A null flag counts as not effective, so the record is rejected; the
                        // return skips the second check, so each record gets at most one message.
                        if (haveEmpcadreEffect == null || !haveEmpcadreEffect) {
                            addErrorMessage(extendedDataEntity,
                                    ResManager.loadKDString("不存在生效中的最高干部身份。",
                                            "CadreTodoNewCreateFileOp_0", "sihc-soebs-opplugin"));
                            return;
                        }
                        Boolean haveCadreEffect = dto.isHaveCadreEffect();
                        // Here null counts as existing, so a record passes only when the flag is
                        // explicitly false. Example: haveEmpcadreEffect true with haveCadreEffect
                        // false passes, while true with null fails with the second message.
                        if (haveCadreEffect == null || haveCadreEffect) {
                            addErrorMessage(extendedDataEntity,
                                    ResManager.loadKDString("已存在生效中的在任干部档案。",
                                            "CadreTodoNewCreateFileOp_1", "sihc-soebs-opplugin"));
                        }
                    });
                }
            }
        };
        e.addValidator(abstractValidator);
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        List<NewCreateFileTodoBO> newCreateFileTodoBOList  = Arrays.stream(dynamicObjects).map(dy -> {
            NewCreateFileTodoBO createFileTodoBO = new NewCreateFileTodoBO();
            // The employee id is set separately from the employee object, which travels as a whole
            // DynamicObject.
            createFileTodoBO.setEmployeeId(dy.getLong("employee.id"));
            createFileTodoBO.setEmployeeDO(dy.getDynamicObject("employee"));
            createFileTodoBO.setAppRemRelDO(dy.getDynamicObject("appremoverel"));
            createFileTodoBO.setManageOrgDO(dy.getDynamicObject("manageorg"));
            createFileTodoBO.setOrgDO(dy.getDynamicObject("org"));
            return createFileTodoBO;
        }).collect(Collectors.toList());
        LOG.info("CadreTodoNewCreateFileOp.save param:{}", newCreateFileTodoBOList);
        // The returned DTOs are only written to the log and not used further here.
        List<HandCreateCadreTodoDTO> handCreateCadreTodoDTOS = CadreInfoHandCreateCadreTodo.creatHandCreateCadreTodo(newCreateFileTodoBOList);
        LOG.info("CadreTodoNewCreateFileOp.save result:{}", handCreateCadreTodoDTOS);
    }
}
