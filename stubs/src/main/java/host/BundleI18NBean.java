// Part of the stand-in host: texts by message key from a class path properties bundle. A key the
// bundle lacks (or a missing bundle) gives the key itself.
package host;

import com.atlassian.confluence.util.i18n.I18NBean;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleI18NBean implements I18NBean {

    /** The bundle an action reads when the host gives it none: i18n.properties at the root. */
    public static final String DEFAULT_BUNDLE = "i18n";

    private final ResourceBundle bundle;

    public BundleI18NBean(String baseName, ClassLoader classLoader) {
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(baseName, Locale.getDefault(), classLoader);
        } catch (MissingResourceException e) {
            found = null;
        }
        this.bundle = found;
    }

    @Override
    public String getText(String key) {
        if (key != null && bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    @Override
    public String getText(String key, Object[] args) {
        String text = getText(key);
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return new MessageFormat(text).format(args);
    }
}
