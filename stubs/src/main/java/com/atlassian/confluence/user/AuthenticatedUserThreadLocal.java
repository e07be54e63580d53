// Stand-in for the host (Confluence): the user signed in on the current thread. The host sets it
// for each request; the plug-in sets it on its export threads.
package com.atlassian.confluence.user;

public final class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    /**
     * @return the current user, null when nobody is signed in (anonymous)
     */
    public static ConfluenceUser get() {
        return USER.get();
    }

    /**
     * Signs in the user on this thread; null signs the user out.
     */
    public static void set(ConfluenceUser user) {
        if (user == null) {
            USER.remove();
        } else {
            USER.set(user);
        }
    }

    /**
     * @return the current user's name, null when nobody is signed in
     */
    public static String getUsername() {
        ConfluenceUser user = USER.get();
        return user == null ? null : user.getName();
    }
}
