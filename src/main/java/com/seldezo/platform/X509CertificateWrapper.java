/*
 * Presents an existing X.509 certificate as a new object: the constructor stores the given
 * certificate, and each overridden method forwards its arguments to it, returning its result or
 * letting its exception propagate unchanged. No method adds state or logic of its own, so the
 * wrapper reads, verifies and compares like the certificate it holds.
 */
package com.seldezo.platform;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Wrapper for a X509Certificate that passes every call to the wrapped certificate.
 */

public class X509CertificateWrapper extends X509Certificate {

	/**
	 * Requires a non-null certificate: it is stored without checks, and every later call
	 * dereferences it, throwing NullPointerException on null.
	 */
	public X509CertificateWrapper(X509Certificate x509Certificate) {
		certificate = x509Certificate;
	}
	/**
	 * The only state; assigned just in the constructor, so one wrapper always forwards to the same
	 * certificate.
	 */
	private X509Certificate certificate;
	
	@Override
	public boolean equals(Object o) {
		// Equality and hashCode below both come from the wrapped certificate, keeping them
		// consistent with each other.
		return certificate.equals(o);
	}

	@Override
	public int getBasicConstraints() {
		// By the X509Certificate contract, -1 means the certificate is not a CA, otherwise it is
		// the allowed path length.
		return certificate.getBasicConstraints();
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return certificate.getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return certificate.getEncoded();
	}

	@Override
	public List getExtendedKeyUsage() throws CertificateParsingException {
		return certificate.getExtendedKeyUsage();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return certificate.getExtensionValue(oid);
	}

	@Override
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return certificate.getIssuerAlternativeNames();
	}

	@Override
	public Principal getIssuerDN() {
		return certificate.getIssuerDN();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		// Null when the certificate carries no issuer unique ID; the key usage and subject unique
		// ID getters likewise return null when absent.
		return certificate.getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return certificate.getIssuerX500Principal();
	}

	@Override
	public boolean[] getKeyUsage() {
		return certificate.getKeyUsage();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return certificate.getNonCriticalExtensionOIDs();
	}

	@Override
	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return certificate.getNotBefore();
	}

	@Override
	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	@Override
	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	@Override
	public String getSigAlgName() {
		return certificate.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return certificate.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return certificate.getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return certificate.getSignature();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return certificate.getSubjectAlternativeNames();
	}

	@Override
	public Principal getSubjectDN() {
		return certificate.getSubjectDN();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return certificate.getSubjectUniqueID();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return certificate.getSubjectX500Principal();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		// Yields the DER-encoded to-be-signed part, the bytes the signature covers.
		return certificate.getTBSCertificate();
	}

	@Override
	public int getVersion() {
		return certificate.getVersion();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return certificate.hasUnsupportedCriticalExtension();
	}

	@Override
	public int hashCode() {
		return certificate.hashCode();
	}

	@Override
	public String toString() {
		// Printing a wrapper gives the same text as printing the wrapped certificate.
		return certificate.toString();
	}

	@Override
	public void verify(PublicKey pubKey) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			SignatureException, CertificateException {
		// Failure is reported only by exception, as nothing is caught here.
		certificate.verify(pubKey);
	}

	@Override
	public void verify(PublicKey pubKey, String arg1)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException, CertificateException {
		// The second argument names the signature provider to use, per the verify(PublicKey,
		// String) contract.
		certificate.verify(pubKey, arg1);
	}

	@Override
	public void checkValidity() throws CertificateExpiredException,
			CertificateNotYetValidException {
		// Checks the current time against getNotBefore and getNotAfter.
		certificate.checkValidity();
	}

	@Override
	public void checkValidity(Date arg0) throws CertificateExpiredException,
			CertificateNotYetValidException {
		// Same check against the given date instead of now, e.g. a date past getNotAfter raises
		// CertificateExpiredException.
		certificate.checkValidity(arg0);
	}
}
