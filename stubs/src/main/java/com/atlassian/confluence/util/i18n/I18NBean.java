// Stand-in for the host (Confluence): translated texts by message key.
package com.atlassian.confluence.util.i18n;

public interface I18NBean {

    String getText(String key);

    /**
     * @param args values for the text's {0}, {1}, ... placeholders
     */
    String getText(String key, Object[] args);
}
