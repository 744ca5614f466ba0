// A small stand-in for outside code that no registry serves (an obfuscated class name that
// license.operator.misc.LicenseCrypto uses): CBC mode over a block cipher, one block per call; the work is
// handed to javax.crypto (AES/CBC/NoPadding).
package org.bouncycastle.crypto.modes;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class a {
    private final org.bouncycastle.crypto.engines.a engine;
    private Cipher cipher;

    public a(org.bouncycastle.crypto.engines.a engine) {
        this.engine = engine;
    }

    /** Starts encrypting (true) or decrypting (false) with the given key and IV. */
    public void a(boolean forEncryption, org.bouncycastle.crypto.params.f params) throws GeneralSecurityException {
        String name = engine.getAlgorithmName();
        cipher = Cipher.getInstance(name + "/CBC/NoPadding");
        cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(params.getKey().getKey(), name), new IvParameterSpec(params.getIV()));
    }

    /** The block size in bytes. */
    public int a() {
        return engine.getBlockSize();
    }

    /** Processes one block from in at inOff into out at outOff; the chain carries on to the next call. */
    public int a(byte[] in, int inOff, byte[] out, int outOff) {
        if (cipher == null)
            throw new IllegalStateException("cipher not initialised");
        try {
            return cipher.update(in, inOff, a(), out, outOff);
        } catch (ShortBufferException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
