// Stand-in for the host platform: hands out loggers backed by java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        final Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message, Object... args) {
                logger.log(Level.INFO, fill(message, args));
            }

            public void warn(String message, Object... args) {
                logger.log(Level.WARNING, fill(message, args));
            }

            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }
        };
    }

    private static String fill(String message, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(message, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
