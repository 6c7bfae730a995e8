// Stand-in for the host platform: the business exception an operation throws with a message.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
