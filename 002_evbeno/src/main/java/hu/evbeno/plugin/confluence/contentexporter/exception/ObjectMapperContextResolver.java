/*
 * Supplies one shared Jackson ObjectMapper to JAX-RS. The mapper is built once in the constructor,
 * and getContext returns it for every requested class.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ObjectMapperContextResolver implements ContextResolver<ObjectMapper> {

    private final Logger logger = LoggerFactory.getLogger(ObjectMapperContextResolver.class);

    private final ObjectMapper mapper;

    public ObjectMapperContextResolver() {
        logger.debug("Create ObjectMapper");
        this.mapper = createObjectMapper();
    }

    @Override
    public ObjectMapper getContext(Class<?> aClass) {
        logger.debug("Get ObjectMapper");
        return mapper;
    }

    /**
     * Empty beans serialize as {} instead of failing, Jdk8Module handles Optional and similar
     * types, and JavaTimeModule handles java.time values such as LocalDateTime.
     * WRITE_DATES_AS_TIMESTAMPS keeps its default, so those values are written as numeric arrays
     * rather than ISO strings.
     */
    private ObjectMapper createObjectMapper() {
        return new ObjectMapper()
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule());
    }
}
