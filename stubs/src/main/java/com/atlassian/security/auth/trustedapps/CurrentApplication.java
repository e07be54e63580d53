// Stand-in for the host (trusted applications): the host's own identity (its key pair) towards
// other applications.
package com.atlassian.security.auth.trustedapps;

public interface CurrentApplication {
}
