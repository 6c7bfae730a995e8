/*
 * For each entity, scans the rows of its organization entry and stops at the first row whose
 * recipient list has more than 10 entries, adding one error per entity.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 校验每个行政组织的通知接收人员数量
 */
public class RecipientQuantityValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity e : dataEntities) {
            DynamicObject dataEntity = e.getDataEntity();
            DynamicObjectCollection orgEntry = dataEntity.getDynamicObjectCollection("entryentity");
            // anyMatch stops at the first row over the limit, so several such rows still give only
            // one error for the entity.
            boolean overLimit = orgEntry.stream().anyMatch((dynamicObject) -> {
                List<Long> userIds = dynamicObject.getDynamicObjectCollection("recipients").stream().map((dynObj) -> {
                    return dynObj.getDynamicObject("fbasedataid").getLong("id");
                }).collect(Collectors.toList());
                // The size counts recipient rows, duplicates included: 11 recipients fail and 10
                // pass.
                return userIds.size()>10 ;
            });
            if(overLimit){
                this.addErrorMessage(e,ResManager.loadKDString("每个行政组织通知接收人员上限为10人，请调整。",
                        "RecipientQuantityValidator_0",
                        "sihc-soebs-formplugin",
                        new Object[]{}));
            }
        }
    }
}
