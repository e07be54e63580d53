/*
 * Adapts the plug-in's Logger interface to a log4j 1.x logger named by the caller. The formatting
 * methods fill "{}" placeholders with SLF4J's MessageFormatter, and only when the level is
 * enabled. The two-argument error overload passes its message through unformatted.
 */
package hu.evbeno.logger;

import hu.evbeno.logger.api.Logger;

import org.apache.log4j.Level;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Logger over log4j 1.x. A Throwable given as the last argument is logged with its stack trace.
 */
public class Log4JLogger implements Logger {

    /**
     * Passed to log4j as the wrapper class name, so log4j reports the class that called this
     * adapter as the log location instead of the adapter itself.
     */
    private static final String FQCN = Log4JLogger.class.getName();

    private final org.apache.log4j.Logger logger;

    public Log4JLogger(String name) {
        logger = org.apache.log4j.Logger.getLogger(name);
    }

    @Override
    public void debug(String format, Object... arguments) {
        log(Level.DEBUG, format, arguments);
    }

    @Override
    public void error(String format, Object... arguments) {
        log(Level.ERROR, format, arguments);
    }

    @Override
    public void error(String message, Throwable throwable) {
        // Java picks this overload over the varargs one when the second argument is a Throwable,
        // so any "{}" in the message stays literal.
        logger.log(FQCN, Level.ERROR, message, throwable);
    }

    private void log(Level level, String format, Object[] arguments) {
        // The check comes first so placeholder substitution is skipped for disabled levels. For
        // example, error("Failed {}", "x", ex) logs "Failed x" with ex attached.
        if (logger.isEnabledFor(level)) {
            FormattingTuple message = MessageFormatter.arrayFormat(format, arguments);
            logger.log(FQCN, level, message.getMessage(), message.getThrowable());
        }
    }
}
