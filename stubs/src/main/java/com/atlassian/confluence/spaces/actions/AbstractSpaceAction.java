// Stand-in for the host (Confluence): an action about one space, named by the "key" request
// parameter or, for a page action, by the page's space.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.PageAware;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class AbstractSpaceAction extends ConfluenceActionSupport {

    private String key;

    @StrutsParameter
    public void setKey(String key) {
        this.key = key;
    }

    public String getSpaceKey() {
        if (key == null && this instanceof PageAware) {
            AbstractPage page = ((PageAware) this).getPage();
            if (page != null) {
                return page.getSpaceKey();
            }
        }
        return key;
    }
}
