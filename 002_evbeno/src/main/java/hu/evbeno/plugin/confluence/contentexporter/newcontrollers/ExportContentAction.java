/*
 * Struts action behind the content export dialog for a page. Confluence supplies the page through
 * the PageAware setters. The three overrides require a page, its latest version and view
 * permission. openDialog copies the page's id into pageId and returns the "open_dialog" result.
 * The format request parameter is stored upper-cased.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.PageAware;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportContentAction extends AbstractSpaceAction implements PageAware {
  private static final String OPEN_DIALOG = "open_dialog";

  private static final Logger logger = LoggerFactory.getLogger(ExportContentAction.class);

  private AbstractPage page;

  private String format;
  private long pageId;

  /**
   * An exception while reading the page id is only logged, and the dialog result is still returned
   * with pageId left unchanged.
   */
  public String openDialog() {
    try {
      setPageId(page.getId());
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }

    return OPEN_DIALOG;
  }

  @Override
  public boolean isPageRequired() {
    return true;
  }

  @Override
  public boolean isLatestVersionRequired() {
    return true;
  }

  @Override
  public boolean isViewPermissionRequired() {
    return true;
  }

  public String getFormat() {
    return format;
  }

  @StrutsParameter(depth = 2)
  public void setFormat(String format) {
    // The value is normalised, so "pdf" is stored as "PDF".
    this.format = format.toUpperCase();
  }

  public long getPageId() {
    return this.pageId;
  }

  @StrutsParameter(depth = 2)
  public void setPageId(long pageId) {
    this.pageId = pageId;
  }

  @Override
  public AbstractPage getPage() {
    return page;
  }

  @StrutsParameter(depth = 2)
  public void setPage(AbstractPage page) {
    this.page = page;
  }
}
