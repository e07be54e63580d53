// Stand-in for the host (Confluence): an action of a space's administration.
package com.atlassian.confluence.spaces.actions;

public class SpaceAdminAction extends AbstractSpaceAction {
}
