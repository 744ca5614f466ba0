package license.operator.misc;

import java.security.SecureRandom;

public final class LicenseCrypto {

    private static final byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private static byte[] cipherBlocks(org.bouncycastle.crypto.modes.a c, byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += c.a()) {
            c.a(data, i, out, i);
        }
        return out;
    }

    public static final byte[] decrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            byte[] encrypted = new byte[data.length - iv.length];

            System.arraycopy(data, 0, iv, 0, iv.length);
            System.arraycopy(data, iv.length, encrypted, 0, encrypted.length);

            // setup cipher parameters with key and IV
            org.bouncycastle.crypto.params.e keyParam = new org.bouncycastle.crypto.params.e(key);
            org.bouncycastle.crypto.params.f params = new org.bouncycastle.crypto.params.f(keyParam, iv);

            // setup cipher
            org.bouncycastle.crypto.modes.a c = new org.bouncycastle.crypto.modes.a(new org.bouncycastle.crypto.engines.a());
            c.a(false, params);
            return cipherBlocks(c, encrypted);
        } catch (Exception e) {
            System.out.println("Failed to Decrypt: " + e.toString());
        }
        return data;
    }

    public static byte[] decodeLicenseString(String license) {
        try {
            // strip prefix
            license = license.substring("aes-256-cbc$".length());
            license = license.trim();
            byte[] data = new byte[license.length() / 2];
            for (int i = 0; i < data.length; ++i) {
                String str = license.substring(i * 2, i * 2 + 2);
                data[i] = (byte) (Integer.parseInt(str, 16));
            }

            // setup cipher parameters with key and IV
            org.bouncycastle.crypto.params.e keyParam = new org.bouncycastle.crypto.params.e(key);
            org.bouncycastle.crypto.params.f params = new org.bouncycastle.crypto.params.f(keyParam, data, 0, 16);

            // setup cipher
            org.bouncycastle.crypto.modes.a c = new org.bouncycastle.crypto.modes.a(new org.bouncycastle.crypto.engines.a());
            c.a(false, params);

            byte[] iv = new byte[16];
            byte[] encrypted = new byte[data.length - iv.length];
            System.arraycopy(data, 0, iv, 0, iv.length);
            System.arraycopy(data, iv.length, encrypted, 0, encrypted.length);

            byte[] padded = cipherBlocks(c, encrypted);

            // extract size
            int size = 0;
            for (int i = 0; i < 4; ++i) {
                size <<= 8;
                size |= (padded[i] & 0x000000FF);
            }
            // sanity check
            if (size < 0 || size > padded.length - 4) {
                size = padded.length - 4;
            }
            // extract actual data
            byte[] cb = new byte[size];
            System.arraycopy(padded, 4, cb, 0, cb.length);
            return cb;
        } catch (Exception e) {
            System.out.println("Failed to decode: " + e.toString());
        }
        return null;
    }

    public static String encrypt(byte[] data) {
        try {
            SecureRandom rng = new SecureRandom();

            byte[] iv = new byte[16];
            for (int i = 0; i < iv.length; ++i) {
                iv[i] = (byte) (rng.nextInt());
            }

            // setup cipher parameters with key and IV
            org.bouncycastle.crypto.params.e keyParam = new org.bouncycastle.crypto.params.e(key);
            org.bouncycastle.crypto.params.f params = new org.bouncycastle.crypto.params.f(keyParam, iv);

            // setup cipher
            org.bouncycastle.crypto.modes.a c = new org.bouncycastle.crypto.modes.a(new org.bouncycastle.crypto.engines.a());
            c.a(true, params);

            // align data size
            int blockSize = c.a();
            int size = data.length + 4;
            if (size % blockSize != 0) {
                size += blockSize - (size % blockSize);
            }

            // create aligned buffer containing size and data
            int i = 0;
            byte[] cb = new byte[size];
            cb[i++] = (byte) (data.length >>> 24);
            cb[i++] = (byte) (data.length >> 16);
            cb[i++] = (byte) (data.length >> 8);
            cb[i++] = (byte) (data.length);
            for (int k = 0; k < data.length; ++k) {
                cb[i++] = data[k];
            }

            // fill remaining data with the size byte
            while (i % blockSize != 0) {
                cb[i++] = (byte) (data.length);
            }

            // encrypt data
            byte[] encrypted = cipherBlocks(c, cb);

            // compose result string
            StringBuffer result = new StringBuffer();
            result.append("aes-256-cbc$");
            for (i = 0; i < iv.length; ++i) {
                result.append(Integer.toHexString((iv[i] >> 4) & 0x0F));
                result.append(Integer.toHexString(iv[i] & 0x0F));
            }
            for (i = 0; i < encrypted.length; ++i) {
                result.append(Integer.toHexString((encrypted[i] >> 4) & 0x0F));
                result.append(Integer.toHexString(encrypted[i] & 0x0F));
            }

            return result.toString().trim();
        } catch (Exception e) {
            System.out.println("Failed to encode: " + e.toString());
        }
        return "";
    }
}
