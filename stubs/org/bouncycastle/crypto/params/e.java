// A small stand-in for outside code that no registry serves (an obfuscated class name that
// license.operator.misc.LicenseCrypto uses): it holds the key bytes; the work is handed to javax.crypto.
package org.bouncycastle.crypto.params;

public class e {
    private final byte[] key;

    public e(byte[] key) {
        this.key = key.clone();
    }

    public byte[] getKey() {
        return key;
    }
}
