/*
 * Orders ConfluencePage objects by position. Pages without a position go after those that have
 * one. Whenever positions compare equal or both are missing, the titles decide through a natural
 * string comparison.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.comparator;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.util.Comparator;

public class ChildPositionComparator implements Comparator<ConfluencePage> {
  private static final NaturalStringComparator NATURAL_STRING_COMPARATOR = new NaturalStringComparator();

  @Override
  public int compare(ConfluencePage page1, ConfluencePage page2) {
    int result = 0;
    // Equal non-null positions give 0 here, so the title comparison below decides the order.
    if (null != page1.getPosition() && page1.getPosition().equals(page2.getPosition())) {
      result = 0;
    } else {
      // Example: page1 without position and page2 at 3 gives 1, moving page1 after page2; both
      // missing give 0 and fall through to titles.
      if (page1.getPosition() == null) {
        result = page2.getPosition() == null ? 0 : 1;
      } else if (page2.getPosition() == null) {
        result = -1;
      } else {
        result = page1.getPosition().compareTo(page2.getPosition());
      }
    }
    // problem: position may be the same, in that case sort by Title
    if (result == 0) {
      result = NATURAL_STRING_COMPARATOR.compare(page1.getTitle(), page2.getTitle());
    }
    return result;
  }

}
