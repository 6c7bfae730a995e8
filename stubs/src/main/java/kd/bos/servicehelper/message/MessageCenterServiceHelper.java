// Stand-in for the host platform: see the class comment below.
package kd.bos.servicehelper.message;

import host.Recorder;

/**
 * Stand-in for the host platform's message centre: records each message it is given to send.
 */
public final class MessageCenterServiceHelper {

    private MessageCenterServiceHelper() {
    }

    public static void sendMessage(MessageInfo message) {
        Recorder.messages.add(message);
    }
}
