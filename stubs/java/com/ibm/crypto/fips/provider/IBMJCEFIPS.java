// Stand-in for the key tool's FIPS security provider (not the real product).
package com.ibm.crypto.fips.provider;

import java.security.Provider;

/**
 * Stand-in for the key management kit's FIPS cryptography provider, which RMUpdateSSL installs
 * before it starts the key tool. A plain provider registered under its class name; the stand-in
 * key tool does its key work through the JDK's own providers.
 */
public class IBMJCEFIPS extends Provider
{
    public IBMJCEFIPS()
    {
        // Registers no algorithms, unlike the real provider.
        super("com.ibm.crypto.fips.provider.IBMJCEFIPS", 1.0, "FIPS cryptography provider (stand-in)");
    }
}
