// Stand-in for the android-lockpattern library (haibison.android.lockpattern, not served by any
// registry): own code with the library's readable names, called members only.
package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Pattern helpers.
 */
public final class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * The SHA-1 of the pattern (one byte per cell: its index 0-8, in drawing order) as lower-case
     * hex. This is the form the app stores and compares.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (LockPatternView.Cell cell : pattern) {
                md.update((byte) cell.getId());
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
