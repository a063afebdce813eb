/*
 * Holds an SM2 key pair as three byte arrays: the private scalar and the public x and y. The
 * setters store the given arrays without copying.
 */
package org.cyletra.certman.sm2.keypair;

public class Sm2KeyPair {
	private byte[] pubKeyX;
	private byte[] pubKeyY;
	private byte[] priKey;

	public byte[] getPriKey() {
		return priKey;
	}

	public void setPriKey(byte[] priKey) {
		this.priKey = priKey;
	}

	public byte[] getPubKeyX() {
		return pubKeyX;
	}

	public void setPubKeyX(byte[] pubKeyX) {
		this.pubKeyX = pubKeyX;
	}

	public byte[] getPubKeyY() {
		return pubKeyY;
	}

	public void setPubKeyY(byte[] pubKeyY) {
		this.pubKeyY = pubKeyY;
	}

}
