package hu.evbeno.plugin.confluence.contentexporter.model;

import jakarta.annotation.Nullable;

/**
 * Attachment settings of the host; ImmutableAttachment is its immutable implementation.
 */
public abstract class Attachment {

    /**
     * Largest attachment size the host accepts, in bytes.
     */
    @Nullable
    public abstract Long attachmentMaxSize();
}
