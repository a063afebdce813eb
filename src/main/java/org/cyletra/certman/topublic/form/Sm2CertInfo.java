/*
 * Holds the fields describing one SM2 certificate: subject name and DN, public key bytes, id,
 * validity times, issuer name and serial, to-be-signed bytes and signature value. Each field is
 * set and read through plain accessors. Only getExt reads the parsed structure held in cert,
 * pulling an extension value out of its TBS part. The other fields are stored independently of
 * cert, and nothing here keeps them consistent with it.
 */
package org.cyletra.certman.topublic.form;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class Sm2CertInfo {
	private String cn;
	private byte[] pub;
	private byte[] certid;
	private Time startDate, endDate;
	private X509CertificateStructure cert;
	private String issuerCN, issuerSearial;
	private byte[] tbsCertificate;
	private byte[] signValue;
	private String dn;

	/**
	 * Returns null when oid is empty, cert is unset, or the extension is absent; otherwise it
	 * decodes the extension's octets as GBK text. A null oid throws NullPointerException at the
	 * equals check, and a malformed oid string makes the identifier constructor throw.
	 */
	public String getExt(String oid) throws UnsupportedEncodingException {
		String ret = null;

		if (oid.equals("") || cert == null) {
		} else {
			X509Extensions exts = cert.getTBSCertificate().getExtensions();
			// Stays null if the certificate has no extensions or lacks this one.
			X509Extension ext = exts == null ? null : exts.getExtension(new ASN1ObjectIdentifier(oid));
			if (ext != null) {
				// These octets are the whole stored extension value, including any inner DER tag
				// and length.
				ret = new String(ext.getValue().getOctets(), "gbk");
			}
		}
		return ret;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public byte[] getPub() {
		return pub;
	}

	public void setPub(byte[] pub) {
		this.pub = pub;
	}

	public Time getStartDate() {
		return startDate;
	}

	public void setStartDate(Time startDate) {
		this.startDate = startDate;
	}

	public Time getEndDate() {
		return endDate;
	}

	public void setEndDate(Time endDate) {
		this.endDate = endDate;
	}

	public byte[] getCertid() {
		return certid;
	}

	public void setCertid(byte[] certid) {
		this.certid = certid;
	}

	public X509CertificateStructure getCert() {
		return cert;
	}

	public void setCert(X509CertificateStructure cert) {
		this.cert = cert;
	}

	public String getIssuerCN() {
		return issuerCN;
	}

	public void setIssuerCN(String issuerCN) {
		this.issuerCN = issuerCN;
	}

	public String getIssuerSearial() {
		return issuerSearial;
	}

	public void setIssuerSearial(String issuerSearial) {
		this.issuerSearial = issuerSearial;
	}

	public byte[] getTbsCertificate() {
		return tbsCertificate;
	}

	public void setTbsCertificate(byte[] tbsCertificate) {
		this.tbsCertificate = tbsCertificate;
	}

	public byte[] getSignValue() {
		return signValue;
	}

	public void setSignValue(byte[] signValue) {
		this.signValue = signValue;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}
}
