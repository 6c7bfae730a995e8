/*
 * Holds one person's basic details from an appointment and removal approval form as plain string
 * properties: name, gender, birth date, ethnicity and the two education levels. Every value is
 * kept as given, with no parsing or checking. Elsewhere the name read through getXingMing becomes
 * the name on an outsider's approval-form record.
 */
package kd.sdk.sihc.soebs.business.extpoint.appointeditor.args;

import java.io.Serializable;

/**
 * 任免审批表人员信息，由审批表内容（JSON）填充
 */
public class Person implements Serializable {

    /**
     * Fixed serialization version. Keep it unchanged while the serialized fields stay compatible,
     * so that stored or transmitted instances still deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 姓名
     */
    private String xingMing;

    /**
     * 性别
     */
    private String xingBie;

    /**
     * 出生年月（yyyyMM 或 yyyyMMdd）
     */
    private String chuShengNianYue;

    /**
     * 民族
     */
    private String minZu;

    /**
     * 全日制教育学历
     */
    private String quanRiZhiJiaoYuXueLi;

    /**
     * 在职教育学历
     */
    private String zaiZhiJiaoYuXueLi;

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    public String getChuShengNianYue() {
        return chuShengNianYue;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    public String getMinZu() {
        return minZu;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    /**
     * The accessor names carry an underscore that the field name lacks, so accessor-based binders
     * see the property as quanRiZhiJiaoYu_XueLi, not as the field name.
     */
    public String getQuanRiZhiJiaoYu_XueLi() {
        return quanRiZhiJiaoYuXueLi;
    }

    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYuXueLi) {
        this.quanRiZhiJiaoYuXueLi = quanRiZhiJiaoYuXueLi;
    }

    /**
     * Same naming split as the full-time education accessors: the accessor-derived property is
     * zaiZhiJiaoYu_XueLi.
     */
    public String getZaiZhiJiaoYu_XueLi() {
        return zaiZhiJiaoYuXueLi;
    }

    public void setZaiZhiJiaoYu_XueLi(String zaiZhiJiaoYuXueLi) {
        this.zaiZhiJiaoYuXueLi = zaiZhiJiaoYuXueLi;
    }
}
