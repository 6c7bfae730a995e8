/*
 * Runs when a report approval bill is submitted. It fetches the researchers on the bill and asks
 * ResearcherDomainService which of their employees are already tied up in some research or report.
 * Each hit is reported with the message shared with ResearcherOnWayWhenPalnValidator. An
 * employee's researcher record that belongs to this same bill does not count against it.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 呈报单提交：呈报人员不能正在其他调研或呈报中
 */
public class ResearcherOnWayValidator extends AbstractValidator {

    @Override
    public void validate() {
        ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);
        ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject[] researchers = reportApprDomainService.getResearcherByReportApprBill(extendedDataEntity.getDataEntity());
            // These are primary keys of the bill's own researcher records. They are kept as Object
            // because getPkValue returns Object, and the membership test below depends on the two
            // pk values being equal.
            Set<Object> billResearcherIds = Arrays.stream(researchers).map(DynamicObject::getPkValue).collect(Collectors.toSet());
            List<Long> employeeIds = Arrays.stream(researchers).map(researcher -> researcher.getLong("employee.id")).collect(Collectors.toList());
            // Researcher records belonging to this bill are filtered out, so a bill already marked
            // as being reported does not block its own resubmission. Only records from other work
            // raise an error. A bill with no researchers sends an empty id list.
            Arrays.stream(researcherDomainService.validateEmployeesInWay(employeeIds))
                    .filter(researcher -> !billResearcherIds.contains(researcher.getPkValue()))
                    .forEach(researcher -> this.addErrorMessage(extendedDataEntity, ResearcherOnWayWhenPalnValidator.getInWayMessage(researcher)));
        }
    }
}
