// Stand-in for the host (Confluence user model): a signed-in person, known by name.
package com.atlassian.user;

public interface User {

    String getName();
}
