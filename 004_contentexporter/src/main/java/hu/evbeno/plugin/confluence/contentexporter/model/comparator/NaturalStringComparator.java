package hu.evbeno.plugin.confluence.contentexporter.model.comparator;

import java.util.Comparator;

/**
 * Compares strings the way people read them: runs of digits by their numeric value, the rest
 * letter by letter ignoring case, so "Page 2" comes before "Page 10". Null sorts first.
 */
public class NaturalStringComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        while (i < s1.length() && j < s2.length()) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(j);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = digitRunEnd(s1, i);
                int end2 = digitRunEnd(s2, j);
                int result = compareNumbers(s1.substring(i, end1), s2.substring(j, end2));
                if (result != 0) {
                    return result;
                }
                i = end1;
                j = end2;
            } else {
                int result = Character.compare(Character.toLowerCase(Character.toUpperCase(c1)),
                        Character.toLowerCase(Character.toUpperCase(c2)));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        int result = Integer.compare(s1.length() - i, s2.length() - j);
        return result != 0 ? result : s1.compareTo(s2);
    }

    private static int digitRunEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * Compares two digit runs by value without parsing them, so runs of any length work;
     * "007" and "7" are equal here.
     */
    private static int compareNumbers(String n1, String n2) {
        String t1 = n1.replaceFirst("^0+(?=.)", "");
        String t2 = n2.replaceFirst("^0+(?=.)", "");
        if (t1.length() != t2.length()) {
            return Integer.compare(t1.length(), t2.length());
        }
        return t1.compareTo(t2);
    }
}
