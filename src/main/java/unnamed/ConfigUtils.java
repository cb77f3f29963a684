/*
 * Static lookups that fall back to a default: a null row, a missing field and an empty value all
 * give the default.
 */
package unnamed;

import android.content.Context;

import com.pelrivo.android.library.data.ConfigDataObject;

import java.util.List;

/**
 * Reads a field of a config row, with a default when the row or its value is missing.
 */
public class ConfigUtils {

    public static String getValue(ConfigDataObject config, String field, String defaultValue) {
        String value = config == null ? null : config.getValue(field);
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String getValue(List<ConfigDataObject> configs, String field, String defaultValue) {
        // Only the first row is read; a null or empty list gives the default.
        return getValue(configs == null || configs.isEmpty() ? null : configs.get(0), field, defaultValue);
    }

    public static String getString(Context context, ConfigDataObject config, String field, int defaultRes) {
        // The default string resource is looked up even when the config already has a value.
        return getValue(config, field, context.getString(defaultRes));
    }

    public static String getValue(Context context, ConfigDataObject config, String field, int defaultRes) {
        return getString(context, config, field, defaultRes);
    }
}
