package neo.util;

/**
 * Utility class for decoding Base64 data, such as that of an HTTP BASIC
 * authorization header.
 */
public class Base64 {

    /**
     * Decode Base64 characters.
     * @param data the encoded characters
     * @return the decoded bytes
     */
    public static byte[] decode(char[] data) {
        // Throws IllegalArgumentException if the characters are not valid Base64.
        return java.util.Base64.getDecoder().decode(new String(data));
    }
}
