/*
 * Adapts CssValidator to the jakarta.validation API, so a String marked with CustomCssConstraint
 * is valid exactly when CssValidator.validate accepts it.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.constraint;

import hu.evbeno.plugin.confluence.contentexporter.css.CssValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Confluence Cloud version
 */
public class CloudCustomCssValidator implements ConstraintValidator<CustomCssConstraint, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        // A new CssValidator is built on each call, and the constraint context is not used.
        CssValidator cssValidator = new CssValidator();
        return cssValidator.validate(value);
    }
}
