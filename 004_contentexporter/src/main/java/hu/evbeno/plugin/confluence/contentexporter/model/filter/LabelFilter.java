/*
 * Decides whether a piece of Confluence content passes a label filter. The constructor splits a
 * label string on spaces and commas into a set. The accept method then passes content carrying at
 * least one label whose name is in that set. Without a filter string, every non-null content
 * passes.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.filter;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceLabel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelFilter {

  private final static Logger logger = LoggerFactory.getLogger(LabelFilter.class);

  private Set<String> labels = null;

  public LabelFilter(String labels) {
    if (labels != null) {
      // Example: "draft, final" becomes {"draft", "final"}; StringUtils.split drops empty tokens,
      // so repeated separators add nothing.
      this.labels = new HashSet<>(Arrays.asList(StringUtils.split(labels, " ,")));
    }
  }

  public boolean accept(ConfluenceContent content) {
    // A null set means no filter, while an empty set from a blank string matches no content.
    return content != null && ((labels == null) || isMatchingLabels(content));
  }

  private boolean isMatchingLabels(ConfluenceContent content) {
    Set<ConfluenceLabel> contentLabels = content.getLabels();
    logger.debug("Labels attached for page id: {} are {}", content.getId(), contentLabels);
    // Content without labels is rejected whenever a filter is set.
    if (contentLabels != null) {
      for (ConfluenceLabel label : contentLabels) {
        if (labels.contains(label.getName())) {
          logger.debug("Label match for page id: {} results true", content.getId());
          return true;
        }
      }
    }
    logger.debug("Label match for page id: {} results false", content.getId());
    return false;
  }
}
