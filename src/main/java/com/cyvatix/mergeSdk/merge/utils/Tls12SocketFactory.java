/*
 * Decorates another SSLSocketFactory so that each socket it creates has only TLSv1.2 enabled.
 * Every createSocket overload forwards to the delegate, casts the result to SSLSocket and narrows
 * its protocols, while cipher-suite queries pass straight through.
 */
package com.cyvatix.mergeSdk.merge.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class Tls12SocketFactory extends SSLSocketFactory {
	/**
	 * SSLContext.getInstance can throw NoSuchAlgorithmException, which is why the constructor
	 * declares it.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	private TrustManager trustManager = null;
	SSLSocketFactory delegate;

	public Tls12SocketFactory(SSLSocketFactory base) throws NoSuchAlgorithmException {
		delegate = base;
	}

	public SSLSocket createTls12Socket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes s.
		SSLSocket result = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
		// setEnabledProtocols throws IllegalArgumentException if the delegate's sockets do not
		// support TLSv1.2, so socket creation fails instead of falling back to another version.
		result.setEnabledProtocols(new String[] { "TLSv1.2" });
		return result;
	}

	@Override
	public Socket createSocket(Socket arg0, String arg1, int arg2, boolean arg3) throws IOException {
		return createTls12Socket(arg0, arg1, arg2, arg3);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket whose protocol list is fixed before connect is called.
		SSLSocket s = (SSLSocket) delegate.createSocket();
		s.setEnabledProtocols(new String[]{"TLSv1.2"});
		return s;
	}

	@Override
	public Socket createSocket(String arg0, int arg1) throws IOException, UnknownHostException {
		SSLSocket s = (SSLSocket) delegate.createSocket(arg0, arg1);
		s.setEnabledProtocols(new String[]{"TLSv1.2"});
		return s;
	}

	@Override
	public Socket createSocket(String arg0, int arg1, InetAddress arg2, int arg3)
			throws IOException, UnknownHostException {
		SSLSocket s = (SSLSocket) delegate.createSocket(arg0, arg1,arg2,arg3);
		s.setEnabledProtocols(new String[]{"TLSv1.2"});
		return s;
	}

	@Override
	public Socket createSocket(InetAddress arg0, int arg1) throws IOException {
		SSLSocket s = (SSLSocket) delegate.createSocket(arg0, arg1);
		s.setEnabledProtocols(new String[]{"TLSv1.2"});
		return s;
	}

	@Override
	public Socket createSocket(InetAddress arg0, int arg1, InetAddress arg2, int arg3) throws IOException {
		SSLSocket s = (SSLSocket) delegate.createSocket(arg0, arg1, arg2, arg3);
		s.setEnabledProtocols(new String[]{"TLSv1.2"});
		return s;
	}


	@Override
	public String[] getDefaultCipherSuites() {
		// Cipher choices are left to the delegate; only the protocol version is restricted.
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

}
