/*
 * Scrambles a string by four successive suffix reversals. It returns null for null input and for
 * any text of four characters or fewer.
 */
package com.pelvetra.util.text;

import org.apache.commons.lang3.StringUtils;

public final class TextProcessor {

    public static String process(final String text) {

        String result = null;

        int length = 0;
        if (text == null) {
            length = "".length();
        } else {
            length = text.length();
        }

        if (length > 0) {
            final int maxCharsToCheck = 4;

            if (maxCharsToCheck < length) {
                result = text;
                // Each pass keeps the first i characters and reverses the rest. For example,
                // 'abcdef' becomes 'fedcba', then 'fabcde', then 'faedcb', then 'faebcd'.
                for (int i = 0; i < maxCharsToCheck; i++) {
                    result = result.substring(0, i) + StringUtils.reverse(result.substring(i));
                }
            }
        }

        return result;
    }
}
