// Stand-in for the host (Confluence): finds users.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;

public interface UserAccessor {

    /**
     * @return the user with this key, null when there is none (or the key is null)
     */
    ConfluenceUser getExistingUserByKey(UserKey key);
}
