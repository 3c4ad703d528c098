/*
 * Decorates another X509TrustManager. Each client and server check passes the certificates through
 * wrapCertificates, so the delegate sees each one inside an X509CertificateWrapper. Accepted
 * issuers come straight from the delegate. It does no checking of its own, so every verdict is the
 * delegate's.
 */
package com.seldezo.platform;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class WrappingTrustManager implements X509TrustManager
{
	private final X509TrustManager delegate;

	/**
	 * The delegate must be non-null, because every method calls it directly.
	 */
	public WrappingTrustManager(X509TrustManager delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
	{
		delegate.checkClientTrusted(wrapCertificates(certificates), authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
	{
		delegate.checkServerTrusted(wrapCertificates(certificates), authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return delegate.getAcceptedIssuers();
	}

    /**
     * Wraps each certificate in an X509CertificateWrapper.
     */
    private X509Certificate[] wrapCertificates(
        X509Certificate[] certificates)
    {
        // Null or empty arrays reach the delegate unchanged. Otherwise the delegate gets a new
        // array of wrappers and the caller's array is left as it was.
        if (certificates != null && certificates.length > 0)
        {
            X509Certificate[] wrapped = new X509Certificate[certificates.length];
            for (int i = 0; i < certificates.length; i++)
            {
            	wrapped[i] = new X509CertificateWrapper(certificates[i]);
            }
            certificates = wrapped;
        }
        return certificates;
    }
}
