// Stand-in for the host (Confluence): a condition that decides whether a web item (menu entry,
// button) is shown. The host configures it with init(params) and asks shouldDisplay(context).
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.PluginParseException;

import java.util.Map;

public abstract class BaseConfluenceCondition {

    /** Context key of the page shown (an AbstractPage). */
    public static final String PAGE = "page";

    /**
     * Takes the condition's parameters from its declaration.
     */
    public void init(Map<String, String> params) throws PluginParseException {
    }

    /**
     * The host's entry: the page under {@link #PAGE} in the context, the user signed in on this
     * thread.
     */
    public boolean shouldDisplay(Map<String, Object> context) {
        final Object page = context.get(PAGE);
        return shouldDisplay(new WebInterfaceContext() {
            @Override
            public ConfluenceUser getCurrentUser() {
                return AuthenticatedUserThreadLocal.get();
            }

            @Override
            public AbstractPage getPage() {
                return page instanceof AbstractPage ? (AbstractPage) page : null;
            }
        });
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
