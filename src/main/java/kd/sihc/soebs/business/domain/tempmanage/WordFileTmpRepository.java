/*
 * Answers whether a Word file template matching a filter exists. It works through one eagerly
 * created shared instance, and the private constructor blocks other instances.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Word文件模板仓储
 */
public final class WordFileTmpRepository {

    private static final WordFileTmpRepository INSTANCE = new WordFileTmpRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_wordfiletmp");

    private WordFileTmpRepository() {
    }

    public static WordFileTmpRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 是否存在符合条件的模板
     */
    public boolean queryExist(QFilter filter) {
        return helper.isExists(filter.toArray());
    }
}
