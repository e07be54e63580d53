// Stand-in for the host (Confluence): what the host knows at start, such as its home folder.
package com.atlassian.confluence.setup;

import java.io.File;

public interface BootstrapManager {

    /**
     * @return the host's (node-local) home folder
     */
    File getLocalHome();
}
