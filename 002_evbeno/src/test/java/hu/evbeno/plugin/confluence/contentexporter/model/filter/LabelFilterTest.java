/*
 * Specifies LabelFilter. Labels are split from a string separated by commas or whitespace. A page
 * passes when any of its labels equals a listed one exactly, and a null list accepts every page
 * that is not null.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import org.junit.jupiter.api.Test;

class LabelFilterTest {

    private static ConfluencePage page(String... labels) {
        ConfluencePage page = new ConfluencePage(1L, "Page");
        for (String label : labels) {
            page.addLabel(1L, "global", label);
        }
        return page;
    }

    @Test
    void noLabelsAcceptsAllContentButNull() {
        LabelFilter filter = new LabelFilter(null);
        assertTrue(filter.accept(page()));
        assertTrue(filter.accept(page("x")));
        assertFalse(filter.accept(null));
    }

    @Test
    void anyListedLabelMatchesExactly() {
        // Commas and runs of spaces both separate, giving draft, final and public; Final and
        // drafts miss because matching is case-sensitive and whole-label.
        LabelFilter filter = new LabelFilter("draft, final  public");
        assertTrue(filter.accept(page("other", "public")));
        assertTrue(filter.accept(page("final")));
        assertFalse(filter.accept(page("Final", "drafts")));
        assertFalse(filter.accept(page()));
    }

    @Test
    void blankLabelsRejectEverything() {
        // A list of only separators yields no label and rejects everything, unlike null, which
        // accepts all.
        assertFalse(new LabelFilter(" , ").accept(page("draft")));
    }
}
