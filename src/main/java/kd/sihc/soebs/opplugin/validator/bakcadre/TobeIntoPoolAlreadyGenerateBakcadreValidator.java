/*
 * Rejects resource-pool person rows that already have a backup cadre file. It loads the stored id
 * and filestatus of all submitted rows in one query on soebs_intopoolperson, then matches each row
 * to its loaded record by primary key and adds an error when that record's filestatus is "1".
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待进入资源池已生成后备档案人员
 */
public class TobeIntoPoolAlreadyGenerateBakcadreValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] entities = getDataEntities();
        List<Object> ids = Arrays.stream(entities).map(ex -> ex.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] objs = new HRBaseServiceHelper("soebs_intopoolperson")
                .load("id,filestatus", new QFilter("id", "in", ids).toArray());
        for (ExtendedDataEntity entity : entities) {
            Object billPkId = entity.getBillPkId();
            // This is a linear search over the loaded records for each row. A row with no equal
            // primary key among them yields an empty Optional.
            Optional<DynamicObject> first = Arrays.stream(objs).filter(obj -> obj.getPkValue().equals(billPkId)).findFirst();
            // A row with no loaded record, or with any status other than "1", passes without an
            // error.
            if (first.isPresent() && "1".equals(first.get().getString("filestatus"))) {
                this.addErrorMessage(entity, ResManager.loadKDString("当前人员已生成后备干部档案。", "TobeIntoPoolListPlugin_12", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }
}
