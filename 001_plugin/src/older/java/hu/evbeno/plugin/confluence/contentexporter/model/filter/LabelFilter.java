/*
 * Decides whether content passes a label filter built from a list of names separated by commas or
 * spaces. Content passes when it carries at least one listed label. When no list was given, every
 * non-null content passes.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.filter;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceLabel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LabelFilter {
    private static final Logger logger = Logger.getLogger(LabelFilter.class);
	private Set<String> labels = null;

    /**
     * StringUtils.split treats each space and comma as a separator and merges runs of them, so
     * "draft, final" becomes {draft, final}. A null argument leaves labels null, which turns
     * filtering off.
     */
    public LabelFilter(String labels) {
        if (labels != null) {
            this.labels = new HashSet(Arrays.asList(StringUtils.split(labels, " ,")));
        }
    }

	public boolean accept(ConfluenceContent content) {
		return content != null && (labels == null || isMatchingLabels(content));
	}

    private boolean isMatchingLabels(ConfluenceContent content) {
        Set<ConfluenceLabel> contentLabels = content.getLabels();
        logger.debug("Labels attached for page id: {} are {}", content.getId(), contentLabels);
        if (contentLabels != null) {
            for (ConfluenceLabel label : contentLabels) {
                // Matching is exact and case-sensitive on the label name.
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
