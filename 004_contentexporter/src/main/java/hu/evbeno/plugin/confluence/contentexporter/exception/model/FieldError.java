package hu.evbeno.plugin.confluence.contentexporter.exception.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.annotation.Nullable;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.immutables.value.Value;

/**
 * The type Field error.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Value.Immutable
@Value.Style(passAnnotations = {XmlRootElement.class, XmlAccessorType.class})
public abstract class FieldError {

    /**
     * Field name string.
     *
     * @return the string
     */
    @Nullable
    @JsonProperty
    public abstract String fieldName();

    /**
     * Message key string.
     *
     * @return the string
     */
    @Nullable
    @JsonProperty
    public abstract String messageKey();

    /**
     * Message params map.
     *
     * @return the map
     */
    @Nullable
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public abstract Map<String, Object> messageParams();

}
