/*
 * Adapts CssValidator to the javax.validation API, so a String marked with CustomCssConstraint is
 * valid exactly when CssValidator.validate accepts it.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.constraint;

import hu.evbeno.plugin.confluence.contentexporter.css.CssValidator;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Standalone version
 */
public class StandaloneCustomCssValidator implements ConstraintValidator<CustomCssConstraint, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        // A new CssValidator is built on each call, and the constraint context is not used.
        CssValidator cssValidator = new CssValidator();
        return cssValidator.validate(value);
    }
}
