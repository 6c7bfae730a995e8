/*
 * Keeps the period rows of reserve cadre files: it builds them from page data, saves them, ends
 * them and deletes the open ones. A period counts as open while ideenddate is null.
 * queryNoClosedPeroids is the shared query that the close path, the delete path and
 * BakConfigDomainService use to find open periods. Creating a period saves it first and only then
 * reloads its file, because the expiry calculation reads the stored open periods, so the new
 * period must already be in the database.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

/**
 * 后备干部期间（后备干部基础信息子表）。A period is open until its file leaves the reserve
 * (ideenddate set).
 */
public class BakCadrePeroidService {

    /**
     * Shared helper for the period entity; getHelper hands it out so other services work on the
     * same entity.
     */
    private static final HRBaseServiceHelper BAKCADREPERIOD_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    public static HRBaseServiceHelper getHelper() {
        return BAKCADREPERIOD_HELPER;
    }

    /**
     * Saves a new period; when its file is already stored, the file's expiry is worked out again from it.
     */
    public static void createBakCadrePeroid(DynamicObject peroid) {
        // createtime is set before saving; deleteNoClosedPeroid later returns it as the point from
        // which the matching join record is searched.
        peroid.set("createtime", new Date());
        BAKCADREPERIOD_HELPER.save(peroid);
        // The file is loaded after the save so that the expiry recalculation, which queries open
        // periods from the database, sees this period's training targets; if bakcadre names no
        // stored file, only the period is saved.
        DynamicObject file = BakCadreFileService.getHelper().loadSingle(peroid.getLong("bakcadre"));
        if (file != null) {
            // Recomputes expdate and exptipdate on the loaded file in memory; updateOne then
            // writes them.
            BakConfigDomainService.getInstance().handleBakCadreFileWhenCreateOrUpdateFile(file);
            BakCadreFileService.getHelper().updateOne(file);
        }
    }

    public static void updateBakCadrePeroid(DynamicObject peroid) {
        // Only updates the row; unlike createBakCadrePeroid, no expiry recalculation of the file
        // happens here.
        BAKCADREPERIOD_HELPER.updateOne(peroid);
    }

    /**
     * 由新增页面构造后备干部的首个期间：页面子表的值，加上档案的人员、组织和生效日期。
     */
    public static DynamicObject transfromDfModel2Model(DynamicObject bakCadreFile, DynamicObject childEntity) {
        DynamicObject peroid = BAKCADREPERIOD_HELPER.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(childEntity, peroid, true);
        // The id is set after the copy, so the generated value is the one kept whatever the copy
        // brought over.
        peroid.set("id", ID.genLongId());
        // The first period starts on the file's validdate.
        peroid.set("idestartdate", bakCadreFile.getDate("validdate"));
        setFileInfo(peroid, bakCadreFile);
        return peroid;
    }

    /**
     * 页面修改的值写到数据库中的当前期间上（保留期间自身的id）。
     */
    public static DynamicObject transfromDfModel2ModelWithCurrentPeroid(DynamicObject bakCadreFile, DynamicObject pageEntity,
                                                                       DynamicObject currentPeroid) {
        // The id is read before the copy and written back after it, so the page entity's values
        // never replace the stored period's key and updateOne hits the existing row.
        Object id = currentPeroid.get("id");
        HRDynamicObjectUtils.copy(pageEntity, currentPeroid, true);
        currentPeroid.set("id", id);
        setFileInfo(currentPeroid, bakCadreFile);
        return currentPeroid;
    }

    /**
     * Links the period to its file and copies the file's employee and organisations; the queries
     * on employee.globalperson.id depend on the employee set here.
     */
    private static void setFileInfo(DynamicObject peroid, DynamicObject bakCadreFile) {
        peroid.set("bakcadre", bakCadreFile.get("id"));
        peroid.set("employee", bakCadreFile.get("employee"));
        peroid.set("org", bakCadreFile.get("org"));
        peroid.set("manageorg", bakCadreFile.get("manageorg"));
    }

    /**
     * 调研组人员：核查人、组长和组员（全角分号分隔）的工号对应的人员。
     */
    public static List<DynamicObject> getEmpInfoByNumber(DynamicObject data) {
        List<String> numbers = new ArrayList<>(8);
        // Reviewer and group leader are added even when empty; removeIf drops empty entries
        // afterwards.
        numbers.add(data.getString("reviwertext"));
        numbers.add(data.getString("groupleadertext"));
        String groupmembertext = data.getString("groupmembertext");
        if (HRStringUtils.isNotEmpty(groupmembertext)) {
            // Splitting on the full-width semicolon can leave blanks, for example '001；；002' gives
            // '001', '' and '002', and the empty one is removed below.
            numbers.addAll(Arrays.asList(groupmembertext.split("；")));
        }
        numbers.removeIf(HRStringUtils::isEmpty);
        // With no numbers left, the employee service is not called and an immutable empty list is
        // returned.
        if (numbers.isEmpty()) {
            return Collections.emptyList();
        }
        return IEmployeeWrapperService.getInstance().queryEmployeeByNums(numbers);
    }

    /** The open periods that meet the filter. */
    static DynamicObject[] queryNoClosedPeroids(QFilter filter) {
        // Adds the open-period condition ideenddate = null to the caller's filter.
        return BAKCADREPERIOD_HELPER.loadDynamicObjectArray(new QFilter[]{filter, new QFilter("ideenddate", "=", null)});
    }

    /** Ends the open periods of the files. */
    static void closePeroids(List<Long> bakCadreIds, Date endDate) {
        // All open periods of the given files get the same end date and are written in one update;
        // a file with no open period is skipped.
        DynamicObject[] peroids = queryNoClosedPeroids(new QFilter("bakcadre", "in", bakCadreIds));
        for (DynamicObject peroid : peroids) {
            peroid.set("ideenddate", endDate);
        }
        BAKCADREPERIOD_HELPER.update(peroids);
    }

    /**
     * 删除人员未结束的后备期间，返回各人员（global person id）被删期间的创建时间：加入后备库记录在其之后写入。
     */
    public static Map<Long, Date> deleteNoClosedPeroid(List<Long> globalPersonIds) {
        DynamicObject[] peroids = queryNoClosedPeroids(new QFilter("employee.globalperson.id", "in", globalPersonIds));
        Map<Long, Date> startDates = new HashMap<>(peroids.length);
        for (DynamicObject peroid : peroids) {
            // Keyed by global person id; if a person has several open periods, a later one in the
            // array overwrites the earlier createtime.
            startDates.put(peroid.getLong("employee.globalperson.id"), peroid.getDate("createtime"));
        }
        // The rows are deleted by primary key only after the map is filled, since their values are
        // needed first.
        BAKCADREPERIOD_HELPER.delete(Arrays.stream(peroids).map(DynamicObject::getPkValue).toArray());
        // Persons with no open period are absent from the map, and deleteLastestAddBakRecord skips
        // them.
        return startDates;
    }
}
