/*
 * Bean validation annotation for CSS text. CustomCssValidator performs the check, and a failure
 * reports STYLESHEET_INVALID_CSS_ERROR. It may be placed on fields, methods or parameters, and
 * runtime retention lets the validator find it.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.constraint;

import hu.evbeno.plugin.confluence.contentexporter.resource.ErrorMessageKeys;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated CSS text must pass CssValidator.
 */
@Documented
@Constraint(validatedBy = CustomCssValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomCssConstraint {
    // The braces make the validator treat the text as a message key to look up, not as literal
    // text.
    String message() default "{" + ErrorMessageKeys.STYLESHEET_INVALID_CSS_ERROR + "}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
