package hu.evbeno.plugin.confluence.contentexporter.util;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;

import java.util.concurrent.Callable;

/**
 * Runs a call with a given class loader as the thread's context class loader and restores the
 * previous one afterwards, also when the call fails.
 */
public final class ClassLoaderUtil {

    private ClassLoaderUtil() {
    }

    /**
     * A call that may fail with a ContentExporterException.
     */
    @FunctionalInterface
    public interface ContentExporterCall<T> {
        T call() throws ContentExporterException;
    }

    public static <T> T runWithClassLoaderAsContext(Callable<T> call, ClassLoader classLoader) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        try {
            return call.call();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    public static <T> T runWithClassLoaderAsContentExporterContext(ContentExporterCall<T> call, ClassLoader classLoader)
            throws ContentExporterException {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        try {
            return call.call();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
