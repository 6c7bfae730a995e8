/*
 * Checks the urgent action on research plans. Plan details and a per-plan flag for running tasks
 * are loaded in two batch calls before the loop. Each selected plan must have filestatus "1" (in
 * research) and a running task, and at least five minutes must have passed since it was last
 * urged. A selected plan with no loaded detail row gets no message.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;

/**
 * 调研任务单-加急按钮-操作校验器
 */
public class BakResearchPlanListUrgentValidator extends AbstractValidator {

    @Override
    public void validate() {
        final ExtendedDataEntity[] entities = this.getDataEntities();
        // Holds the selected ids in selection order and feeds both batch queries.
        final List<Long> planIds = Arrays.stream(entities).map(e -> e.getDataEntity().getLong("id"))
                .collect(Collectors.toList());

        final ResearchPlanDomainService service = new ResearchPlanDomainService();
        final DynamicObject[] objects = service.queryResearchPlanDetail(planIds);
        final Map<Long, Boolean> existInWayTaskByPlanIds = new ResearchTaskQueryService()
                .isExistInWayTaskByPlanIds(planIds);

        for (ExtendedDataEntity entity : entities) {
            final long id = entity.getDataEntity().getLong("id");
            // Does a linear search of the loaded details for each entity.
            Optional<DynamicObject> first = Arrays.stream(objects).filter(object -> object.getLong("id") == id)
                    .findFirst();
            if (first.isPresent()) {
                // The checks run in order and the first failure is the only message; later checks
                // run only when the earlier ones pass.
                if (!"1".equals(first.get().getString("filestatus"))) {
                    this.addErrorMessage(entity,
                            ResManager.loadKDString("仅支持对调研任务状态为“调研中”的数据进行操作。",
                                    "BakResearchPlanListPlugin_6", "sihc-soebs-opplugin", new Object[0]));
                } else if (!existInWayTaskByPlanIds.get(id)) {
                    this.addErrorMessage(entity,
                            ResManager.loadKDString("仅对调研任务状态为调研中或待呈报或呈报中的数据允许操作。",
                                    "BakResearchPlanListPlugin_7", "sihc-soebs-opplugin", new Object[0]));
                } else {
                    final Date urgentTime = first.get().getDate("urgenttime");
                    // A null urgent time means the plan has never been urged, so no wait applies.
                    if (null != urgentTime) {
                        // Integer division truncates to whole minutes. At 4 min 59 s the
                        // difference is 4 and the request is rejected; at 5 min 0 s it is 5 and
                        // the request is allowed.
                        long timeDiffInMinutes = (new Date().getTime() - urgentTime.getTime()) / (60 * 1000);
                        if (timeDiffInMinutes < 5) {
                            this.addErrorMessage(entity,
                                    ResManager.loadKDString("操作太频繁，请五分钟后再试。",
                                            "BakResearchPlanListPlugin_5", "sihc-soebs-opplugin", new Object[0]));
                        }
                    }
                }
            }
        }
    }
}
