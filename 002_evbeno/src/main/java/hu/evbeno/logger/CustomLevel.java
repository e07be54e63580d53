/*
 * Supplies a log4j TRACE level through a Level subclass.
 */
package hu.evbeno.logger;

import org.apache.log4j.Level;

public class CustomLevel extends Level {

    private CustomLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }

    /**
     * Syslog severity 7 means debug.
     */
    public static final Level TRACE = new CustomLevel(Level.TRACE_INT, "TRACE", 7);
}
