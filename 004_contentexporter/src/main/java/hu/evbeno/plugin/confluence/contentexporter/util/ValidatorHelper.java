package hu.evbeno.plugin.confluence.contentexporter.util;

import hu.evbeno.plugin.confluence.contentexporter.exception.RequiredParametersException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public interface ValidatorHelper {

    static void validateNotBlank(final String text, final String paramName) {
        if (StringUtils.isBlank(text)) {
            throw new RequiredParametersException("cex.common.requiredParams", Collections.singletonList(paramName));
        }
    }
    static void validateNotNull(final Object nullableObject, final String paramName) {
        if (nullableObject == null) {
            throw new RequiredParametersException("cex.common.requiredParams", Collections.singletonList(paramName));
        }
    }

    /**
     * Runs provided validators (as functions).
     *
     * @param validators Zero or more function implementation that throws {@link RequiredParametersException}
     *               when the function executed on invalid conditions.
     *               Those parameters will be reported as missing.
     * @throws RequiredParametersException when at least one function throws an exception.
     */
    static void validateParams(List<Runnable> validators) {
        // Names from every failing validator are collected, so a single exception reports all
        // missing parameters in validator order, duplicates included.
        final LinkedList<String> requiredParams = new LinkedList<>();

        validators.forEach(validator -> {
            try {
                // Only RequiredParametersException is caught. Any other exception propagates and
                // skips the remaining validators.
                validator.run();
            } catch (RequiredParametersException error) {
                requiredParams.addAll(error.getParamNames());
            }
        });

        // An empty validator list, or one where all validators pass, throws nothing.
        if (!requiredParams.isEmpty()) {
            throw new RequiredParametersException("cex.common.requiredParams", requiredParams);
        }
    }
}
