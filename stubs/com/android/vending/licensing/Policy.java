// Stand-in for the licence library's policy type.
package com.android.vending.licensing;

public interface Policy {
}
