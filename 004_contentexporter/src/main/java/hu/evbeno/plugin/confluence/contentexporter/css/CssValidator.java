package hu.evbeno.plugin.confluence.contentexporter.css;

import com.helger.css.ECSSVersion;
import com.helger.css.reader.CSSReader;

public class CssValidator {

    /**
     * Validate a single char sequence as a valid CSS.
     *
     * @param cssContent the CSS content to check. May be null.
     * @return {@code true} if the CSS is valid, {@code false} if at least one CSS
     * error occurred. If the CSS content is {@code null} then {@code false} is
     * returned.
     */
    public boolean validate(final String cssContent) {
        // Null is reported as invalid and never reaches the parser.
        if (cssContent == null) {
            return false;
        }
        // Checks against CSS 3.0 rules. Any parse error makes the result false.
        return CSSReader.isValidCSS(cssContent, ECSSVersion.CSS30);
    }
}
