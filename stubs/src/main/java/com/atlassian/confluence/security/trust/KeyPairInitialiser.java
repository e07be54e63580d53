// Stand-in for the host (Confluence): makes the host's key pair.
package com.atlassian.confluence.security.trust;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public interface KeyPairInitialiser {

    /**
     * Makes the host's key pair, unless it has one.
     */
    void initConfluenceKey() throws NoSuchProviderException, NoSuchAlgorithmException;
}
