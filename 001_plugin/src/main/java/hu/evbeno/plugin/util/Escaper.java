package hu.evbeno.plugin.util;

import org.apache.commons.lang3.StringEscapeUtils;

import proguard.annotation.KeepClassMembers;

/**
 * The members of this class are kept by ProGuard, so they stay available
 * even where they aren't called directly from our code.
 */
@KeepClassMembers
public class Escaper {
	/**
	 * Instance wrapper around the static escaper so it can be called through an Escaper object;
	 * null input gives null.
	 */
	public String escapeHtml4(String input) {
		return StringEscapeUtils.escapeHtml4(input);
	}
}
