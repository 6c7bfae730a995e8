/*
 * Checks employees for, and creates, manual new-cadre-file to-do rows.
 * checkHandCreateCadreTodoParam asks two sources for each employee and reports both flags. The
 * first source is the valid cadre records from IEmpCadreWrapperService, and the second is the
 * current active cadre files from CadreFileDomainServiceImpl. creatHandCreateCadreTodo runs that
 * check first and saves a to-do only where the first flag is set and the second is not.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.HandCreateCadreTodoDTO;
import kd.sihc.soebs.common.constants.dto.request.NewCreateFileTodoBO;

/**
 * 手工新建干部档案待办
 */
public final class CadreInfoHandCreateCadreTodo {

    private CadreInfoHandCreateCadreTodo() {
    }

    /**
     * 校验人员是否存在生效中的最高干部身份、是否已有生效中的在任干部档案
     *
     * @param employeeIds 员工id
     * @return 每个员工的校验结果
     */
    public static List<HandCreateCadreTodoDTO> checkHandCreateCadreTodoParam(List<Long> employeeIds) {
        // Both lookups run once for the whole list and are reduced to id sets, so each employee
        // costs only two set lookups.
        Set<Long> empCadreEmployeeIds = Arrays.stream(IEmpCadreWrapperService.getInstance().batchQueryValidEmpCadreByEmpIds(employeeIds))
                .map(empCadre -> empCadre.getLong("employee.id")).collect(Collectors.toSet());
        Set<Long> cadreFileEmployeeIds = Arrays.stream(ServiceFactory.getService(CadreFileDomainServiceImpl.class).queryCurrentCadreFiles(
                new QFilter("employee.id", "in", employeeIds), new QFilter("businessstatus", "=", "1"), new QFilter("cadrestatus", "=", "1")))
                .map(cadreFile -> cadreFile.getLong("employee.id")).collect(Collectors.toSet());
        // Results follow input order with repeats dropped, so a list holding an id twice yields
        // one result for it.
        return employeeIds.stream().distinct().map(employeeId -> new HandCreateCadreTodoDTO(employeeId,
                empCadreEmployeeIds.contains(employeeId), cadreFileEmployeeIds.contains(employeeId))).collect(Collectors.toList());
    }

    /**
     * 为存在生效中的最高干部身份且无在任干部档案的人员创建新建档案待办
     *
     * @param newCreateFileTodoBOList 待办参数
     * @return 每个员工的校验结果
     */
    public static List<HandCreateCadreTodoDTO> creatHandCreateCadreTodo(List<NewCreateFileTodoBO> newCreateFileTodoBOList) {
        List<HandCreateCadreTodoDTO> checkResults = checkHandCreateCadreTodoParam(newCreateFileTodoBOList.stream()
                .map(NewCreateFileTodoBO::getEmployeeId).collect(Collectors.toList()));
        // Example: employee A has a valid cadre record and no active file, so A is allowed.
        // Employee B already has an active file, so B is left out.
        Set<Long> allowedEmployeeIds = checkResults.stream().filter(dto -> dto.isHaveEmpcadreEffect() && !dto.isHaveCadreEffect())
                .map(HandCreateCadreTodoDTO::getEmployeeId).collect(Collectors.toSet());
        HRBaseServiceHelper todoHelper = new HRBaseServiceHelper("soebs_cadretodolist");
        Date now = new Date();
        // The filter works per parameter object, so two parameters for the same allowed employee
        // make two to-dos.
        DynamicObject[] todos = newCreateFileTodoBOList.stream().filter(bo -> allowedEmployeeIds.contains(bo.getEmployeeId())).map(bo -> {
            DynamicObject todo = todoHelper.generateEmptyDynamicObject();
            todo.set("employee", bo.getEmployeeDO());
            todo.set("appremoverel", bo.getAppRemRelDO());
            todo.set("manageorg", bo.getManageOrgDO());
            todo.set("org", bo.getOrgDO());
            // 操作状态：待处理
            todo.set("operatestatus", "1");
            todo.set("createtime", now);
            return todo;
        }).toArray(DynamicObject[]::new);
        todoHelper.save(todos);
        // All check results come back, including refused ones, so the caller can tell why a to-do
        // was not made.
        return checkResults;
    }
}
