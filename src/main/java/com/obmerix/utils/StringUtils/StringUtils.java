package com.obmerix.utils.StringUtils;

/**
 * Text matching for the local search filters.
 */
public class StringUtils {

    /**
     * True when every word of constraint starts some word of text, so "jo sm" matches "john smith".
     * Callers lower-case both sides. An empty constraint matches everything.
     */
    public static boolean filter(String text, String constraint) {
        String[] words = text.trim().split("\\s+");
        for (String part : constraint.trim().split("\\s+")) {
            if (part.length() == 0) {
                continue;
            }
            boolean found = false;
            for (String word : words) {
                if (word.startsWith(part)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
