/*
 * Checks reserve cadre exit applications one at a time. For each one it requires that no entry
 * row's exit date is before today. It then loads the chosen files and requires that they share one
 * managing organisation. Finally it requires that each file is still valid and has no exit date,
 * and is not already in a running exit application. A failed date check or organisation check ends
 * that application's checks with one message. Per-file failures add one message per file. A date
 * that cannot be processed stops validation of all applications with a business exception.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * 后备干部退出申请单-校验器
 */
public class BakRemoveAppStateValidator extends AbstractValidator {

    private static final Log LOG = LogFactory.getLog(BakRemoveAppStateValidator.class);

    @Override
    public void validate() {
        // 获取单据数据包
        // An application that fails a check goes no further; the next one is checked in full.
        applications:
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
            try {
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    // Formatting and then re-parsing with the year-month-day pattern drops the
                    // time of day. An exit date of today at 08:00 and a current time of 17:00 both
                    // reduce to today's midnight, so the row passes; only earlier days fail.
                    Date bakexitdate = DateUtils.parseDate(DateUtils.getDate(dynamicObject.getDate("bakexitdate")), DatePattern.YYYY_MM_DD);
                    Date nowdate = DateUtils.parseDate(DateUtils.getDate(new Date()), DatePattern.YYYY_MM_DD);
                    if (bakexitdate.before(nowdate)) {
                        this.addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("请按要求填写“后备干部退出日期”。",
                                        "BakRemoveAppStateValidator_4", "sihc-soebs-opplugin", new Object[0]));
                        // Only one date message is added per application, even when several rows
                        // are early.
                        continue applications;
                    }
                }
            } catch (Exception e) {
                // Any exception inside the row loop lands here, including a parse failure. It is
                // logged and rethrown, which aborts the whole validation rather than marking just
                // this entity.
                LOG.error("checkFillTimeAfterDataEndTime Parse Date Fail", e);
                throw new KDBizException(
                        ResManager.loadKDString("“后备干部退出日期”格式异常，请检查。", "BakRemoveAppStateValidator_5",
                                "sihc-soebs-opplugin", new Object[0]));
            }

            // Collects the file ids chosen in the entry rows, in row order.
            List<Long> bakcadreIds = dynamicObjectCollection.stream()
                    .map(entryRow -> entryRow.getDynamicObject("bakcadre").getLong("id"))
                    .collect(Collectors.toList());
            // Loads exactly the fields that the organisation, status and exit-date checks read
            // below.
            DynamicObject[] bakcadres = BakCadreFileService.queryByIds(
                    "id, boid, businessstatus, employee, bakexitdate, manageorg, datastatus", bakcadreIds);
            // 判断选择的后备干部是否在同一个管理权的组织内
            long orgCount = Arrays.stream(bakcadres)
                    .map(bakcadreObj -> bakcadreObj.getDynamicObject("manageorg").getLong("id"))
                    .distinct().count();
            // For example, three files spread over two organisations give a count of 2. The
            // application is rejected and its status and in-process checks are skipped.
            if (orgCount > 1) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("仅支持相同干部管理权组织的后备干部一起发起退出申请，请调整。",
                                "BakRemoveAppStateValidator_2", "sihc-soebs-opplugin", new Object[0]));
                continue;
            }
            // Belongs to this application only. It collects file ids that failed the status checks
            // so they are not sent to the in-process query.
            List<Long> errorBakcadreList = new ArrayList<>(10);
            // 判断选择的后备干部数据状态，是否还在生效时间内
            for (DynamicObject bakcadre : bakcadres) {
                // "-1" in either the business status or the data status means the file is no
                // longer valid. The continue avoids adding a second identical message for the exit
                // date.
                if ("-1".equals(bakcadre.getString("businessstatus")) ||
                        "-1".equals(bakcadre.getString("datastatus"))) {
                    String personName = bakcadre.getString("employee.name");
                    String pno = bakcadre.getString("employee.empnumber");
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s%s: 数据已发生变化，请重新操作。",
                                    "BakRemoveAppStateValidator_1", "sihc-soebs-opplugin", new Object[]{
                                            personName, pno
                                    }));
                    errorBakcadreList.add(bakcadre.getLong("id"));
                    continue;
                }
                Date bakexitdate = bakcadre.getDate("bakexitdate");
                // A file that already carries an exit date gets the same "data changed" message.
                if (bakexitdate != null) {
                    String personName = bakcadre.getString("employee.name");
                    String pno = bakcadre.getString("employee.empnumber");
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s%s: 数据已发生变化，请重新操作。",
                                    "BakRemoveAppStateValidator_1", "sihc-soebs-opplugin", new Object[]{
                                            personName, pno
                                    }));
                    errorBakcadreList.add(bakcadre.getLong("id"));
                }
            }
            // For example, with ids A, B and C where B failed, only A and C are sent to the
            // in-process query.
            List<Long> checkedBakcadreIds = bakcadreIds.stream().filter(bakcadreId -> !errorBakcadreList.contains(bakcadreId))
                    .collect(Collectors.toList());
            // 校验进行中的后备干部退出申请单
            List<Long> inWayBakcadreIds = RemoveBakCadreFileService.batchValidateInWay(checkedBakcadreIds);
            // Walks all loaded files, but only ids returned by the query can match. Each match is
            // reported with the person's name and number.
            for (DynamicObject bakcadre : bakcadres) {
                if (inWayBakcadreIds.contains(bakcadre.getLong("id"))) {
                    String personName = bakcadre.getString("employee.name");
                    String pno = bakcadre.getString("employee.empnumber");
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s%s: 已存在流程中的后备干部退出申请单。",
                                    "BakRemoveAppStateValidator_3", "sihc-soebs-opplugin", new Object[]{
                                            personName, pno
                                    }));
                }
            }
        }
    }
}
