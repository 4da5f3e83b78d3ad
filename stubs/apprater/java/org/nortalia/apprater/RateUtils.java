/*
 * Replacement for the maker's rating library (not served anywhere), written from the app's
 * calls: RateUtils holds its small helpers.
 */
package org.nortalia.apprater;

public class RateUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
