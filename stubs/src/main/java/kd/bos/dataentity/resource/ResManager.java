// Stand-in for the host platform: resource texts; answers the given text, String.format'ed with the args when there are any.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * The key and project are ignored here, whereas the platform looks up the translated text by
     * them.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
