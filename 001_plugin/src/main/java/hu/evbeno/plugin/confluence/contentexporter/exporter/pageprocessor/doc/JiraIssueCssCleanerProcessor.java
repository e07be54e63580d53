/*
 * Rewrites the class attribute of every element that carries a data-jira-key attribute so it holds
 * only jira-issue. process searches the whole tree under rootNode and hands each match to
 * setClass. The page, viewNode, export context and statistics are not used.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.doc;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.List;

import org.htmlcleaner.TagNode;

public class JiraIssueCssCleanerProcessor extends PageProcessor {

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics stat) {
        @SuppressWarnings("unchecked")
        List<? extends TagNode> jiraIssues = rootNode.getElementListHavingAttribute("data-jira-key", true);
        for (TagNode issue : jiraIssues){
            setClass(issue);
        }
    }

    private void setClass(TagNode issue) {
        // The old class list is dropped, not merged, so an element with class "a b" ends up with
        // exactly "jira-issue".
        issue.removeAttribute("class");
        issue.addAttribute("class","jira-issue");
    }
}
