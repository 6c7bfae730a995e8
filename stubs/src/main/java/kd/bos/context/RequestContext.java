// Stand-in for the host platform: the request context (current user id and language); the runner sets the user.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /**
     * Always zh_CN in this stub, whereas the platform answers the language of the current request.
     */
    public String getLang() {
        return "zh_CN";
    }
}
