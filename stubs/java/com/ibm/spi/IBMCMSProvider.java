// Stand-in for the key tool's CMS security provider (not the real product).
package com.ibm.spi;

import java.security.Provider;

/**
 * Stand-in for the key management kit's CMS security provider, which RMUpdateSSL installs before
 * it starts the key tool. A plain provider registered under its class name; the stand-in key tool
 * does its key work through the JDK's own providers.
 */
public class IBMCMSProvider extends Provider
{
    public IBMCMSProvider()
    {
        // Registers no algorithms, unlike the real provider.
        super("com.ibm.spi.IBMCMSProvider", 1.0, "CMS key database provider (stand-in)");
    }
}
