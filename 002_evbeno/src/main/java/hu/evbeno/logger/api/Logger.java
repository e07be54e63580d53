package hu.evbeno.logger.api;

import hu.evbeno.logger.LoggerFactory;

/**
 * Logging API of the plug-in's own classes. Messages may hold "{}" placeholders that take the
 * arguments in order.
 */
public interface Logger {

    static Logger getLogger(Class<?> type) {
        return LoggerFactory.createLogger(type.getName());
    }

    void debug(String format, Object... arguments);

    void error(String format, Object... arguments);

    void error(String message, Throwable throwable);
}
