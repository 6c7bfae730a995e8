// Stand-in for the host platform: date to text ("yyyy-MM-dd") and text to date by pattern.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getDate(Date date) {
        return new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        return new SimpleDateFormat(pattern).parse(text);
    }
}
