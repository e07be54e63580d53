// Stand-in for the host (Confluence): whether the host runs as a cluster (Data Center).
package com.atlassian.confluence.cluster;

public interface ClusterManager {

    boolean isClustered();
}
