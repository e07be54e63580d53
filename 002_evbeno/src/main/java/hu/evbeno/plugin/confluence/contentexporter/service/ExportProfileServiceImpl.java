/*
 * Saves export profiles after checking their name, manages the dedicated space that holds global
 * cover pages, and finds cover pages by id or by title search. A cover page is flagged global
 * whenever it lives in the space keyed by GLOBAL_EXPORT_COVERS_KEY, and both lookups set that flag
 * the same way. Checking for and creating the space goes through ConfluenceContentService. Lookup
 * by id uses the PageManager. Title search uses Confluence's content-name tokenizer and searcher.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.contentnames.Category;
import com.atlassian.confluence.search.contentnames.ContentNameSearcher;
import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.atlassian.confluence.search.contentnames.ResultTemplate;
import com.atlassian.confluence.search.contentnames.SearchResult;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ValidationException;
import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportProfileServiceImpl implements ExportProfileService {

    private static final Logger logger = LoggerFactory.getLogger(ExportProfileServiceImpl.class);

    /**
     * Key of the global cover space; it is used to create the space, check that it exists, scope
     * searches and set each cover page's global flag.
     */
    private static final String GLOBAL_EXPORT_COVERS_KEY = "CEXCOVERS";
    private static final String GLOBAL_EXPORT_COVERS_NAME = "Content Exporter global cover pages";
    private static final String GLOBAL_EXPORT_COVERS_DESC = "This space holds global cover pages for the " +
            "Content Exporter addon";

    /**
     * Compared case-sensitively against the page status in two forms only: all lower case and all
     * upper case.
     */
    public static final String CURRENT_CONTENT_STATUS = "current";

    private final ExportProfileRepository profileRepository;
    private final ConfluenceContentService confluenceContentService;
    private final ContentNameSearcher nameSearcher;
    private final QueryTokenizer contentNameQueryTokenizer;
    private final PageManager pageManager;

    public ExportProfileServiceImpl(ExportProfileRepository profileRepository,
                                    ConfluenceContentService confluenceContentService,
                                    ContentNameSearcher nameSearcher,
                                    QueryTokenizer contentNameQueryTokenizer,
                                    PageManager pageManager) {
        this.profileRepository = profileRepository;
        this.confluenceContentService = confluenceContentService;
        this.nameSearcher = nameSearcher;
        this.contentNameQueryTokenizer = contentNameQueryTokenizer;
        this.pageManager = pageManager;
    }

    @Override
    public ExportProfile saveProfile(ExportProfile profile) {

        // Null and "" are rejected, but a whitespace-only name passes. The ValidationException
        // carries the error under field "name" and is thrown before the repository is touched.
        if (profile.getName() == null || "".equals(profile.getName())) {
            logger.error("Missing Export Profile name");
            ErrorCollection errorCollection = new ErrorCollection();
            errorCollection.addErrorMessage("name", "hu.evbeno.plugin.confluence.contentexporter.mandatory");
            throw new ValidationException(errorCollection);
        }
        return profileRepository.save(profile);
    }

    @Override
    public boolean isGlobalCoversSpaceExists() {
        return confluenceContentService.isSpaceExists(GLOBAL_EXPORT_COVERS_KEY);
    }

    @Override
    public CoverPage getCoverPage(Long id) {
        CoverPage result = null;
        // Returns null for a null id, a missing page, or any status other than "current" or
        // "CURRENT"; for example, a status of "Current" also gives null.
        if (null != id) {
            Page page = pageManager.getPage(id);
            if (null != page
                    && (CURRENT_CONTENT_STATUS.equals(page.getContentStatus())
                    || CURRENT_CONTENT_STATUS.toUpperCase().equals(page.getContentStatus()))) {
                result = new CoverPage(page.getId(), page.getTitle());
                result.setGlobal(GLOBAL_EXPORT_COVERS_KEY.equals(page.getSpaceKey()));
            }
        }
        return result;
    }


    @Override
    public void createGlobalCoversSpace() {
        // Does not check whether the space already exists; callers can check with
        // isGlobalCoversSpaceExists first.
        confluenceContentService.createSpace(GLOBAL_EXPORT_COVERS_KEY, GLOBAL_EXPORT_COVERS_NAME, GLOBAL_EXPORT_COVERS_DESC, this);
    }

    @Override
    public List<CoverPage> getCoverPages(String title, String spaceKey) {
        // A title that yields no tokens returns an empty list without running a search.
        List<QueryToken> tokens = contentNameQueryTokenizer.tokenize(title);

        if (tokens.isEmpty()) {
            return Collections.emptyList();
        }

        String[] keys;
        // With a space key, both that space and the global space are searched; with null, only the
        // global space is searched.
        if (spaceKey != null) {
            keys = new String[]{spaceKey, GLOBAL_EXPORT_COVERS_KEY};
        } else {
            keys = new String[]{GLOBAL_EXPORT_COVERS_KEY};
        }
        ResultTemplate resultTemplate = new ResultTemplate();
        // At most 10 results are requested, and only from the pages category.
        resultTemplate.addCategory(Category.PAGES, 10);

        Map<Category, List<SearchResult>> categoryListMap = nameSearcher.search(tokens, resultTemplate, keys);
        // Only the pages category is read from the search result map.
        List<SearchResult> pageResults = categoryListMap.get(Category.PAGES);
        List<CoverPage> coverPages = new ArrayList<>(pageResults.size());
        for (SearchResult result : pageResults) {
            CoverPage page = new CoverPage(result.getId(), result.getName());
            page.setGlobal(GLOBAL_EXPORT_COVERS_KEY.equals(result.getSpaceKey()));
            coverPages.add(page);
        }
        // Collections.sort is stable, so the search order is kept within each group. For example,
        // [G1, S1, G2, S2] with G global becomes [S1, S2, G1, G2].
        Collections.sort(coverPages, new Comparator<CoverPage>() {
            @Override
            public int compare(CoverPage o1, CoverPage o2) {
                // global pages go to back
                int result;
                if (o1.isGlobal()) {
                    if (o2.isGlobal()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else if (o2.isGlobal()) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        return coverPages;
    }



}
