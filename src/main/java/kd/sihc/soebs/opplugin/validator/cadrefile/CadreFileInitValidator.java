/*
 * Checks a batch of cadre file initialization rows. It first asks the cert service whether a batch
 * of this size is allowed; if not, every row gets a fatal error with the service message and no
 * other check runs. Otherwise each row passes through a chain of nested checks against lookup maps
 * held in the shared CadreFileContext, which must already be filled when validate runs. Because
 * the checks are nested, a row receives at most one error, from the first check it fails.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.opplugin.cadrefile.init.CadreFileContext;

public class CadreFileInitValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(CadreFileInitValidator.class);
    /**
     * A single service instance is taken from ServiceFactory once and shared by all validator
     * instances.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = ((ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class));
    /**
     * Supplies lookups keyed by file number (employment relation), global person id (existing
     * cadre files), employee id (appointment, position-org and job relations), and an
     * "org#category#level#grade" string (manage org); none of them is filled in this class.
     */
    private CadreFileContext cadreFileContext;

    public CadreFileInitValidator(CadreFileContext cadreFileContext) {
        this.cadreFileContext = cadreFileContext;
    }

    @Override
    public void validate() {
        super.validate();
        // The whole batch is counted at once, so the size check passes or fails for all rows
        // together.
        int initNumber = this.dataEntities.length;
        CertResDTO<String> responseDto = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile", initNumber);
        LOG.info("CadreFileInitValidator.validate param:{}, result:{}", Integer.valueOf(initNumber), responseDto);
        // On a refused count, each row is marked fatal and validate returns before any per-row
        // check, so no row gets a second message.
        if (!responseDto.getSuccess()) {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                addFatalErrorMessage(dataEntity, responseDto.getMessage());
            }
            return;
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject cadreFileObj = dataEntity.getDataEntity();
            try {
                // The parsed value is discarded; the call only proves validdate can be parsed, and
                // a ParseException goes to the catch below, which reports its message on that row.
                HRDateTimeUtils.parseDate(String.valueOf(cadreFileObj.get("validdate")));
                String number = cadreFileObj.getString("number");
                DynamicObject empEntRelObj = this.cadreFileContext.empEntRelMap.get(number);
                if (empEntRelObj == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("雇佣信息不存在。", "CadreFileInitValidator_0", "sihc-soebs-opplugin", new Object[0]));
                } else {
                    DynamicObject employeeObj = empEntRelObj.getDynamicObject("employee");
                    String name = cadreFileObj.getString("name");
                    // The employee's name must equal the imported name exactly, because
                    // String.equals is case-sensitive and does not trim; a missing employee gives
                    // the same error.
                    if (HRObjectUtils.isEmpty(employeeObj) || !employeeObj.getString("name").equals(name)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("人员不存在。", "CadreFileInitValidator_1", "sihc-soebs-opplugin", new Object[0]));
                    } else {
                        long globalPersonId = employeeObj.getLong("globalperson.id");
                        // A null or empty entry for the global person means no cadre file exists
                        // yet; otherwise the row is rejected as a duplicate by the else branch.
                        if (this.cadreFileContext.cadreFileObjMap.get(globalPersonId) == null || this.cadreFileContext.cadreFileObjMap.get(globalPersonId).isEmpty()) {
                            DynamicObject appRemRelObj = this.cadreFileContext.appRemRelMap.get(employeeObj.getLong("id"));
                            if (appRemRelObj == null) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("找不到任免经历。", "CadreFileInitValidator_3", "sihc-soebs-opplugin", new Object[0]));
                            } else {
                                DynamicObject empPosOrgRelObj = this.cadreFileContext.empPosOrgRelMap.get(employeeObj.getLong("id"));
                                if (empPosOrgRelObj != null) {
                                    Date endDate = empPosOrgRelObj.getDate("enddate");
                                    LOG.info("CadreFileInitValidator.validate endDate : {} ", endDate == null ? "" : HRDateTimeUtils.format(endDate));
                                    Date nowDate = HRDateTimeUtils.getNowDate();
                                    LOG.info("CadreFileInitValidator.validate endDate : {} ", nowDate == null ? "" : HRDateTimeUtils.format(nowDate));
                                    LOG.info("CadreFileInitValidator.validate endDate compare : {}", endDate == null ? "" : Integer.valueOf(endDate.compareTo(nowDate)));
                                    // The position-org relation counts only while it is open-ended
                                    // or has not ended: an end date one day after now gives
                                    // compareTo 1 and passes, while one day before gives -1 and
                                    // goes to the failure branch.
                                    if (endDate == null || endDate.compareTo(nowDate) >= 0) {
                                        long adminOrgId = appRemRelObj.getLong("adminorg.id");
                                        long cadreTypeId = appRemRelObj.getLong("cadrecat.id");
                                        DynamicObject empJobRelObj = this.cadreFileContext.empJobRelMap.get(employeeObj.getLong("id"));
                                        // Without a job relation, level and grade fall back to 0,
                                        // so the key is still built, for example "100#200#0#0",
                                        // and can still match a manage-org entry stored with
                                        // zeros.
                                        long jobLevelId = empJobRelObj == null ? 0 : empJobRelObj.getLong("joblevel.id");
                                        long jobGradeId = empJobRelObj == null ? 0 : empJobRelObj.getLong("jobgrade.id");
                                        Long manageOrgId = this.cadreFileContext.manageOrgMap.get(adminOrgId + "#" + cadreTypeId + "#" + jobLevelId + "#" + jobGradeId);
                                        // A null id and an id of 0 are both treated as having no
                                        // manage org.
                                        if (manageOrgId == null || manageOrgId.longValue() == 0) {
                                            addErrorMessage(dataEntity, ResManager.loadKDString("找不到干部管理权组织。", "CadreFileInitValidator_4", "sihc-soebs-opplugin", new Object[0]));
                                        }
                                    } else {
                                        LOG.info("CadreFileInitValidator.validate endDate.compareTo(nowDate) < 0");
                                        recordFailEmpPosOrgValidate(dataEntity);
                                    }
                                } else {
                                    LOG.info("CadreFileInitValidator.validate empPosOrgRelObj : ", empEntRelObj);
                                    recordFailEmpPosOrgValidate(dataEntity);
                                }
                            }
                        } else {
                            addErrorMessage(dataEntity, ResManager.loadKDString("导入失败，干部档案已存在。", "CadreFileInitValidator_2", "sihc-soebs-opplugin", new Object[0]));
                        }
                    }
                }
            } catch (ParseException parseException) {
                addErrorMessage(dataEntity, parseException.getMessage());
            }
        }
    }

    /**
     * Both a missing position-org relation and one that has already ended produce this same
     * message.
     */
    private void recordFailEmpPosOrgValidate(ExtendedDataEntity dataEntity) {
        addErrorMessage(dataEntity, ResManager.loadKDString("导入失败，最高干部身份关联的任职经历不存在。", "CadreFileInitValidator_5", "sihc-soebs-opplugin", new Object[0]));
    }
}
