// A small stand-in for outside code that no registry serves (an obfuscated class name that
// license.operator.misc.LicenseCrypto uses): a key together with an IV; the work is handed to javax.crypto.
package org.bouncycastle.crypto.params;

public class f {
    private final e key;
    private final byte[] iv;

    public f(e key, byte[] iv) {
        this(key, iv, 0, iv.length);
    }

    public f(e key, byte[] iv, int off, int len) {
        this.key = key;
        this.iv = new byte[len];
        System.arraycopy(iv, off, this.iv, 0, len);
    }

    public e getKey() {
        return key;
    }

    public byte[] getIV() {
        return iv;
    }
}
