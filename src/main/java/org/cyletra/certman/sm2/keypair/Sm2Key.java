/*
 * Generates SM2 key pairs on the prime curve whose parameters come as hex strings from SM2Para,
 * and packs them into fixed-width byte arrays. generateKeyPair picks a private scalar d and
 * multiplies the base point G by it to get the public point. It then turns d, x and y each into a
 * 32-byte big-endian array stored in an Sm2KeyPair. The shared instance from getInstance carries
 * no state, so calls need no order.
 */
package org.cyletra.certman.sm2.keypair;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.cyletra.utils.SM2Para;
import org.cyletra.utils.Sm2Utils;

public class Sm2Key {
	private Sm2Key() {
	}

	private static Sm2Key instance = null; // 单例对象

	public static Sm2Key getInstance() {
		if (instance == null) {
			synchronized (Sm2Key.class) {
				if (instance == null) {
					instance = new Sm2Key();
				}
			}
		}
		return instance;
	}

	/**
	 * 按照SM2Para中的曲线参数生成国密密钥对<br>
	 * 
	 * @return 以SM2Keypair形式返回生成的密钥对
	 */
	public Sm2KeyPair generateKeyPair() {
		// Entries 0 to 5 are read in this order as p, a, b, order n, and base point x and y; the
		// curve is rebuilt on every call.
		BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
		BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
		BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
		BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
		BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
		BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);
		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		// d is drawn through Sm2Utils.random with n − 1 as its bound.
		BigInteger d = Sm2Utils.random(ecc_n.subtract(BigInteger.ONE));
		ECPoint G = ecc_curve.createPoint(ecc_gx, ecc_gy);
		// normalize gives affine coordinates, so getXCoord and getYCoord below return the real x
		// and y.
		ECPoint p = G.multiply(d).normalize();

		Sm2KeyPair keyPair = new Sm2KeyPair();

		// toByteArray is two's complement, so a 32-byte value with its top bit set comes back as
		// 33 bytes led by 0x00, which is dropped. A value below 2^248 comes back with 31 bytes or
		// fewer and is right-aligned into zeros: 30 bytes, for example, go to offsets 2 to 31.
		byte[] tpri = d.toByteArray();
		byte[] pri = new byte[32]; // 私钥是32字节
		// 因为可能会出现一字节的0x00字符
		if (tpri.length > 32 && tpri[0] == (byte) 0) {
			System.arraycopy(tpri, 1, pri, 0, pri.length);
			keyPair.setPriKey(pri);
		} else if (tpri.length == 32) {
			keyPair.setPriKey(tpri);
		} else if (tpri.length < 32) {
			System.arraycopy(tpri, 0, pri, pri.length - tpri.length,
					tpri.length);
			keyPair.setPriKey(pri);
		}

		// Applies the same 32-byte normalisation as the private key to the affine x coordinate.
		byte[] tpubX = p.getXCoord().toBigInteger().toByteArray();
		byte[] pubX = new byte[32]; // 公钥的x和y坐标皆32字节
		// 因为可能会出现一字节的0x00字符
		if (tpubX.length > 32 && tpubX[0] == (byte) 0) {
			System.arraycopy(tpubX, 1, pubX, 0, pubX.length);
			keyPair.setPubKeyX(pubX);
		} else if (tpubX.length == 32) {
			keyPair.setPubKeyX(tpubX);
		} else if (tpubX.length < 32) {
			System.arraycopy(tpubX, 0, pubX, pubX.length - tpubX.length,
					tpubX.length);
			keyPair.setPubKeyX(pubX);
		}

		// Applies the same normalisation to the y coordinate.
		byte[] tpubY = p.getYCoord().toBigInteger().toByteArray();
		byte[] pubY = new byte[32]; // 公钥的x和y坐标皆32字节
		// 因为可能会出现一字节的0x00字符
		if (tpubY.length > 32 && tpubY[0] == (byte) 0) {
			System.arraycopy(tpubY, 1, pubY, 0, pubY.length);
			keyPair.setPubKeyY(pubY);
		} else if (tpubY.length == 32) {
			keyPair.setPubKeyY(tpubY);
		} else if (tpubY.length < 32) {
			System.arraycopy(tpubY, 0, pubY, pubY.length - tpubY.length,
					tpubY.length);
			keyPair.setPubKeyY(pubY);
		}

		return keyPair;
	}

	// test
	public static void main(String[] args) {
		Sm2Key s = Sm2Key.getInstance();

		// Prints fresh key pairs in hex without end, until the process is stopped.
		while (true) {
			Sm2KeyPair ret = s.generateKeyPair();
			System.out.println("pri:  "+Hex.toHexString(ret.getPriKey()));
			System.out.println("pubx: "+Hex.toHexString(ret.getPubKeyX()));
			System.out.println("puby: "+Hex.toHexString(ret.getPubKeyY()));
			System.out.println("---------------------------------------------------------------------------------");
		}
	}
}
