// Stand-in for the android-lockpattern library (haibison.android.lockpattern, not served by any
// registry): own code with the library's readable names, called members only.
package haibison.android.lockpattern.utils;

import android.content.Context;

import haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * A pluggable pattern codec, named by AlpSettings.Security.getEncrypterClass. It needs a public
 * no-argument constructor.
 */
public interface Encrypter {

    /** Turns the stored pattern back into cells. */
    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
