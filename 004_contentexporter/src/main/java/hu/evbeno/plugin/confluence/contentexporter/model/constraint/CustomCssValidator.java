/*
 * Bean Validation check for String values marked with CustomCssConstraint, which delegates the
 * verdict to CssValidator.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.constraint;

import hu.evbeno.plugin.confluence.contentexporter.css.CssValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class CustomCssValidator implements ConstraintValidator<CustomCssConstraint, String> {
    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        // A fresh CssValidator is created on each call, so validations share no state.
        CssValidator cssValidator = new CssValidator();

        return cssValidator.validate(value);
    }
}
