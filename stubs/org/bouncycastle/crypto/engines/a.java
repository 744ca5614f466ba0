// A small stand-in for outside code that no registry serves (an obfuscated class name that
// license.operator.misc.LicenseCrypto uses): it names the AES block cipher; the work is handed to javax.crypto.
package org.bouncycastle.crypto.engines;

public class a {
    public String getAlgorithmName() {
        return "AES";
    }

    public int getBlockSize() {
        return 16;
    }
}
