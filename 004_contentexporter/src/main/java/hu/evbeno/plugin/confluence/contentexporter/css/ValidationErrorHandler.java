/*
 * Collects CSS parser problems from the SAC ErrorHandler callbacks without throwing, sorting them
 * into warnings, errors and fatal errors. Errors and fatal errors clear the validity flag, and
 * warnings do not. Callers read isValid and the getters after parsing, and each getter returns a
 * fresh copy of its list.
 */
package hu.evbeno.plugin.confluence.contentexporter.css;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;

/**
 * Tolerant error handler for CSS-validation.
 *
 */
public class ValidationErrorHandler implements ErrorHandler {

    /**
     * Starts true and nothing resets it, so one error keeps it false for this handler's lifetime.
     */
    private boolean valid = true;

    private final Collection<CSSParseException> errors = new ArrayList<CSSParseException>();
    private final Collection<CSSParseException> fatalErrors = new ArrayList<CSSParseException>();

    private final Collection<CSSParseException> warnings = new ArrayList<CSSParseException>();

    /**
     * Only recorded; warnings never change isValid.
     */
    public void warning(CSSParseException exception) throws CSSException {
        warnings.add(exception);
    }

    public void error(CSSParseException exception) throws CSSException {
        valid = false;
        errors.add(exception);
    }

    public void fatalError(CSSParseException exception) throws CSSException {
        valid = false;
        fatalErrors.add(exception);
    }

    public boolean isValid() {
        return valid;
    }

    public Collection<CSSParseException> getErrors() {
        return new ArrayList<CSSParseException>(errors);
    }

    public Collection<CSSParseException> getFatalErrors() {
        return new ArrayList<CSSParseException>(fatalErrors);
    }

    public Collection<CSSParseException> getWarnings() {
        return new ArrayList<CSSParseException>(warnings);
    }

}
