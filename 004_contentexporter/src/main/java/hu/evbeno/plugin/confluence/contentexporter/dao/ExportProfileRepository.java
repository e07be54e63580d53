package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;

import java.util.List;

/**
 * The interface Export profile repository.
 */
public interface ExportProfileRepository extends Repository<ExportProfile> {

    /**
     * Find all in space list.
     *
     * @param spaceKey the space key
     * @return the list
     */
    List<ExportProfile> findAllInSpace(final String spaceKey);

    /**
     * Find globals list.
     *
     * @return the list
     */
    List<ExportProfile> findGlobals();
}
