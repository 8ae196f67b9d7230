// Stand-in for the licence library's short-named callback interface that the game implements.
package com.android.vending.licensing;

public interface p extends LicenseCheckerCallback {
}
