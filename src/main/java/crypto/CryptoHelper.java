package crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES encryption of short texts, Base64 in and out.
// The AES key is the SHA-256 digest of the key text, so any key text works.
// The third argument is either a 16-byte IV (AES/CBC/PKCS5Padding) or the name
// of the cipher to use without an IV (e.g. "AES").
public class CryptoHelper {

    public CryptoHelper() {
    }

    public String encrypt(String value, String key, String ivOrAlgorithm) throws Exception {
        Cipher cipher = cipherFor(Cipher.ENCRYPT_MODE, key, ivOrAlgorithm);
        return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String value, String key, String ivOrAlgorithm) throws Exception {
        Cipher cipher = cipherFor(Cipher.DECRYPT_MODE, key, ivOrAlgorithm);
        return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
    }

    // The clear text of an encrypted value
    public String clearValue(String value, String key, String ivOrAlgorithm) throws Exception {
        return decrypt(value, key, ivOrAlgorithm);
    }

    private Cipher cipherFor(int mode, String key, String ivOrAlgorithm) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        byte[] iv = ivOrAlgorithm.getBytes("UTF-8");
        Cipher cipher;
        if (iv.length == 16) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, new IvParameterSpec(iv));
        } else {
            cipher = Cipher.getInstance(ivOrAlgorithm);
            cipher.init(mode, secretKey);
        }
        return cipher;
    }
}
