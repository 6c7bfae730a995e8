// Stand-in for the host platform: the logger interface ("{}" placeholders).
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Throwable e);
}
