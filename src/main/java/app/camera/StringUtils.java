/*
 * Null-safe emptiness checks: null and the empty string both count as empty.
 */
package app.camera;

public abstract class StringUtils {
    public static boolean isEmpty(String s) {
        return (s == null || s.isEmpty());
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
