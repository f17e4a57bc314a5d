/*
 * Hands out AES ciphers, one per call, for decryption or encryption. Both use one key, built
 * lazily from keyText and kept in the static key field for later calls. The key bytes are keyText
 * in UTF-8, so that text must encode to 16, 24 or 32 bytes or init throws InvalidKeyException.
 */
package app.web.helper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String keyText = "YOUR_AES_KEY_16B";

    public static Key key;

    public static Cipher createDecryptCipher() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (key == null) {
            // 不需要每次解密都生成一次
            synchronized (AesCipher.class) {
                key = new SecretKeySpec(keyText.getBytes("UTF-8"), "AES");
            }
        }
        // Cipher objects hold state, so each caller gets its own. "AES" alone leaves mode and
        // padding to the provider default, which the other side must match.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher;
    }

    public static Cipher createEncryptCipher() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (key == null) {
            // 不需要每次解密都生成一次
            synchronized (AesCipher.class) {
                key = new SecretKeySpec(keyText.getBytes("UTF-8"), "AES");
            }
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }
}
