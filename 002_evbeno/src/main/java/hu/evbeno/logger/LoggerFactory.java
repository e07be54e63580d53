/*
 * Creates loggers by name; each call builds a new Log4JLogger rather than caching one.
 */
package hu.evbeno.logger;

import hu.evbeno.logger.api.Logger;

import proguard.annotation.Keep;

@Keep
public class LoggerFactory {

    public static Logger createLogger(String name) {
        return new Log4JLogger(name);
    }

}
