// Part of the stand-in host (the example host's content store): the site's spaces, pages,
// attachments and users in memory, and who may do what. SiteLoader fills it from a site folder;
// the host's services (PageManager, SpaceManager, PermissionManager, ...) read it.
package host.site;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SiteStore {

    /** In a grant: every signed-in user. */
    public static final String EVERY_USER = "*";
    /** In a grant: everybody, visitors who are not signed in too. */
    public static final String ANONYMOUS = "anonymous";

    public static final String VIEWSPACE = "VIEWSPACE";
    public static final String EXPORTSPACE = "EXPORTSPACE";
    public static final String SETSPACEPERMISSIONS = "SETSPACEPERMISSIONS";

    /** A label written without a prefix is in this namespace. */
    public static final String GLOBAL_NAMESPACE = "global";

    private final Map<String, SiteUser> usersByName = new ConcurrentHashMap<>();
    private final Map<String, SiteUser> usersByKey = new ConcurrentHashMap<>();
    private final Set<String> confluenceAdministrators = ConcurrentHashMap.newKeySet();
    private final Set<String> systemAdministrators = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> defaultSpacePermissions = new ConcurrentHashMap<>();

    private final Map<String, Space> spaces = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Set<String>>> spacePermissions = new ConcurrentHashMap<>();
    private long nextSpaceId = 1;

    private final Map<Long, Page> pages = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> pageViewers = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, byte[]>> attachments = new ConcurrentHashMap<>();

    private final Map<String, Label> labels = new ConcurrentHashMap<>();
    private long nextLabelId = 1;

    // ---------------------------------------------------------------- users

    public SiteUser addUser(String key, String name, String fullName) {
        SiteUser user = new SiteUser(key, name, fullName);
        usersByName.put(name, user);
        usersByKey.put(key, user);
        return user;
    }

    /**
     * @return the user with this name, null when there is none (or the name is null)
     */
    public SiteUser getUserByName(String name) {
        return name == null ? null : usersByName.get(name);
    }

    /**
     * @return the user with this key, null when there is none (or the key is null)
     */
    public SiteUser getUserByKey(String key) {
        return key == null ? null : usersByKey.get(key);
    }

    public void addConfluenceAdministrator(String userName) {
        confluenceAdministrators.add(userName);
    }

    public void addSystemAdministrator(String userName) {
        systemAdministrators.add(userName);
    }

    public boolean isConfluenceAdministrator(User user) {
        return user != null && confluenceAdministrators.contains(user.getName());
    }

    public boolean isSystemAdministrator(User user) {
        return user != null && systemAdministrators.contains(user.getName());
    }

    // ---------------------------------------------------------------- spaces

    /**
     * Grants a permission on every space created from now on (as the creator's are).
     */
    public void addDefaultSpacePermission(String permission, String grantee) {
        defaultSpacePermissions.computeIfAbsent(permission, p -> ConcurrentHashMap.newKeySet()).add(grantee);
    }

    /**
     * @param id the space's id; 0 or less: the next free one
     */
    public synchronized Space addSpace(long id, String key, String name, String description) {
        if (spaces.containsKey(key)) {
            throw new IllegalArgumentException("A space with key " + key + " exists already");
        }
        long spaceId = id > 0 ? id : nextSpaceId;
        nextSpaceId = Math.max(nextSpaceId, spaceId + 1);
        Space space = new Space(spaceId, key, name, description);
        spaces.put(key, space);
        return space;
    }

    /**
     * Creates a space with the default space permissions; its creator (null: nobody) may view,
     * export and administer it.
     */
    public synchronized Space createSpace(String key, String name, String description, User creator) {
        Space space = addSpace(0, key, name, description);
        defaultSpacePermissions.forEach((permission, grantees) -> grantees.forEach(g -> grantSpacePermission(key, permission, g)));
        if (creator != null) {
            for (String permission : List.of(VIEWSPACE, EXPORTSPACE, SETSPACEPERMISSIONS)) {
                grantSpacePermission(key, permission, creator.getName());
            }
        }
        return space;
    }

    /**
     * @return the space with this key, null when there is none
     */
    public Space getSpace(String key) {
        return key == null ? null : spaces.get(key);
    }

    /**
     * @param grantee a user name, {@link #EVERY_USER} or {@link #ANONYMOUS}
     */
    public void grantSpacePermission(String spaceKey, String permission, String grantee) {
        spacePermissions.computeIfAbsent(spaceKey, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(permission, p -> ConcurrentHashMap.newKeySet())
                .add(grantee);
    }

    /**
     * @param user null for a visitor who is not signed in
     */
    public boolean hasSpacePermission(String permission, Space space, User user) {
        if (space == null) {
            return false;
        }
        Map<String, Set<String>> granted = spacePermissions.get(space.getKey());
        return granted != null && grants(granted.get(permission), user);
    }

    // ---------------------------------------------------------------- pages

    public void addPage(Page page) {
        if (pages.putIfAbsent(page.getId(), page) != null) {
            throw new IllegalArgumentException("A page with id " + page.getId() + " exists already");
        }
    }

    /**
     * @return the page with this id, null when there is none
     */
    public Page getPage(long id) {
        return pages.get(id);
    }

    /**
     * @return every page, by id
     */
    public List<Page> getPages() {
        List<Page> result = new ArrayList<>(pages.values());
        result.sort(Comparator.comparingLong(Page::getId));
        return result;
    }

    /**
     * Lets only these users (user names, {@link #EVERY_USER}, {@link #ANONYMOUS}) view the page and
     * the pages below it.
     */
    public void restrictViewers(long pageId, Collection<String> grantees) {
        pageViewers.put(pageId, ConcurrentHashMap.newKeySet());
        pageViewers.get(pageId).addAll(grantees);
    }

    /**
     * A user may view a page when they may view its space and every view restriction on the page
     * and on the pages above it lets them.
     *
     * @param user null for a visitor who is not signed in
     */
    public boolean canView(User user, AbstractPage page) {
        if (page == null || !hasSpacePermission(VIEWSPACE, page.getSpace(), user)) {
            return false;
        }
        List<AbstractPage> path = new ArrayList<>();
        if (page instanceof Page) {
            path.addAll(((Page) page).getAncestors());
        }
        path.add(page);
        for (AbstractPage p : path) {
            Set<String> viewers = pageViewers.get(p.getId());
            if (viewers != null && !grants(viewers, user)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- attachments

    public void putAttachment(long pageId, String fileName, byte[] data) {
        attachments.computeIfAbsent(pageId, id -> new ConcurrentHashMap<>()).put(fileName, data);
    }

    /**
     * @return the attachment's bytes, null when the page has no such attachment
     */
    public byte[] getAttachment(long pageId, String fileName) {
        Map<String, byte[]> files = attachments.get(pageId);
        return files == null || fileName == null ? null : files.get(fileName);
    }

    // ---------------------------------------------------------------- labels

    /**
     * @param spec "prefix:name", or "name" for a label in the global namespace
     * @return the one label of this namespace and name
     */
    public synchronized Label label(String spec) {
        int colon = spec.indexOf(':');
        String prefix = colon < 0 ? GLOBAL_NAMESPACE : spec.substring(0, colon);
        String name = colon < 0 ? spec : spec.substring(colon + 1);
        return labels.computeIfAbsent(prefix + ":" + name, k -> new Label(nextLabelId++, name, new Namespace(prefix)));
    }

    private static boolean grants(Set<String> grantees, User user) {
        if (grantees == null) {
            return false;
        }
        return grantees.contains(ANONYMOUS)
                || user != null && (grantees.contains(EVERY_USER) || grantees.contains(user.getName()));
    }
}
