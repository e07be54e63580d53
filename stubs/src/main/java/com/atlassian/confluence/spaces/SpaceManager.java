// Stand-in for the host (Confluence): finds and creates spaces.
package com.atlassian.confluence.spaces;

import com.atlassian.user.User;

public interface SpaceManager {

    /**
     * @return the space with this key, null when there is none
     */
    Space getSpace(String key);

    /**
     * Creates a space; its creator may view, export and administer it.
     */
    Space createSpace(String key, String name, String description, User creator);
}
