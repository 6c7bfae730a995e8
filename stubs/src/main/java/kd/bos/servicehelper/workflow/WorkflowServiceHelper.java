// Stand-in for the host platform: see the class comment below.
package kd.bos.servicehelper.workflow;

import host.Recorder;

/**
 * Stand-in for the host platform's workflow engine: records the calls it gets.
 */
public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static void abandonByBusienssKey(String businessKey) {
        Recorder.workflow.add("abandonByBusinessKey " + businessKey);
    }
}
