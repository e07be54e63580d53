// Stand-in for the host (plug-in manager): a value that may be absent.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public final class Option<T> {

    private static final Option<?> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new IllegalArgumentException("some(null)");
        }
        return new Option<>(value);
    }

    public boolean isDefined() {
        return value != null;
    }

    /**
     * @throws NoSuchElementException when there is no value
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none");
        }
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "none()" : "some(" + value + ")";
    }
}
