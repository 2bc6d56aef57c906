// Stand-in for the app's backend server, which can't be had: the DES helper for the `key` parameter (DES/CBC/PKCS5Padding, Base64).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Key "CHANGEME" and IV "a2b4c6a8", as in the app's Apis.DES_KEY and Apis.iv. */
public final class Des {
    public static final String KEY = "CHANGEME";
    public static final String IV = "a2b4c6a8";

    private Des() {
    }

    /** Returns the plaintext, or null when the text is not valid Base64 DES output for this key. */
    public static String decrypt(String base64) {
        if (base64 == null) return null;
        try {
            // A '+' that reached us unescaped in a query string has become a space.
            byte[] in = Base64.getDecoder().decode(base64.trim().replace(' ', '+'));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.US_ASCII))),
                new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
        return c;
    }
}
