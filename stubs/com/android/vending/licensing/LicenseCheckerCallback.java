// Stand-in for the licence library's callback type (the library is not served by any registry).
// a() = the licence server allows, b() = it refuses.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void a();

    void b();
}
