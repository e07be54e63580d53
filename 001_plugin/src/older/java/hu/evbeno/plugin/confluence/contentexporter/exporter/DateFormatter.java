/*
 * Formats a date with a caller-supplied SimpleDateFormat pattern. A new formatter is built on each
 * call, since SimpleDateFormat instances are not thread-safe. An invalid pattern throws
 * IllegalArgumentException.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import java.text.SimpleDateFormat;
import java.util.Date;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class DateFormatter {

    public String format(Date date, String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(date);
    }

}
