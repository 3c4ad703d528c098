/*
 * Validates TLS peers against a single bundled root certificate rather than the system store.
 * Hosts on a fixed list use one certificate asset, and every other host uses a second one. Each
 * asset becomes a lazily cached X509TrustManager. A server check first matches the leaf
 * certificate's CN against the expected host name, then delegates chain validation with each
 * certificate wrapped in X509CertificateWrapper. If the CA failed to load, server checks throw
 * while client checks do nothing.
 */
package com.seldezo.platform;

import android.os.SystemClock;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;
import com.seldezo.client.core.Logger;
import com.seldezo.ui.SeldezoBase;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SeldezoTrustManager implements X509TrustManager
{
	private final String hostName;
	private final X509TrustManager trustManager;

	public SeldezoTrustManager(String hostName)
	{
		this.hostName = hostName;
		// The CA choice is fixed at construction. A null host name is never on the list, so it
		// gets the second CA.
		trustManager = isTrustedHost(hostName) ? getSeldezoTrustManager() : getZesTrustManager();
	}

	private static final String[] trustedHosts = new String[] { "tls.seldezo.com", "tls.zellowork.com" };

	public static boolean isTrustedHost(String hostName)
	{
		// A host uses the first CA only when it appears whole in trustedHosts, as found by
		// BufferPool.indexOf.
		return (hostName != null) && (BufferPool.indexOf(trustedHosts, hostName) > -1);
	}

	private static X509TrustManager seldezoRootCaManager = null;
	/**
	 * Double-checked lazy load shared by all instances. If loading fails the field stays null, so
	 * the next call tries again.
	 */
	private static X509TrustManager getSeldezoTrustManager()
	{
		if (seldezoRootCaManager == null)
		{
			synchronized (SeldezoTrustManager.class)
			{
				if (seldezoRootCaManager == null)
				{
					seldezoRootCaManager = loadTrustManager("seldezo-root-ca.crt");
				}
			}
		}
		return seldezoRootCaManager;
	}

	private static X509TrustManager zesRootCaManager = null;
	private static X509TrustManager getZesTrustManager()
	{
		if (zesRootCaManager == null)
		{
			synchronized (SeldezoTrustManager.class)
			{
				if (zesRootCaManager == null)
				{
					zesRootCaManager = loadTrustManager("zes-root-ca.crt");
				}
			}
		}
		return zesRootCaManager;
	}

	/**
	 * Builds an in-memory KeyStore holding only the asset's certificate under the alias "ca". It
	 * then takes the first manager from the default TrustManagerFactory, which must be an
	 * X509TrustManager. Any failure is logged and returns null.
	 */
	private static X509TrustManager loadTrustManager(String fileName)
	{
		X509TrustManager trustManager = null;
		long t = TimeUtils.getElapsedMillis();
		InputStream in = null;
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			in = SeldezoBase.getInstance().getAssets().open(fileName);
			Certificate ca = cf.generateCertificate(in);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initialises an empty keystore, which is needed before entries can
			// be set.
			ks.load(null, null);
			ks.setCertificateEntry("ca", ca);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			TrustManager[] tms = tmf.getTrustManagers();
			if ((tms == null) || (tms.length <= 0) || !(tms[0] instanceof X509TrustManager))
			{
				throw new Exception("No valid trust managers returned");
			}
			trustManager = (X509TrustManager)tms[0];
			Logger.logInfo("Loaded Seldezo CA from " + fileName + " in " + (SystemClock.elapsedRealtime() - t) + " ms");
		}
		catch (Exception ex)
		{
			Logger.logWarning("Failed to load Seldezo CA: " + ex);
		}
		finally
		{
			// The asset stream is closed on both the success path and the failure path.
			Strings.closeQuietly(in);
		}
		return trustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
	{
		if ((certificates != null) && (certificates.length > 0) && (trustManager != null))
		{
			trustManager.checkClientTrusted(wrapCertificates(certificates), authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
	{
		if ((certificates != null) && (certificates.length > 0))
		{
			// Only the first certificate's subject is read. The canonical form gives lower-case
			// attribute names, which is why the loop looks for "cn=".
			String dn = certificates[0].getSubjectX500Principal().getName("CANONICAL");
			if (trustManager != null)
			{
				if (hostName != null)
				{
					String cn = "";
					if (dn != null)
					{
						// Splits on every comma and takes the first element that starts with
						// "cn=". For example, "cn=host1,o=org" gives "host1". With no cn, cn stays
						// "", which cannot equal a non-empty host name.
						for (String e : dn.split(","))
						{
							if (e.startsWith("cn="))
							{
								cn = e.substring(3);
								break;
							}
						}
					}
					// The CN must equal the host name apart from case, compared as literal text.
					if (!hostName.equalsIgnoreCase(cn))
					{
						throw new CertificateException("Certificate name doesn't match: " + cn + " vs " + hostName);
					}
				}
				else
				{
					AppLog.log("WARNING. Skipped CN check", "entry", "WARNING. Skipped CN check");
				}
				// Chain validation runs only after the name check passes, and it works on wrapped
				// copies of the certificates.
				trustManager.checkServerTrusted(wrapCertificates(certificates), authType);
			}
			else
			{
				AppLog.log("WARNING. Skipped CA check", "entry", "WARNING. Skipped CA check");
				throw new CertificateException("No trust manager available");
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		X509Certificate[] certs = null;
		// Returns null when no CA was loaded.
		if (trustManager != null)
		{
			certs = trustManager.getAcceptedIssuers();
		}
		return certs;
	}

    /**
     * Wraps each certificate in an X509CertificateWrapper.
     */
    private X509Certificate[] wrapCertificates(
        X509Certificate[] certificates)
    {
        // Null or empty input is returned as it is. Otherwise a new array of wrappers is built, so
        // the caller's array is not changed.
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
