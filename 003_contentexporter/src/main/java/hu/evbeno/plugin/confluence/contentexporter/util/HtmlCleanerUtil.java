/*
 * Sets an attribute on an HtmlCleaner tag node to the given value, whether or not the node already
 * has it.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import org.htmlcleaner.TagNode;

public class HtmlCleanerUtil {


  public static void addOrReplaceAttribute(TagNode node, String attributeName, String value) {
    if (node.getAttributeByName(attributeName) == null) {
      node.addAttribute(attributeName, value);
    } else {
      // The old value is dropped first, so the node ends with only the new one.
      node.removeAttribute(attributeName);
      node.addAttribute(attributeName, value);
    }
  }

}
