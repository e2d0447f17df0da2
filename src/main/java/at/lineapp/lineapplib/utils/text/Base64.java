package at.lineapp.lineapplib.utils.text;

/**
 * Standard Base64 alphabet, as the licence certificates and hello avatars use it.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // Standard alphabet with = padding, no line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        // Bad characters or padding throw IllegalArgumentException.
        return java.util.Base64.getDecoder().decode(data);
    }
}
