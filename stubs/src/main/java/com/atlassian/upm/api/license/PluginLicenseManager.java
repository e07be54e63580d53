// Stand-in for the host (plug-in manager): the plug-in's licence. The stand-in host holds no
// licences, so the answer is always that there is none.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public final class PluginLicenseManager {

    /**
     * @return none: no licence is installed
     */
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
