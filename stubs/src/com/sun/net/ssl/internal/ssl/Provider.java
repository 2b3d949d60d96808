/*
 * Stand-in for the old JSSE provider class, which Java 17 no longer has. StarView only installs
 * it on a runtime without javax.net.ssl; this one registers an empty provider.
 */
package com.sun.net.ssl.internal.ssl;

public class Provider extends java.security.Provider {

    public Provider() {
	// Registers no services, unlike the JSSE provider, which supplies SSLContext and the key and
	// trust manager factories.
	super("SunJSSE-stand-in", "1.0", "Stand-in for the old JSSE provider");
    }
}
