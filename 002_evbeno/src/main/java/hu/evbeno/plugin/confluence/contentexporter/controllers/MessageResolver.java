/*
 * Resolves an i18n message key with optional arguments through the injected I18NBean, turning
 * Integer and Long arguments into strings first and falling back to the key itself when the bean
 * returns blank text.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.util.i18n.I18NBean;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MessageResolver {

	private final I18NBean i18NBean;

	public MessageResolver(final I18NBean i18NBean) {
		this.i18NBean = i18NBean;
	}

	public String resolve(final String key, final List<Object> arguments) {
		if (arguments != null) {
			for (int i=0; i<arguments.size(); i++) {
				final Object argument = arguments.get(i);
				// The list entry is replaced in place, e.g. 42L becomes "42", so the caller's list
				// must accept set().
				if (argument instanceof Integer || argument instanceof Long) {
                    arguments.set(i, argument.toString());
				}
			}
		}
		final String resolvedText = (arguments != null) ? i18NBean.getText(key, arguments.toArray()) : i18NBean.getText(key);
		return StringUtils.isBlank(resolvedText) ? key : resolvedText;
	}
}
