/*
 * Checks a CSS string against the CSS2 grammar with a CSSOM parser that reports every problem to
 * one validation error handler. validate parses the text and returns the handler's verdict.
 * getErrors then returns what the handler collected, with plain errors first and fatal errors
 * after them.
 */
package hu.evbeno.plugin.confluence.contentexporter.css;

import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.LocatorImpl;
import com.steadystate.css.parser.SACParserCSS2;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.InputSource;

public class CssValidator {

    private final CSSOMParser parser;

    private final ValidationErrorHandler errorHandler = new ValidationErrorHandler();

    public CssValidator() {
        // The parser is built once with a CSS2 SAC parser and the handler attached, so syntax
        // problems found while parsing reach the handler.
        this.parser = new CSSOMParser(new SACParserCSS2());
        this.parser.setErrorHandler(this.errorHandler);
    }

    public boolean validate(final String css) {
        // the InputSource should not be closed thus the underlying StringReader is OK
        InputSource source = new InputSource(new StringReader(css));
        try {
            this.parser.parseStyleSheet(source, null, null);
        } catch (IOException e) {
            // wrap it into a parse-exception because in IO error we are certainly unable to parse...
            errorHandler.fatalError(new CSSParseException(e.getMessage(), new LocatorImpl(source.getURI(), 0, 0), e));
        }
        return errorHandler.isValid();
    }

    public List<Exception> getErrors() {
        // Builds a new list holding the handler's errors followed by its fatal errors.
        return Stream.concat(errorHandler.getErrors().stream(), errorHandler.getFatalErrors().stream())
                .collect(Collectors.toList());
    }
}
