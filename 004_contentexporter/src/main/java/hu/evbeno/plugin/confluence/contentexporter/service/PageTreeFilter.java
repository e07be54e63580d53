package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.util.ArrayList;
import java.util.List;

public class PageTreeFilter {

  /**
   * Keeps selected pages in order; an unselected page is dropped and its selected descendants take
   * its place. Children of kept pages are replaced in place.
   */
  public List<ConfluencePage> filter(List<ConfluencePage> pages, List<Long> ids) {
    ArrayList<ConfluencePage> filteredPages = new ArrayList<>();
    for (ConfluencePage page : pages) {
      // a page is contained by this filtered list only if its id is contained by the incoming ids,
      // otherwise its matching descendants take its place
      if (ids.contains(page.getId())) {
        filteredPages.add(page);
        // keep only the matching descendants under this page
        List<ConfluencePage> filteredChildren = filter(page.getChildren(), ids);
        page.setChildren(filteredChildren);
      } else {
        filteredPages.addAll(filter(page.getChildren(), ids));
      }
    }
    return filteredPages;
  }
}
