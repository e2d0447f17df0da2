/*
 * Tells Mac from Windows by the prefix of os.name, which is read once and lowercased under the
 * root locale.
 */
package at.lineapp.lineapplib.utils.os;

import java.util.Locale;

public class OS {

    private static final String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static boolean isMac() {
        return name.startsWith("mac");
    }

    public static boolean isWindows() {
        return name.startsWith("windows");
    }
}
