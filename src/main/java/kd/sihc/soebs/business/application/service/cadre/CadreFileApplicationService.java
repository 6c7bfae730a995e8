/*
 * Application service for cadre files. It renumbers the sort order of the effective current files,
 * and it marks given files as quit after copying in each file's quit details and stamping modifier
 * and time. Both methods change the loaded objects and hand them to the domain service in one
 * batch update.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部档案应用服务
 */
public class CadreFileApplicationService {

    /**
     * 干部状态：离任
     */
    private static final String CADRE_STATUS_QUIT = "2";

    /**
     * Taken from the service factory as the concrete implementation class, not as an interface.
     */
    private final CadreFileDomainServiceImpl cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);

    /**
     * 干部档案排序：生效中的当前版本档案按用户排序号、档案id顺序重排排序号
     */
    public void sortCadreFile() {
        // Only current files with businessstatus "1" take part. Others keep their existing
        // sortnum.
        DynamicObject[] cadreFiles = cadreFileDomainService.queryCurrentCadreFiles(new QFilter("businessstatus", "=", "1"));
        // Sorted by usersortnum, ties broken by id. Example: (5, id 10), (3, id 20) and (3, id 7)
        // get sortnum 1 for id 7, 2 for id 20 and 3 for id 10.
        Arrays.sort(cadreFiles, Comparator.<DynamicObject>comparingInt(cadreFile -> cadreFile.getInt("usersortnum"))
                .thenComparingLong(cadreFile -> cadreFile.getLong("id")));
        for (int i = 0; i < cadreFiles.length; i++) {
            cadreFiles[i].set("sortnum", i + 1);
        }
        cadreFileDomainService.updateCadreFiles(cadreFiles);
    }

    /**
     * 干部档案离任
     *
     * @param cadreFiles  当前版本的干部档案
     * @param quitInfoMap 档案id -> 离任信息（字段 -> 值）
     */
    public void quitCadreFile(DynamicObject[] cadreFiles, Map<Long, Map<String, Object>> quitInfoMap) {
        // One user and one timestamp are shared by every file in the batch.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject cadreFile : cadreFiles) {
            // Each map key is applied as a field name through set. A file with no entry is still
            // marked quit.
            Map<String, Object> quitInfo = quitInfoMap.get(cadreFile.getLong("id"));
            if (quitInfo != null) {
                quitInfo.forEach(cadreFile::set);
            }
            // Set after the quit details, so those details can never override the status, modifier
            // or modify time.
            cadreFile.set("cadrestatus", CADRE_STATUS_QUIT);
            cadreFile.set("modifier", currUserId);
            cadreFile.set("modifytime", now);
        }
        cadreFileDomainService.updateCadreFiles(cadreFiles);
    }
}
