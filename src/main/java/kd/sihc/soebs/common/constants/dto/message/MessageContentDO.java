/*
 * A mutable holder for one message. Every field starts null and is filled by its setter. The
 * setters store the list that is passed in, not a copy, so a caller who changes that list later
 * also changes what this object holds.
 */
package kd.sihc.soebs.common.constants.dto.message;

import java.util.List;

/**
 * One message of a research plan: its receivers, the plan and org it is about, and its text.
 */
public class MessageContentDO {

    /**
     * The ids of the users who receive the message.
     */
    private List<Long> userIds;

    /**
     * The ids of the business objects the message is about. Only a setter is shown, so this value
     * goes in through setBusObjId.
     */
    private List<Long> busObjId;

    private Long planId;

    private String planName;

    private Long orgId;

    private String messageContent;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setBusObjId(List<Long> busObjId) {
        this.busObjId = busObjId;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
