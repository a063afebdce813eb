/*
 * Mutable bean naming a certificate to revoke by issuer and serial, with the sender and recipient
 * names and a reason code.
 */
package org.cyletra.form;

import java.math.BigInteger;

/**
 * Request form read by CertMan.certRevocation: the certificate is named by issuer and serial.
 */
public class RevocationRequest {
	private String issuer;
	private String sender;
	private String recv;
	/**
	 * Caller's code, which is remapped before encoding: the tests expect 1→8, 2→6, 3→5 and 4→4 as
	 * the CRL reasonCode.
	 */
	private int reason;
	private BigInteger serialNumber;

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

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}
}
