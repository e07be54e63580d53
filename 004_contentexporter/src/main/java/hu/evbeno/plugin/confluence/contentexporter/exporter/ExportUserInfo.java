package hu.evbeno.plugin.confluence.contentexporter.exporter;

import jakarta.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Immutables generates the concrete class. userId is required, while hostKey may be null.
 */
@Value.Immutable
public abstract class ExportUserInfo {

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public abstract String userId();

    /**
     * Gets host key
     *
     * @return the host key
     */
    @Nullable
    public abstract String hostKey();
}
