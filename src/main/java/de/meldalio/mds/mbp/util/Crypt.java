/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, using a key
 * built once from a fixed string. This only happens while the sms_encryption_enabled resource is
 * true; otherwise the bytes pass through unchanged.
 */
package de.meldalio.mds.mbp.util;

import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the content. Enabled if {@code R.bool.sms_encryption_enabled} is {@code true}.
 */
public final class Crypt {

    /**
     * Built once when the class loads; createKey returns null if UTF8 encoding is unavailable.
     */
    private static final SecretKeySpec KEY_SPEC = createKey();

    private static SecretKeySpec createKey() {
        SecretKeySpec key = null;
        try {
            String KEY = "REPLACE_WITH_24_CHAR_KEY";
            // DESede takes 24 key bytes, which come from the string's UTF-8 encoding.
            key = new SecretKeySpec(KEY.getBytes("UTF8"), "DESede");
        } catch (UnsupportedEncodingException e) {
        }
        return key;
    }

    private Crypt() {
    }

    public static byte[] encrypt(byte[] payload) {
        return crypt(payload, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(byte[] payload) {
        return crypt(payload, Cipher.DECRYPT_MODE);
    }

    private static byte[] crypt(byte[] payload, int mode) {
        // The flag is read on every call, so a changed resource applies without reloading the
        // class.
        if (MbpApplication.get().getResources().getBoolean(R.bool.sms_encryption_enabled)) {
            try {
                Cipher desCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                desCipher.init(mode, KEY_SPEC);
                // doFinal adds padding on encryption and strips it on decryption.
                payload = desCipher.doFinal(payload);
            } catch (GeneralSecurityException e) {
                Log.w("Crypt", "GeneralSecurityException. Error on crypting the input - probably a plain text message.", e);
                // Any failure returns a zero-length array rather than the input, so callers see
                // empty output.
                payload = new byte[0];
            } catch (RuntimeException e) {
                Log.w("Crypt", "RuntimeException. Error on crypting the input - probably a plain text message.", e);
                payload = new byte[0];
            }
        }
        return payload;
    }
}
