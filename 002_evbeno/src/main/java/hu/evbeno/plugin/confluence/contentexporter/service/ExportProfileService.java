package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;

import java.util.List;

/**
 * Export profiles and cover pages. Cover pages live either in a space or in one shared global
 * space.
 */
public interface ExportProfileService {


    /**
     * Persists the profile and returns the stored instance. The implementation throws
     * ValidationException when the name is null or empty.
     */
    ExportProfile saveProfile(ExportProfile profile);

    /**
     * @return {@code true} if there is the global space already created
     */
    boolean isGlobalCoversSpaceExists();

    /**
     * Creates the global space
     */
    void createGlobalCoversSpace();

    /**
     * Returns the list of cover pages (global ones and those which reside in the
     * given space) who contain the given {@code title} in their name
     *
     * @param title    the search string for pages
     * @param spaceKey the key of the space where non-global cover pages will be searched, if this is
     *                 {@code null} only the global pages will be returned
     * @return the matching cover pages
     */
    List<CoverPage> getCoverPages(String title, String spaceKey);

    /**
     * @param id the id of the page
     * @return the cover page object, or {@code null} if there is no such current page
     */
    CoverPage getCoverPage(Long id);


}
