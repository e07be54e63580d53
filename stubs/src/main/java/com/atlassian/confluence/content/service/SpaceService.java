// Stand-in for the host (Confluence): the space service.
package com.atlassian.confluence.content.service;

public interface SpaceService {

    SpaceLocator getKeySpaceLocator(String spaceKey);
}
