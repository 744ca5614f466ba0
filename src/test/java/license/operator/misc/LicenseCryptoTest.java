/*
 * Checks that LicenseCrypto.decrypt undoes AES in CBC mode without padding when its input is the
 * 16-byte IV followed by the ciphertext.
 */
package license.operator.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class LicenseCryptoTest {

    @Test
    void decryptGivesBackWhatJavaxCryptoEncrypted() throws Exception {
        // The text is exactly 32 ASCII bytes, which is two AES blocks; NoPadding rejects input
        // that is not a whole number of blocks.
        byte[] plain = "licence block of thirty-two byte".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = new byte[16];
        // A fresh random IV is used on each run, so the test passes only if decrypt takes the IV
        // from the data.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);

        // The data is laid out as the IV at bytes 0–15, followed by the ciphertext at bytes 16–47.
        byte[] data = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);

        assertArrayEquals(plain, LicenseCrypto.decrypt(data));
    }
}
