package hu.evbeno.plugin.confluence.contentexporter.exception.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.annotation.Nullable;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.immutables.value.Value;

/**
 * The type Api error.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Value.Immutable
@Value.Style(passAnnotations = {XmlRootElement.class, XmlAccessorType.class})
public abstract class ApiError {

    /**
     * Status integer.
     *
     * @return the integer
     */
    @Nullable
    @JsonProperty
    public abstract Integer status();

    /**
     * Timestamp local date time.
     *
     * @return the local date time
     */
    @Nullable
    @JsonProperty
    public abstract LocalDateTime timestamp();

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

    /**
     * Field errors list.
     *
     * @return the list
     */
    @Nullable
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public abstract List<FieldError> fieldErrors();

}
