// Stand-in for the host platform: see the class comment below.
package host;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's services that only the host can give: each records here what it was
 * asked (the runner prints it, tests read it).
 */
public final class Recorder {

    /** Messages sent through the message centre. */
    public static final List<Object> messages = new ArrayList<>();

    /** Workflow calls, e.g. "abandonByBusinessKey 123". */
    public static final List<String> workflow = new ArrayList<>();

    /** Licence (certificate) service questions and answers. */
    public static final List<String> licence = new ArrayList<>();

    /** Attachment calls. */
    public static final List<String> attachments = new ArrayList<>();

    private Recorder() {
    }

    public static void reset() {
        messages.clear();
        workflow.clear();
        licence.clear();
        attachments.clear();
    }
}
