// Stand-in for the host platform: see the class comment below.
package kd.bos.servicehelper.license;

import java.util.List;

import host.Recorder;

/**
 * Stand-in for the host platform's licence service: there is no licence here, so it refuses every
 * question with a message, and records the question and its answer.
 */
public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /**
     * Are licences of the group left for count more uses by the entity?
     */
    public static Result checkCount(String groupNo, String entityNumber, int count) {
        return refuse("checkCount " + groupNo + " " + entityNumber + " " + count, groupNo);
    }

    /**
     * Take licences of the group for these persons.
     */
    public static Result useCount(String groupNo, String entityNumber, List<Long> personIds) {
        return refuse("useCount " + groupNo + " " + entityNumber + " " + personIds, groupNo);
    }

    private static Result refuse(String question, String groupNo) {
        Result result = new Result(false, "No licence of group " + groupNo + " is available.");
        Recorder.licence.add(question + " -> refused: " + result.getMessage());
        return result;
    }

    /**
     * The answer of the licence service.
     */
    public static final class Result {

        private final boolean success;

        private final String message;

        Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
