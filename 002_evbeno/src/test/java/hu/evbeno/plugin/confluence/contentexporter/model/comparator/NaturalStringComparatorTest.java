/*
 * Pins the order NaturalStringComparator gives. Digit runs compare by numeric value, letters
 * compare without regard to case, and null sorts first. Values that compare equal fall back to
 * their plain text.
 */
package hu.evbeno.plugin.confluence.contentexporter.model.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class NaturalStringComparatorTest {

    private static List<String> sorted(String... values) {
        List<String> list = new ArrayList<>(Arrays.asList(values));
        list.sort(new NaturalStringComparator());
        return list;
    }

    @Test
    void digitRunsCompareByValueOfAnyLength() {
        // The 21-digit run is beyond the range of long, so numeric comparison must work at any
        // length; "Page 10" precedes "Page 10a" because it ends first.
        assertEquals(Arrays.asList("Page 1", "Page 2", "Page 10", "Page 10a", "Page 99999999999999999999", "Page 100000000000000000000"),
                sorted("Page 100000000000000000000", "Page 10", "Page 10a", "Page 2", "Page 99999999999999999999", "Page 1"));
    }

    @Test
    void lettersIgnoreCaseAndNullComesFirst() {
        assertEquals(Arrays.asList(null, "apple", "Banana", "cherry"), sorted("cherry", "Banana", null, "apple"));
    }

    @Test
    void equalValuesAreOrderedByTheirText() {
        NaturalStringComparator comparator = new NaturalStringComparator();
        // 007 and 7 are equal in value, as are A and a, so the text tiebreak puts 007 before 7 and
        // A before a, giving a stable total order.
        assertEquals(Arrays.asList("007", "7", "A", "a"), sorted("a", "7", "A", "007"));
        assertEquals(0, comparator.compare("Page 7", "Page 7"));
    }
}
