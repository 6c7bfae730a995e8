/*
 * Keeps the person-derived fields of current cadre files in step with global person data.
 * updateCadreAloneField reads the birthday, speciality and service start date of the given people.
 * It loads their current cadre files through queryCurrentCadreFiles and copies those values and a
 * computed age onto each file. It then writes all loaded files back through updateCadreFiles.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;

/**
 * 干部档案领域服务实现
 */
public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_globalperson");

    /**
     * 查询当前版本的干部档案
     *
     * @param filters 其他过滤条件
     * @return 干部档案
     */
    public DynamicObject[] queryCurrentCadreFiles(QFilter... filters) {
        // Every query is limited to current versions, and extra filters are ANDed on. With no
        // extra filters, all current files come back.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        for (QFilter other : filters) {
            filter = filter.and(other);
        }
        return CADRE_FILE_HELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 更新干部档案
     *
     * @param cadreFiles 干部档案
     */
    public void updateCadreFiles(DynamicObject[] cadreFiles) {
        CADRE_FILE_HELPER.update(cadreFiles);
    }

    @Override
    public void updateCadreAloneField(List<Long> globalPersonIds) {
        // On a repeated person id the first row is kept, so toMap never throws.
        Map<Long, DynamicObject> personMap = Arrays.stream(PERSON_HELPER.query("id,birthday,speciality,beginservicedate",
                new QFilter[]{new QFilter("id", "in", globalPersonIds)}))
                .collect(Collectors.toMap(person -> person.getLong("id"), Function.identity(), (v1, v2) -> v1));
        DynamicObject[] cadreFiles = queryCurrentCadreFiles(new QFilter("employee.globalperson.id", "in", globalPersonIds));
        LocalDate today = LocalDate.now();
        for (DynamicObject cadreFile : cadreFiles) {
            DynamicObject person = personMap.get(cadreFile.getLong("employee.globalperson.id"));
            // Files whose person row is missing keep their old values, but they are still passed
            // to the update below.
            if (person == null) {
                continue;
            }
            // The birthday is wrapped in a new java.util.Date because java.sql.Date throws on
            // toInstant, and the wrap turns any subclass into a plain Date. The date is read in
            // the system zone, and Period counts only whole years, so someone whose 40th birthday
            // is tomorrow gets 39. A missing birthday gives age 0.
            Date birthday = person.getDate("birthday");
            cadreFile.set("birthday", birthday);
            // 周岁年龄
            cadreFile.set("age", birthday == null ? 0
                    : Period.between(new Date(birthday.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), today).getYears());
            cadreFile.set("speciality", person.get("speciality"));
            cadreFile.set("beginservicedate", person.getDate("beginservicedate"));
        }
        updateCadreFiles(cadreFiles);
    }
}
