/*
 * Turns an OperationResult that carries error messages into a thrown exception, logging every
 * message and any non-blank global detail first.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorExtractor {

    private static final Logger log = LoggerFactory.getLogger(ErrorExtractor.class);

    private ErrorExtractor() { }

    public static void throwExceptionIfOperationResultHasErrors(OperationResult operationResult, CexException exception) {
        // Global error details alone do not trigger the throw; only entries in getErrors count.
        // The caller's exception is thrown as given, and it must be unchecked since no throws
        // clause is declared.
        if (operationResult.getErrors().hasAnyErrorMessages()) {
            operationResult.getErrors().getErrorMessages().forEach((key, errorMessage) ->
                    log.error(errorMessage));
            if (!StringUtils.isBlank(operationResult.getGlobalErrorDetails())) {
                log.error(operationResult.getGlobalErrorDetails());
            }
            throw exception;
        }
    }
}
