package org.elnetra.utils.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS套接字工厂：信任给定KeyStore中的证书(用于NetUtil.getNewHttpClientForSSL)。The server's
 * chain must lead to a certificate in the store; the host name is checked as usual.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	public SSLSocketFactoryEx(KeyStore truststore) throws GeneralSecurityException {
		super(truststore);
	}
}
