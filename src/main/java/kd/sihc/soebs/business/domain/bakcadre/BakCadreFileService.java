/*
 * Static service for reserve-cadre files. Creation fills the version and status fields, sets
 * default effective dates, applies the reserve configuration and saves. Queries return files that
 * are current, valid and effective. Removal marks files invalid, keeps a snapshot of each, and
 * closes their reserve periods at the same moment.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 后备干部档案
 */
public class BakCadreFileService {

    /**
     * One helper for the file entity, also handed out through getHelper so that others can delete
     * or query directly.
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    /** 档案业务状态：生效 / 失效 */
    public static final String STATUS_EFFECT = "1";

    public static final String STATUS_INVALID = "0";

    public static HRBaseServiceHelper getHelper() {
        return BAKCADREFILE_HELPER;
    }

    /**
     * Saves a new file as the current, effective version of itself, with its expiry computed from the
     * reserve configuration.
     */
    public static void createBakCadreFile(DynamicObject bakCadreFile) {
        // boid is set to the file's own id, which makes this the first version of itself. The id
        // must already be set.
        bakCadreFile.set("boid", bakCadreFile.get("id"));
        bakCadreFile.set("iscurrentversion", "1");
        bakCadreFile.set("datastatus", "1");
        bakCadreFile.set("businessstatus", STATUS_EFFECT);
        // A bsed the caller gave is kept. Otherwise the file takes effect from validdate.
        if (bakCadreFile.get("bsed") == null) {
            bakCadreFile.set("bsed", bakCadreFile.getDate("validdate"));
        }
        if (bakCadreFile.get("bsled") == null) {
            // With no end date, the file stays in effect up to the system's maximum date.
            bakCadreFile.set("bsled", HRDateTimeUtils.getSysMaxDate());
        }
        // The configuration step runs before the save, so whatever it sets on the file is saved
        // with it.
        ServiceFactory.getService(BakConfigDomainService.class).handleBakCadreFileWhenCreateOrUpdateFile(bakCadreFile);
        BAKCADREFILE_HELPER.save(bakCadreFile);
    }

    public static DynamicObject[] queryByIds(String selectProps, List<Long> ids) {
        return BAKCADREFILE_HELPER.query(selectProps, new QFilter("id", "in", ids).toArray());
    }

    /**
     * 人员当前生效的后备干部档案
     */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(long employeeId) {
        return queryEffectBakCadreFiles(new QFilter("employee", "=", employeeId));
    }

    /** The current, effective files that meet the filter. */
    static DynamicObject[] queryEffectBakCadreFiles(QFilter filter) {
        // All four conditions must hold: the caller's filter, current version, valid data and
        // effective business status.
        return BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{filter,
            new QFilter("iscurrentversion", "=", "1"),
            new QFilter("datastatus", "=", "1"),
            new QFilter("businessstatus", "=", STATUS_EFFECT)});
    }

    /**
     * 立即退出后备库：档案失效，留存历任后备干部档案，结束当前后备期间。
     */
    public static void removeBakCadre(List<Long> ids, DynamicObject exitType, String appsituation, String reason) {
        // An empty list returns before any load, save or period change.
        if (ids.isEmpty()) {
            return;
        }
        // One timestamp serves as exit date, end date, modify time, snapshot invalid date and
        // period close time.
        Date now = new Date();
        // Loaded by primary key. Ids with no record just give fewer files.
        DynamicObject[] files = BAKCADREFILE_HELPER.loadDynamicObjectArray(ids.toArray());
        DynamicObject[] snaps = new DynamicObject[files.length];
        for (int i = 0; i < files.length; i++) {
            DynamicObject file = files[i];
            file.set("businessstatus", STATUS_INVALID);
            file.set("bakexitdate", now);
            file.set("bsled", now);
            file.set("exittype", exitType);
            file.set("appsituation", appsituation);
            file.set("exitreason", reason);
            file.set("modifier", RequestContext.get().getCurrUserId());
            file.set("modifytime", now);
            // The clone is taken after the exit fields are set, so the snapshot records the exit
            // state.
            snaps[i] = RemoveBakCadreFileService.cloneData(file, "soebs_bakcadrefilesnap");
            snaps[i].set("bakcadre", file.get("id"));
            snaps[i].set("invaliddate", now);
        }
        // Files are updated before the snapshots are saved and the periods closed with the same
        // time.
        BAKCADREFILE_HELPER.update(files);
        new HRBaseServiceHelper("soebs_bakcadrefilesnap").save(snaps);
        BakCadrePeroidService.closePeroids(ids, now);
    }
}
