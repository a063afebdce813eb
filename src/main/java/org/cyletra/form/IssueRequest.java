/*
 * Mutable bean holding the inputs for a certificate request: names, key material picked by
 * pubType, extensions, template id, and the validity and serial fields used by updates. It does no
 * checking itself, so unset ints stay 0 and unset objects stay null until a reader of the form
 * checks them.
 */
package org.cyletra.form;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;

/**
 * Request form read by CertMan's issue, update and check requests. sender, recv and issuer are
 * X.500 name strings; pubType 1 takes pub (RSA), 2 takes sm2Pub (64 bytes X||Y).
 */
public class IssueRequest {
	private String subject;
	private String issuer;
	private String sender;
	private String recv;
	private int pubType;
	private RSAPublicKey pub;
	private byte[] sm2Pub;
	/**
	 * Maps extension OID strings to values; CertManTest expects each entry to become a critical
	 * extension whose octets are the value's bytes.
	 */
	private HashMap<String, String> hsExt;
	/**
	 * Sent as a SEQUENCE of one INTEGER under the control OID 1.3.6.1.5.5.7.5.1.100; the tests use
	 * 42.
	 */
	private int templateId;
	private Date notBefore;
	/**
	 * Length of the validity window in years, counted from notBefore: with period 3 the tests
	 * expect notAfter 1096 days later, three calendar years that include a leap day.
	 */
	private int period;
	/**
	 * Serial of the certificate being replaced, sent with issuer as the old-certificate id;
	 * certUpdate rejects a null serial, a null notBefore or a period of 0.
	 */
	private BigInteger serialNumber;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecv() {
		return recv;
	}

	public void setRecv(String recv) {
		this.recv = recv;
	}

	public int getPubType() {
		return pubType;
	}

	public void setPubType(int pubType) {
		this.pubType = pubType;
	}

	public RSAPublicKey getPub() {
		return pub;
	}

	public void setPub(RSAPublicKey pub) {
		this.pub = pub;
	}

	public byte[] getSm2Pub() {
		return sm2Pub;
	}

	public void setSm2Pub(byte[] sm2Pub) {
		this.sm2Pub = sm2Pub;
	}

	public HashMap<String, String> getHsExt() {
		return hsExt;
	}

	public void setHsExt(HashMap<String, String> hsExt) {
		this.hsExt = hsExt;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}
}
