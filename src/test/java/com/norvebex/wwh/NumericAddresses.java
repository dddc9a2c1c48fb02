package com.norvebex.wwh;

import android.net.InetAddresses;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup for every test and the start command (robolectric.properties): only an address written in digits is
 * numeric, as a device's libc parses it. Robolectric answers that numeric-only lookup by resolving the name, so the
 * OSS client took its https host for an IP and refused it.
 */
@Implements(InetAddresses.class)
public class NumericAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return com.google.common.net.InetAddresses.isInetAddress(address);
    }
}
