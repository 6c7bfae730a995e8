/*
 * Sends one message-center message for each content item when a research plan starts. The title
 * comes from a localized template holding the plan name, and the message is linked to the
 * research-plan entity and the plan id.
 */
package kd.sihc.soebs.business.application.msg;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.bos.servicehelper.message.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

/**
 * 消息发送
 */
public class SendMessageService {

    /**
     * 调研启动：每个行政组织一条消息，发给该组织的通知接收人员
     */
    public void startResearchSendMsg(List<MessageContentDO> messageContentDOs) {
        // Each item is sent on its own, so an empty list sends nothing. If one send fails partway,
        // the earlier messages have already gone out.
        for (MessageContentDO messageContentDO : messageContentDOs) {
            MessageInfo messageInfo = new MessageInfo();
            // The localized template holds a single %s, which String.format fills with the plan
            // name.
            messageInfo.setTitle(String.format(ResManager.loadKDString("调研任务“%s”已开始", "SendMessageService_0", "sihc-soebs-business"),
                    messageContentDO.getPlanName()));
            messageInfo.setContent(messageContentDO.getMessageContent());
            messageInfo.setUserIds(messageContentDO.getUserIds());
            messageInfo.setEntityNumber("soebs_researchplan");
            messageInfo.setBizDataId(messageContentDO.getPlanId());
            // The tag is the organization id as text, which separates the messages for different
            // organizations of the same plan.
            messageInfo.setTag(String.valueOf(messageContentDO.getOrgId()));
            MessageCenterServiceHelper.sendMessage(messageInfo);
        }
    }
}
