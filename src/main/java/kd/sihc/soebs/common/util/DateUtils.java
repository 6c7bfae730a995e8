/*
 * Date parsing that returns null instead of throwing a checked exception. It delegates to the HR
 * platform's DateUtils.
 */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Reads a date in the given pattern; text that does not fit gives null.
     */
    public static Date parseDate(String text, String pattern) {
        // Only ParseException is turned into null. Any runtime exception from the delegate passes
        // through to the caller.
        try {
            return kd.hr.hbp.common.util.DateUtils.parseDate(text, pattern);
        } catch (ParseException e) {
            return null;
        }
    }
}
