package com.solnomex.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegating to a captured instance avoids calling itself once it has been installed as the
 * default verifier.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {
    // captured when this class is first loaded, before HttpProxy installs it as the default
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) { 
        return PLATFORM_VERIFIER.verify(hostname, session); 
    } 
}
