// Stand-in for the host (SAL): facts about the host application.
package com.atlassian.sal.api;

import java.io.File;

public interface ApplicationProperties {

    /**
     * @return the host's local home folder
     */
    File getLocalHomeDirectory();
}
