/*
 * Unchecked exception that carries a message key, named arguments and the list of parameter names
 * it reports as required.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class RequiredParametersException extends CexException {

    /**
     * The list is stored exactly as passed in, without copying, so getParamNames returns the
     * caller's own list, which may be null.
     */
    private final List<String> paramNames;

    @SafeVarargs
    public RequiredParametersException(final String messageKey, final List<String> paramNames,
                                       final Map.Entry<String, Object>... args) {
        super(messageKey, args);
        this.paramNames = paramNames;
    }

    public List<String> getParamNames() {
        return paramNames;
    }
}
