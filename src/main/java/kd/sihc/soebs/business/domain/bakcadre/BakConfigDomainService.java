/*
 * Derives a reserve file's expdate and exptipdate from the soebs_bakconfig rows of the training
 * targets in its open periods. Each path collects target ids per file through queryTrainTargets
 * and loads all configs into a map by target id. pickConfig then chooses the config with the most
 * validity months. computeExpDate sets expdate to validdate plus those months and calls
 * setTipDate, which subtracts tipdays; callers other than handleBakCadreFileWhenCreateOrUpdateFile
 * have their files persisted here, and that one leaves saving to its caller.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.domain.config.bo.BakCadreFileConfigBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 后备干部配置：按当前后备期间的培养目标计算档案的到期日期（档案生效日期加配置的有效月数，多个目标取最晚）
 * 和提醒日期（到期日期前配置的天数）。
 */
public class BakConfigDomainService {

    private static final HRBaseServiceHelper BAKCONFIG_HELPER = new HRBaseServiceHelper("soebs_bakconfig");

    /** 最近一次重新计算到期日期的原因 */
    private String reason;

    public static BakConfigDomainService getInstance() {
        return ServiceFactory.getService(BakConfigDomainService.class);
    }

    public String getReason() {
        return reason;
    }

    /**
     * 新增或修改档案（培养目标变更）时重新计算到期日期和提醒日期。
     */
    public void handleBakCadreFileWhenCreateOrUpdateFile(DynamicObject bakCadreFile) {
        // The reason is set before computing, so getReason after this call returns the training
        // target change text.
        this.reason = ResManager.loadKDString("培养目标变更", "BakConfigDomainService_0", "sihc-soebs-business");
        // Filters open periods by this file; a file with no open period gets an empty list,
        // pickConfig returns null and expdate is cleared.
        List<Long> targets = queryTrainTargets(new QFilter("bakcadre", "=", bakCadreFile.getLong("id")))
            .getOrDefault(bakCadreFile.getLong("id"), new ArrayList<>(0));
        computeExpDate(bakCadreFile, pickConfig(targets, queryConfigs()));
    }

    /**
     * 配置新增或修改后，重新计算当前期间含有变更培养目标的生效档案。
     */
    public void handleBakCadreFileWhenCreateOrUpdateConfig(List<BakCadreFileConfigBO> contrastData) {
        Map<Long, BakCadreFileConfigBO> configs = queryConfigs();
        // Stored configs are loaded first and the changed ones put over them, so the passed values
        // win even if they are not yet saved.
        contrastData.forEach(config -> configs.put(config.getTrainTargetId(), config));
        Set<Long> changedTargets = contrastData.stream().map(BakCadreFileConfigBO::getTrainTargetId).collect(Collectors.toSet());

        Map<Long, List<Long>> fileTargets = queryTrainTargets(new QFilter("traininfo.traintarget.id", "in", changedTargets));
        // When no open period names a changed target, no file is loaded or updated.
        if (fileTargets.isEmpty()) {
            return;
        }
        // Only effective files among those found are recalculated.
        DynamicObject[] files = BakCadreFileService.queryEffectBakCadreFiles(new QFilter("id", "in", fileTargets.keySet()));
        for (DynamicObject file : files) {
            computeExpDate(file, pickConfig(fileTargets.get(file.getLong("id")), configs));
        }
        // All recalculated files go out in one update.
        BakCadreFileService.getHelper().update(files);
    }

    /**
     * 按配置设置提醒日期（配置了提醒天数时）。
     */
    public void updateExpTipDateByConfig(DynamicObject[] bakCadreFiles) {
        // Only tip dates change here; expdate is used as stored on each file, and the files are
        // not saved by this method.
        List<Long> ids = new ArrayList<>(bakCadreFiles.length);
        for (DynamicObject file : bakCadreFiles) {
            ids.add(file.getLong("id"));
        }
        Map<Long, List<Long>> fileTargets = queryTrainTargets(new QFilter("bakcadre", "in", ids));
        Map<Long, BakCadreFileConfigBO> configs = queryConfigs();
        for (DynamicObject file : bakCadreFiles) {
            setTipDate(file, pickConfig(fileTargets.getOrDefault(file.getLong("id"), new ArrayList<>(0)), configs));
        }
    }

    private void computeExpDate(DynamicObject bakCadreFile, BakCadreFileConfigBO config) {
        Date validDate = bakCadreFile.getDate("validdate");
        // A null config or validdate clears expdate. Example: validdate 2 March with 24 configured
        // months gives expdate 2 March two years later.
        Date expDate = config == null || validDate == null ? null : HRDateTimeUtils.addMonth(validDate, config.getValidMonths());
        bakCadreFile.set("expdate", expDate);
        setTipDate(bakCadreFile, config);
    }

    private void setTipDate(DynamicObject bakCadreFile, BakCadreFileConfigBO config) {
        Date expDate = bakCadreFile.getDate("expdate");
        // The tip date is set only when tipdays is positive and an expdate exists; otherwise the
        // previous exptipdate is left as it was, even when expdate was just cleared. Example:
        // expdate 31 March and tipdays 30 give exptipdate 1 March.
        if (config != null && config.getTipDays() != null && config.getTipDays() > 0 && expDate != null) {
            bakCadreFile.set("exptipdate", HRDateTimeUtils.addDay(expDate, -config.getTipDays()));
        }
    }

    /** The configured target with the longest validity, or null when no target is configured. */
    private BakCadreFileConfigBO pickConfig(List<Long> trainTargetIds, Map<Long, BakCadreFileConfigBO> configs) {
        // Targets without a config, or whose config has null validmonths, are ignored; among equal
        // months one of them is kept.
        return trainTargetIds.stream().map(configs::get).filter(Objects::nonNull)
            .filter(config -> config.getValidMonths() != null)
            .max(Comparator.comparing(BakCadreFileConfigBO::getValidMonths)).orElse(null);
    }

    private Map<Long, BakCadreFileConfigBO> queryConfigs() {
        Map<Long, BakCadreFileConfigBO> configs = new HashMap<>(16);
        // An empty filter array loads every config row; a later row for the same target replaces
        // an earlier one in the map.
        for (DynamicObject config : BAKCONFIG_HELPER.query("traintarget,validmonths,tipdays", new QFilter[0])) {
            // Null validmonths and tipdays stay null instead of 0, which pickConfig and setTipDate
            // check.
            configs.put(config.getLong("traintarget.id"), new BakCadreFileConfigBO(config.getLong("traintarget.id"),
                config.get("validmonths") == null ? null : config.getInt("validmonths"),
                config.get("tipdays") == null ? null : config.getInt("tipdays")));
        }
        return configs;
    }

    /** The training targets of the open periods that meet the filter, per file id. */
    private Map<Long, List<Long>> queryTrainTargets(QFilter peroidFilter) {
        Map<Long, List<Long>> fileTargets = new HashMap<>(16);
        for (DynamicObject peroid : BakCadrePeroidService.queryNoClosedPeroids(peroidFilter)) {
            // Each open period adds its targets to its file's list, so a file with several open
            // periods gets all of them, repeats included.
            List<Long> targets = fileTargets.computeIfAbsent(peroid.getLong("bakcadre"), k -> new ArrayList<>(4));
            peroid.getDynamicObjectCollection("traininfo").forEach(train -> targets.add(train.getLong("traintarget.id")));
        }
        return fileTargets;
    }
}
