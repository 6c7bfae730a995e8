// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the host platform: multi-language text, one value per language code (zh_CN, en_US...).
 */
public class LocaleString extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_LANG = "zh_CN";

    /** The text in the current language, else in the default one, else any. */
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang());
        if (value == null) {
            value = get(DEFAULT_LANG);
        }
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
