/*
 * Validates a bean against its Jakarta Validation constraints and turns any violation into a
 * ConstraintViolationException that carries the full violation set; an object with no violations
 * returns normally.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import jakarta.validation.Configuration;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Set;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

public class DtoValidatorHelper {

    private DtoValidatorHelper() {
    }

    public static <T> void validate(T entity) {
        // ParameterMessageInterpolator resolves message parameters without needing an Expression
        // Language implementation; a new factory is built for each call and closed by
        // try-with-resources.
        Configuration<? extends Configuration<?>> configuration = Validation.byDefaultProvider()
                .configure()
                .messageInterpolator(new ParameterMessageInterpolator());
        try (ValidatorFactory validatorFactory = configuration.buildValidatorFactory()) {
            Validator validator = validatorFactory.getValidator();

            Set<ConstraintViolation<T>> violations =
                    validator.validate(entity);
            if (!violations.isEmpty()) {
                throw new ConstraintViolationException(violations);
            }
        }
    }
}
