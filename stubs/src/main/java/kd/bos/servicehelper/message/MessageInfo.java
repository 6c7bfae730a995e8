// Stand-in for the host platform: see the class comment below.
package kd.bos.servicehelper.message;

import java.util.List;

/**
 * Stand-in for the host platform: one message for the message centre (title, text, receivers, the
 * business object it is about).
 */
public class MessageInfo {

    private String title;

    private String content;

    private List<Long> userIds;

    private String entityNumber;

    private Long bizDataId;

    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
