// Stand-in for the licence library's obfuscator type (used by the policy stand-in only as a value).
package com.android.vending.licensing;

public interface Obfuscator {
}
