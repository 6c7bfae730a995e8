/*
 * Runs when research is started. It takes the admin orgs selected on the entry rows, collects the
 * plan's employees under those orgs, and reports every one that ResearcherDomainService returns as
 * already in research. getInWayMessage and getStatusName build the error text, and
 * ResearcherOnWayValidator reuses getInWayMessage.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 开始调研：所选行政组织下的计划人员不能正在其他调研中（调研中、待呈报、呈报中、待入池）
 */
public class ResearcherOnWayWhenPalnValidator extends AbstractValidator {

    @Override
    public void validate() {
        ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
        ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The plan is looked up with the value of the researchtask field. If no plan is found,
            // this data entity is skipped without an error.
            DynamicObject plan = researchPlanDomainService.queryResearchPlan(dataEntity.getLong("researchtask"));
            if (plan == null) {
                continue;
            }
            // A Set, so an org that is selected on more than one row is only looked up once.
            Set<Long> orgIds = dataEntity.getDynamicObjectCollection("entryentity").stream()
                    .map(row -> row.getLong("org.id")).collect(Collectors.toSet());
            Map<Long, List<DynamicObject>> orgEmployees = researchPlanDomainService.queryPlanEmployeesByOrg(plan);
            // Orgs with no entry in the plan's map are dropped by the nonNull filter. The ids are
            // collected into a List, so an employee found under two selected orgs is passed twice.
            List<Long> employeeIds = orgIds.stream().map(orgEmployees::get).filter(Objects::nonNull)
                    .flatMap(List::stream).map(employee -> employee.getLong("id")).collect(Collectors.toList());
            for (DynamicObject researcher : researcherDomainService.validateEmployeesInWay(employeeIds)) {
                this.addErrorMessage(extendedDataEntity, getInWayMessage(researcher));
            }
        }
    }

    /**
     * "某人：该人员正在（调研状态），请移除此人员后重试。"
     */
    static String getInWayMessage(DynamicObject researcher) {
        // Fills the two %s placeholders with the researcher's fullname and the display name of its
        // surverystatus. The result names the person first, then the status they are in.
        return String.format(ResManager.loadKDString("%s：该人员正在%s，请移除此人员后重试。", "ResearcherOnWayWhenPalnValidator_0",
                "sihc-soebs-opplugin", new Object[]{}), researcher.get("fullname"), getStatusName(researcher.getString("surverystatus")));
    }

    /**
     * Maps "A", "B" and "E" to their names. Any other code gets 待入池, including "D" from
     * ReportAppr2ResearcherStatusEnum.AUDITANDWAITCREATE. The status must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    private static String getStatusName(String surveryStatus) {
        switch (surveryStatus) {
            case "A":
                return ResManager.loadKDString("调研中", "ResearcherOnWayWhenPalnValidator_1", "sihc-soebs-opplugin", new Object[]{});
            case "B":
                return ResManager.loadKDString("待呈报", "ResearcherOnWayWhenPalnValidator_2", "sihc-soebs-opplugin", new Object[]{});
            case "E":
                return ResManager.loadKDString("呈报中", "ResearcherOnWayWhenPalnValidator_3", "sihc-soebs-opplugin", new Object[]{});
            default:
                return ResManager.loadKDString("待入池", "ResearcherOnWayWhenPalnValidator_4", "sihc-soebs-opplugin", new Object[]{});
        }
    }
}
