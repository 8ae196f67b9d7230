// Stand-in for the licence library's AES obfuscator: it only keeps its constructor arguments.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
