/*
 * Rejects deletion of backup-cadre files, one message per failing file, in two passes over the
 * selected files. The first pass collects the person names that occur more than once in the batch,
 * and the second checks each file's business status and data source. Messages for duplicated names
 * carry the employee number, so the user can tell those people apart.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class DeleteBakCadreValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // A name goes here on its second occurrence; later occurrences are simply added again,
        // which a set ignores.
        Set<String> repeatedNames = new HashSet<>();
        Set<String> names = new HashSet<>(extendedDataEntities.length);
    	//获取重名人员
        Arrays.asList(extendedDataEntities).forEach(extendedDataEntity -> {
            String personName = extendedDataEntity.getDataEntity().getDynamicObject("employee").getString("name");
            if (names.contains(personName)) {
                repeatedNames.add(personName);
            } else {
                names.add(personName);
            }
        });

        Arrays.asList(extendedDataEntities).forEach(extendedDataEntity -> {
        	// 1 后备干部删除校验
            String fileStatus = extendedDataEntity.getDataEntity().getString("businessstatus");
            String personName = extendedDataEntity.getDataEntity().getDynamicObject("employee").getString("name");
            String pno = extendedDataEntity.getDataEntity().getDynamicObject("employee").getString("number");
            // Status "-1" blocks deletion before the data source is looked at, so such a file gets
            // only the status message.
            if ("-1".equals(fileStatus)) {
                // The employee number fills the second placeholder only for duplicated names;
                // otherwise an empty string is passed, so the message shows the name alone.
                if (repeatedNames.contains(personName)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("%s%s: 后备干部档案已发生变化，无法删除。",
                            "BakCadreExistDelete_1", "sihc-soebs-opplugin", personName, pno));
                } else {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("%s%s: 后备干部档案已发生变化，无法删除。",
                            "BakCadreExistDelete_1", "sihc-soebs-opplugin", personName, ""));
                }
            }else{
            	// 2 数据来源校验
            	String initDataSource = extendedDataEntity.getDataEntity().getString("initdatasource");
            	// Only data source "3" is rejected here; any other value, including an empty one,
            	// may be deleted.
            	if("3".equals(initDataSource)) {
            		if (repeatedNames.contains(personName)) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("%s%s: 仅支持对数据来源为手动新增或初始化的数据进行删除操作。",
                                "BakCadreExistDelete_2", "sihc-soebs-opplugin", personName, pno));
                    } else {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("%s%s: 仅支持对数据来源为手动新增或初始化的数据进行删除操作。",
                                "BakCadreExistDelete_2", "sihc-soebs-opplugin", personName, ""));
                    }
            	}
            }
        });

    }
}
