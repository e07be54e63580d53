/*
 * Repository for export profiles that adds lookups of the global profiles and of the profiles
 * belonging to one space.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;

import java.util.List;

public interface ExportProfileRepository extends Repository<ExportProfile> {

    List<ExportProfile> findGlobals();

    List<ExportProfile> findAllInSpace(String spaceKey);

}
