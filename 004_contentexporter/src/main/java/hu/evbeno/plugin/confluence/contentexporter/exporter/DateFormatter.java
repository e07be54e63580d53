/*
 * Formats a date with a pattern given on each call, creating a new SimpleDateFormat every time so
 * that no instance is shared between threads.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public String format(final Date date, final String formatString) {
        final SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(date);
    }
}
