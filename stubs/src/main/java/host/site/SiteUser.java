// Part of the stand-in host (the example host's content store): a user of the site.
package host.site;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;

/**
 * A site user with a fixed key, name and full name; equality and hash use the key alone.
 */
public class SiteUser implements ConfluenceUser {

    private final UserKey key;
    private final String name;
    private final String fullName;

    public SiteUser(String key, String name, String fullName) {
        this.key = new UserKey(key);
        this.name = name;
        this.fullName = fullName;
    }

    @Override
    public UserKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SiteUser && key.equals(((SiteUser) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
