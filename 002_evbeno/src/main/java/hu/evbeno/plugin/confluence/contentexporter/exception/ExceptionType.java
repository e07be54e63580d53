/*
 * Turns exceptions into JSON error responses for the REST layer. Each constant is bound to one
 * exception class, and valueOfException finds the constant for a thrown exception's exact class
 * through a map keyed by class name, falling back to INTERNAL. The chosen constant's
 * createApiError picks the HTTP status and builds the field errors and message parameters. Every
 * path ends in the four-argument createApiError, which wraps an ApiError in an application/json
 * Response. A constant given an exception of the wrong kind hands it to INTERNAL, so a response is
 * still produced.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import hu.evbeno.plugin.confluence.contentexporter.exception.model.FieldError;
import hu.evbeno.plugin.confluence.contentexporter.exception.model.ImmutableApiError;
import hu.evbeno.plugin.confluence.contentexporter.exception.model.ImmutableFieldError;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public enum ExceptionType {

    /**
     * Answers with 404, using the exception message as the message key and its args as parameters;
     * anything that is not a CexException becomes a 500 through INTERNAL.
     */
    NOT_FOUND(NotFoundException.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof CexException) {
                return createApiError(Response.Status.NOT_FOUND, (CexException) exception);
            } else {
                return INTERNAL.createApiError(exception);
            }
        }
    },

    /**
     * Same pattern as NOT_FOUND, with status 400.
     */
    BAD_REQUEST(BadRequestException.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof CexException) {
                return createApiError(Response.Status.BAD_REQUEST, (CexException) exception);
            } else {
                return INTERNAL.createApiError(exception);
            }
        }
    },

    /**
     * Same pattern, with status 403.
     */
    FORBIDDEN(ForbiddenException.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof CexException) {
                return createApiError(Response.Status.FORBIDDEN, (CexException) exception);
            } else {
                return INTERNAL.createApiError(exception);
            }
        }
    },

    /**
     * Also answered with 403, so a client can tell it apart from FORBIDDEN only by the message
     * key.
     */
    NOT_LICENSED(NotLicensedException.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof CexException) {
                return createApiError(Response.Status.FORBIDDEN, (CexException) exception);
            } else {
                return INTERNAL.createApiError(exception);
            }
        }
    },

    /**
     * Builds one field error per missing parameter, each with the shared key
     * cex.common.requiredParam and the parameter name as paramName. For example, two names give
     * two field errors under a single 400 whose key is the exception message, with no top-level
     * parameters.
     */
    REQUIRED_PARAMETERS(RequiredParametersException.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof RequiredParametersException) {
                var fieldErrors = new ArrayList<FieldError>();
                for (var paramName : ((RequiredParametersException) exception).getParamNames()) {
                    var fieldError = ImmutableFieldError.builder()
                            .fieldName(paramName)
                            .messageKey("cex.common.requiredParam")
                            .messageParams(Map.of("paramName", paramName))
                            .build();
                    fieldErrors.add(fieldError);
                }
                return createApiError(Response.Status.BAD_REQUEST, exception.getMessage(), fieldErrors);
            } else {
                return INTERNAL.createApiError(exception);
            }
        }
    },

    /**
     * Bean Validation failures become a 400 with the fixed key cex.common.error.validation. Each
     * violation adds a field error named by its property path and keyed by its raw message
     * template rather than the interpolated message.
     */
    VALIDATION(ConstraintViolationException.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof ConstraintViolationException) {
                final var fieldErrors = new ArrayList<FieldError>();
                for (ConstraintViolation<?> violation : ((ConstraintViolationException) exception).getConstraintViolations()) {
                    final var fieldName = violation.getPropertyPath().toString();
                    var fieldError = ImmutableFieldError.builder()
                            .fieldName(fieldName)
                            .messageKey(removeBracesFromMessageKey(violation.getMessageTemplate()))
                            .build();
                    fieldErrors.add(fieldError);
                }
                return createApiError(Response.Status.BAD_REQUEST, "cex.common.error.validation", fieldErrors);
            } else {
                return INTERNAL.createApiError(exception);
            }
        }
    },

    /**
     * Fallback for every unmapped class, always with status 500. A CexException keeps its message
     * as the key, while any other exception gets the generic key cex.common.error plus
     * errorMessage and reason parameters.
     */
    INTERNAL(Exception.class) {
        @Override
        public Response createApiError(Exception exception) {
            if (exception instanceof CexException) {
                final var args = ((CexException) exception).getArgs();
                // Args that already hold an errorMessage are passed through as they are. Otherwise
                // the exception message and stack trace are added to them as errorMessage and reason.
                if(args != null && Arrays.stream(args).anyMatch(e->e.getKey().equals("errorMessage")))
                    return createApiError(Response.Status.INTERNAL_SERVER_ERROR, exception, ((CexException) exception).getArgs());
                // Args may be null here; the overload that adds errorMessage and reason treats
                // null as no args.
                return createApiError(Response.Status.INTERNAL_SERVER_ERROR, exception.getMessage(), exception, args);
            } else {
                return createApiError(Response.Status.INTERNAL_SERVER_ERROR, "cex.common.error", exception);
            }
        }
    };

    /**
     * The exception class this constant handles; its canonical name is the lookup key.
     */
    private final Class<? extends Exception> exception;
    private static final Map<String, ExceptionType> BY_EXCEPTION_NAME;

    static {
        // Enum constants are built before this block runs, so values() is complete here, and an
        // enum constructor could not write to this static map anyway.
        BY_EXCEPTION_NAME = new HashMap<>();
        for (var exceptionType : values()) {
            BY_EXCEPTION_NAME.put(exceptionType.exception.getCanonicalName(), exceptionType);
        }
    }

    ExceptionType(Class<? extends Exception> exception) {
        this.exception = exception;
    }

    /**
     * Matches the exact class only, so a subclass of a mapped exception, or any unregistered
     * class, resolves to INTERNAL. For example, IllegalStateException is not in the map, so it
     * ends as a 500 with key cex.common.error.
     */
    public static ExceptionType valueOfException(Class<? extends Exception> exception) {
        var exceptionType = BY_EXCEPTION_NAME.get(exception.getCanonicalName());
        if (exceptionType == null) {
            return INTERNAL;
        } else {
            return exceptionType;
        }
    }

    /**
     * Implementations check the runtime type themselves and pass anything unexpected to INTERNAL.
     */
    public abstract Response createApiError(Exception e);

    protected Response createApiError(Response.Status status, String messageKey, Map.Entry<String, Object>... args) {
        return createApiError(status, messageKey, Collections.emptyList(), args);
    }

    /**
     * Appends errorMessage and reason (the stack trace) to the given args, with null args counting
     * as none. The result goes through toMap, so args must not already contain either key.
     */
    protected Response createApiError(Response.Status status, String messageKey, Exception exception, Map.Entry<String, Object>... args) {
        // Map.entry does not accept null values, so a missing message becomes empty
        var params = new ArrayList<Map.Entry<String, Object>>(args == null ? Collections.emptyList() : Arrays.asList(args));
        params.add(Map.entry("errorMessage", Objects.toString(exception.getMessage(), "")));
        params.add(Map.entry("reason", getStackTraceAsString(exception)));
        return createApiError(status, messageKey, Collections.emptyList(), params.toArray(new Map.Entry[0]));
    }

    /**
     * Uses the exception message as the key and passes args unchanged, adding nothing.
     */
    protected Response createApiError(Response.Status status, Exception exception, Map.Entry<String, Object>... args) {
        return createApiError(status, exception.getMessage(), Collections.emptyList(), args);
    }

    protected Response createApiError(Response.Status status, CexException exception) {
        return createApiError(status, exception.getMessage(), Collections.emptyList(), exception.getArgs());
    }

    /**
     * Every path ends here. The timestamp is LocalDateTime.now(), which is the server's local time
     * with no zone offset.
     */
    protected Response createApiError(Response.Status status, String messageKey, List<FieldError> fieldErrors, Map.Entry<String, Object>... args) {
        var error = ImmutableApiError.builder()
                .status(status.getStatusCode())
                .timestamp(LocalDateTime.now())
                .messageKey(messageKey)
                .messageParams(mapEntryArrayToMap(args))
                .fieldErrors(fieldErrors)
                .build();
        return Response
                .status(status)
                .entity(error)
                .type(MediaType.APPLICATION_JSON)
                .build();
    }

    /**
     * Strips a surrounding pair of braces only when both are present, so {a.b} becomes a.b while
     * a.b} and null come back unchanged.
     */
    private static String removeBracesFromMessageKey(String messageKey) {
        if (messageKey != null && messageKey.startsWith("{") && messageKey.endsWith("}")) {
            messageKey = messageKey.substring(1, messageKey.length() - 1);
        }
        return messageKey;
    }

    /**
     * Null or empty args give an empty map. Collectors.toMap throws IllegalStateException on a
     * repeated key and NullPointerException on a null value, so each key must be unique and each
     * value non-null.
     */
    private Map<String, Object> mapEntryArrayToMap(Map.Entry<String, Object>[] args) {
        if (args == null || args.length == 0) {
            return Collections.emptyMap();
        } else {
            return Arrays.stream(args).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }
    }

    /**
     * Uses only this throwable's own frames, one per line, leaving out causes and the message; a
     * missing trace gives an empty string.
     */
    private String getStackTraceAsString(Throwable exception) {
        final var stacktrace = exception.getStackTrace();
        if (stacktrace == null || stacktrace.length == 0) {
            return "";
        } else {
            return Arrays.stream(stacktrace).map(StackTraceElement::toString).collect(Collectors.joining("\n"));
        }
    }

}
