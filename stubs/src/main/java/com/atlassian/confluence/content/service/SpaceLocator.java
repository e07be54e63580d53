// Stand-in for the host (Confluence): locates a space.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.spaces.Space;

public interface SpaceLocator {

    /**
     * @return the space, null when there is none
     */
    Space getSpace();
}
