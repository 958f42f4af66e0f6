package neo.util;

/**
 * Utility class for common string tests.
 */
public class StringUtil {

    /**
     * Test whether a string is empty.
     * @param s the string
     * @return true if the string is null or "", false otherwise
     */
    public static boolean isEmpty(String s) {
        // The null test comes first, so a null string never reaches length().
        return s == null || s.length() == 0;
    }
}
