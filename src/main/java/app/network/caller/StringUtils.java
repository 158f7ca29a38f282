/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package app.network.caller;

public class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
