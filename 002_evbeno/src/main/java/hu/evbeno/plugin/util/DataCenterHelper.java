package hu.evbeno.plugin.util;

import com.atlassian.confluence.cluster.ClusterManager;

/**
 * Tells whether the host runs as a Data Center (clustered) installation.
 */
public class DataCenterHelper {

    private final ClusterManager clusterManager;

    public DataCenterHelper(ClusterManager clusterManager) {
        this.clusterManager = clusterManager;
    }

    public boolean isDataCenter() {
        return clusterManager.isClustered();
    }
}
