package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;

import java.util.List;

/**
 * Stores uploaded fonts. save reports validation problems in the returned OperationResult instead
 * of throwing.
 */
public interface FontService {

    /**
     * Saves the font
     *
     * @param font the new font object to save
     * @return the operation result, if it was successful the saved entity is in the result as data
     */
    OperationResult save(Font font);

    /**
     * Deletes the font
     *
     * @param id the database ID of the font
     */
    void delete(Long id);

    /**
     * @return the list of all available fonts
     */
    List<Font> loadAll();
}
