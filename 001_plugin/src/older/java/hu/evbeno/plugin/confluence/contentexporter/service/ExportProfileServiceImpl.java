/*
 * Manages export profiles and the cover pages an export can use. Cover pages live either in the
 * export's own space or in a shared space whose key is GLOBAL_EXPORT_COVERS_KEY. Saving validates
 * the profile before handing it to the repository. Cover page lookups go through the page manager
 * for a single id, or through the content name searcher for a title query. In both lookups a page
 * counts as global exactly when its space key equals the shared key; creating and checking that
 * space are delegated to ConfluenceContentService.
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

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ValidationException;
import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ExportProfileServiceImpl implements ExportProfileService {
    private static final Logger logger = Logger.getLogger(ExportProfileServiceImpl.class);
    /**
     * Key of the shared cover space; both the search scope and the global flag on each CoverPage
     * depend on it.
     */
    private static final String GLOBAL_EXPORT_COVERS_KEY = "CEXCOVERS";
    private static final String GLOBAL_EXPORT_COVERS_NAME = "Content Exporter global cover pages";
    private static final String GLOBAL_EXPORT_COVERS_DESC = "This space holds global cover pages for the Content Exporter addon";

    private final ExportProfileRepository profileRepository;

    private final ConfluenceContentService confluenceContentService;

    private final ContentNameSearcher nameSearcher;

    private final QueryTokenizer contentNameQueryTokenizer;

    private final PageManager pageManager;

    public ExportProfileServiceImpl(
            final ExportProfileRepository profileRepository,
            final ConfluenceContentService confluenceContentService,
            final ContentNameSearcher nameSearcher,
            final QueryTokenizer contentNameQueryTokenizer,
            final PageManager pageManager) {
        this.profileRepository = profileRepository;
        this.confluenceContentService = confluenceContentService;
        this.nameSearcher = nameSearcher;
        this.contentNameQueryTokenizer = contentNameQueryTokenizer;
        this.pageManager = pageManager;
    }

    @Override
    public ExportProfile saveProfile(ExportProfile profile) {
        // A null or empty name fails before the repository is touched, raising ValidationException
        // with one error keyed to name. Any other name, including one made only of spaces, is
        // saved.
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
        if (null != id) {
            final Page page = pageManager.getPage(id);
            if (null != page) {
                result = new CoverPage(page.getId(), page.getTitle());
                result.setGlobal(GLOBAL_EXPORT_COVERS_KEY.equals(page.getSpaceKey()));
            }
        }
        return result;
    }

    @Override
    public void createGlobalCoversSpace() {
        confluenceContentService.createSpace(GLOBAL_EXPORT_COVERS_KEY, GLOBAL_EXPORT_COVERS_NAME,
                GLOBAL_EXPORT_COVERS_DESC, this);
    }

    @Override
    public List<CoverPage> getCoverPages(String title, String spaceKey) {
        List<QueryToken> tokens = contentNameQueryTokenizer.tokenize(title);

        // A title that yields no tokens returns an immutable empty list without running a search.
        if (tokens.isEmpty()) {
            return Collections.emptyList();
        }

        String[] spaces;
        // With a space key, the search covers that space plus the shared one; without it, only the
        // shared space is searched.
        if (spaceKey != null) {
            spaces = new String[]{spaceKey, ExportProfileServiceImpl.GLOBAL_EXPORT_COVERS_KEY};
        } else {
            spaces = new String[]{ExportProfileServiceImpl.GLOBAL_EXPORT_COVERS_KEY};
        }
        ResultTemplate resultTemplate = new ResultTemplate();
        // Caps the search at 10 page results.
        resultTemplate.addCategory(Category.PAGES, 10);

        Map<Category, List<SearchResult>> categoryListMap =
                nameSearcher.search(tokens,
                        resultTemplate,
                        spaces);

        final List<SearchResult> pageResults = categoryListMap.get(Category.PAGES);

        final List<CoverPage> coverPages = new ArrayList<CoverPage>(pageResults.size());
        for (SearchResult result : pageResults) {
            CoverPage page = new CoverPage(result.getId(), result.getName());
            page.setGlobal(ExportProfileServiceImpl.GLOBAL_EXPORT_COVERS_KEY.equals(result.getSpaceKey()));
            coverPages.add(page);
        }

        // Moves space-specific pages ahead of global ones. Collections.sort is stable, so each
        // group keeps the searcher's order: results G1, S1, G2, S2 come out as S1, S2, G1, G2.
        Collections.sort(coverPages, new Comparator<CoverPage>() {
            @Override
            public int compare(CoverPage o1, CoverPage o2) {
                int result;
                if (o1.isGlobal()) {
                    if (o2.isGlobal()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else {
                    if (o2.isGlobal()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
                return result;
            }
        });

        return coverPages;
    }
}
