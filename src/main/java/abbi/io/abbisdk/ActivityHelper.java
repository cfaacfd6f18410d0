package abbi.io.abbisdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the strings that SecuredStorage and WalkMeDataStore keep on the device: AES/CBC with a
 * key derived from the app's package name and the device's ANDROID_ID, so every context of the
 * same app on the same device reads what another wrote. The stored form is Base64 of the random
 * 16-byte IV followed by the cipher text.
 */
public class ActivityHelper {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final int IV_LENGTH = 16;

    /**
     * Null when no context was available (neither the given one nor the application); encrypt and
     * decrypt then return null.
     */
    public SecretKeySpec key;

    public ActivityHelper(Context context) {
        try {
            Context ctx = context != null ? context : ABBI.getApp();
            if (ctx != null) {
                String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                byte[] seed = (ctx.getPackageName() + ":" + androidId).getBytes("UTF-8");
                key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "AES");
            }
        } catch (Exception e) {
            SdkLogger.error("failed to create storage key " + e.getMessage());
        }
    }

    /**
     * Returns null for null input, without a key, or when encryption fails.
     */
    public String encrypt(String value) {
        if (value == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));

            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            SdkLogger.error("failed to encrypt " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null for null or empty input, without a key, or when the text was not written by
     * encrypt with the same key.
     */
    public String decrypt(String value) {
        if (value == null || value.isEmpty() || key == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            SdkLogger.error("failed to decrypt " + e.getMessage());
            return null;
        }
    }
}
