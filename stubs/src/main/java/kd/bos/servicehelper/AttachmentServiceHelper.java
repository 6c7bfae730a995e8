// Stand-in for the host platform: see the class comment below.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import host.Recorder;

/**
 * Stand-in for the host platform's attachment service: records the uploads and removals it is asked for.
 */
public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static void removeAttachments(String entityNumber, Object pkId) {
        Recorder.attachments.add("remove " + entityNumber + " " + pkId);
    }

    public static void upload(String entityNumber, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            Recorder.attachments.add("upload " + entityNumber + " " + pkId + " " + attachKey + " " + attachment.get("name"));
        }
    }
}
