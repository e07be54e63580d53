package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.Font;

/**
 * The interface Font repository.
 */
public interface FontRepository extends Repository<Font> {

    /**
     * Delete if the font is not used.
     *
     * @param fontId the font id
     */
    void delete(final Long fontId);

}
