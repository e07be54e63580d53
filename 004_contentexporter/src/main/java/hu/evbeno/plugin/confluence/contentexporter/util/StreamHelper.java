/*
 * Static-only helper that maps a collection into a new list; a null collection throws
 * NullPointerException, and the list's mutability is whatever Collectors.toList returns.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class StreamHelper {

    private StreamHelper() {
    }

    /**
     * Maps every element, keeping the collection's order.
     */
    public static <T, R> List<R> getAsList(Collection<? extends T> collection, Function<? super T, ? extends R> mapper) {
        return collection.stream().map(mapper).collect(Collectors.toList());
    }
}
