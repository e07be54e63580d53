/*
 * Checks CssValidator both directly and through Jakarta Bean Validation on CreateStylesheetDto,
 * where the constraint on the css property must reach the same verdicts.
 */
package hu.evbeno.plugin.confluence.contentexporter.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evbeno.plugin.confluence.contentexporter.model.CreateStylesheetDto;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;

import org.junit.jupiter.api.Test;

class CssValidatorTest {

    private static final String VALID = "body { color: #333; margin: 0 1em; }\n@page { size: A4 portrait; }";
    private static final String INVALID = "body { color: red; } }{ p color";

    private final CssValidator cssValidator = new CssValidator();

    @Test
    void acceptsValidCssAndRejectsInvalidCssAndNull() {
        assertTrue(cssValidator.validate(VALID));
        assertFalse(cssValidator.validate(INVALID));
        // Null is rejected with false rather than an exception.
        assertFalse(cssValidator.validate(null));
    }

    @Test
    void stylesheetDtoConstraintUsesTheValidator() {
        // Needs a Bean Validation provider on the test classpath.
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

        assertTrue(validator.validate(new CreateStylesheetDto().name("ok").css(VALID)).isEmpty());
        // Invalid and null css each give exactly one violation, on "css" with the message key as
        // its template. The DTO's unset name adds no violation.
        for (String css : new String[]{INVALID, null}) {
            Set<ConstraintViolation<CreateStylesheetDto>> violations = validator.validate(new CreateStylesheetDto().css(css));
            assertEquals(1, violations.size());
            ConstraintViolation<CreateStylesheetDto> violation = violations.iterator().next();
            assertEquals("css", violation.getPropertyPath().toString());
            assertEquals("{cex.stylesheet.error.invalidCss}", violation.getMessageTemplate());
        }
    }
}
