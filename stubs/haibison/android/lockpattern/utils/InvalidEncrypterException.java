// Stand-in for the android-lockpattern library (haibison.android.lockpattern, not served by any
// registry): own code with the library's readable names, called members only.
package haibison.android.lockpattern.utils;

/**
 * Thrown when the configured Encrypter class cannot be loaded or made.
 */
public class InvalidEncrypterException extends RuntimeException {

    public InvalidEncrypterException() {
        super();
    }
}
