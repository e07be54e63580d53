/*
 * Swaps each Jira issue element of the export tree for the view-format element with the same
 * data-jira-key. shouldProcess asks for the view format only when the export tree has jira-issue
 * elements. process then removes every style element that mentions .jira-issue before replacing
 * the issues one by one.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.cloud;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessorAction;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;

import org.htmlcleaner.TagNode;

/**
 * Replaces every element with the ```jira-issue``` class in the export format with the element
 * of the view format that has the same ```data-jira-key``` attribute.
 *
 * Before that, the styles for ```.jira-issue``` are removed from the export format.
 */
public class JiraIssueViewFormatProcessor extends PageProcessor {

    @Override
    public PageProcessorAction shouldProcess(final TagNode rootNode) {
        List<? extends TagNode> jiraIssueNodes = getJiraIssues(rootNode);
        return !jiraIssueNodes.isEmpty() ? PageProcessorAction.PROCESS_WITH_VIEW_FORMAT : PageProcessorAction.SKIP;
    }

    @Override
    public void process(final ConfluenceContent page, final TagNode rootNode, final TagNode viewNode, final ExportContext exportContext, final Statistics statistics) {
        removeJiraIssueStyles(rootNode);
        replaceIssues(rootNode, viewNode);
    }

    private void removeJiraIssueStyles(final TagNode rootNode) {
        final List<? extends TagNode> styles = rootNode.getElementListByName("style", true);
        for(TagNode style : styles) {
            if(isJiraIssueStyle(style)) {
                style.getParent().removeChild(style);
            }
        }
    }

    private boolean isJiraIssueStyle(final TagNode style) {
        // Any style block whose text contains .jira-issue anywhere is removed whole, including any
        // other rules it holds.
        return style.getText().toString().contains(".jira-issue");
    }

    private void replaceIssues(final TagNode rootNode, final TagNode viewNode) {
        for(TagNode issue : getJiraIssues(rootNode)) {
            replaceIssue(issue, viewNode);
        }
    }

    private List<? extends TagNode> getJiraIssues(final TagNode rootNode) {
        return TagUtil.getElementsHasClass(rootNode, "jira-issue");
    }

    private void replaceIssue(final TagNode issue, final TagNode view) {
        // The search is recursive and case-sensitive and returns the first match, so all issues
        // that share a key look up that same view element.
        final TagNode issueView = view.findElementByAttValue("data-jira-key", issue.getAttributeByName("data-jira-key"), true, true);

        TagNode issueParent = issue.getParent();
        // keep the issue at its original position among its siblings
        int issueIndex = issueParent.getChildIndex(issue);
        issueParent.removeChild(issue);
        // With no matching view element, the issue stays removed and nothing takes its place.
        if (issueView != null) {
            issueParent.insertChild(issueIndex, issueView);
        }
    }
}
