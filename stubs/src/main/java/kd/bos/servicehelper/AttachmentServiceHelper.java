package kd.bos.servicehelper;

import host.Recorder;

/**
 * Stand-in for the host platform's attachment service: records the removals it is asked for.
 */
public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static void removeAttachments(String entityNumber, Object pkId) {
        Recorder.attachments.add("remove " + entityNumber + " " + pkId);
    }
}
