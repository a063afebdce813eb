/*
 * Produces and checks SM2 signatures on the curve whose parameters come from SM2Para.sm2_param as
 * hex strings (p, a, b, n, Gx, Gy), rebuilt into a BouncyCastle Fp curve on every call. The two
 * standard methods hash SM3(Z || msg), with Z from Sm2Utils.Sm2GetZ over the user ID and public
 * key. The carrier-certificate variants and sm2Verify hash only the message, while sm2Sign takes
 * the message bytes themselves as the digest value. Signers draw k from Sm2Utils.random and retry
 * until r and s pass the scheme's checks, then emit a 64-byte r||s with each half left-padded to
 * 32 bytes. Verifiers split that block, reject points off the curve and values outside [1, n-1],
 * then recompute r from sG + tP.
 */
package org.cyletra.certman.sm2.dsa;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.cyletra.utils.HexUtils;
import org.cyletra.utils.SM2Para;
import org.cyletra.utils.Sm2Utils;

/**
 * SM2签名与验签.
 * <pre>
 * 	签名生成算法
 *      设待签名信息为M,使用以下步骤
 *      (1) 置M=M',hash-value=sm3(M)
 *      (2) 随机数k属于(0,n)
 *      (3) 计算椭圆曲线点k*G =(x1,y1),将x1转换为整数
 *      (4) 计算r=(e + x1) mod n, 若r=0或r+k==n,则回到(2)
 *      (5) 计算 s=((1+dA)^-1 * (k-r*dA)) mod n,
 *      (6) 若s=0,则回到(2)
 *      (7) 将r和s转换为字节串，即签名结果
 * </pre>
 */
public class SM2Dsa {

	/**
	 * 私有构造方法
	 */
	private SM2Dsa() {
	}

	/**
	 * 单例
	 */
	private static SM2Dsa instance = null;

	/**
	 * 获取单例
	 *
	 * @return 本类对象示例
	 */
	public static SM2Dsa getInstance() {
		// The outer check skips the lock once the instance exists; the inner check, made while
		// holding the class lock, stops a thread that waited on the lock from creating a second
		// instance.
		if (instance == null) {
			synchronized (SM2Dsa.class) {
				if (instance == null) {
					instance = new SM2Dsa();
				}
			}
		}
		return instance;
	}

	/**
	 * SM2标准的签名算法
	 *
	 * @param userId : 用户的ID
	 * @param msg : 待签名的原始数据
	 * @param pri : 私钥
	 * @param pub : 公钥
	 * @return 签名数据
	 */
	public byte[] sm2StandardSign(byte[] userId, byte[] msg, byte[] pri, byte[] pub) {
		if (userId == null || userId.length == 0) {
			// A null or empty ID falls back to the 16-byte ASCII default identifier, so Z is
			// always computed over a non-empty ID.
			userId = "1234567812345678".getBytes();
		}
		// All six curve values are parsed from hex on every call, in the order p, a, b, n, Gx, Gy;
		// nothing is cached between calls.
		BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
		BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
		BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
		BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
		BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
		BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);

		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		// pub must hold at least 64 bytes: the 32-byte big-endian x coordinate followed by the
		// 32-byte y; a shorter array makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(pub, 0, x, 0, 32);
		System.arraycopy(pub, 32, y, 0, 32);

		ECPoint G = ecc_curve.createPoint(ecc_gx, ecc_gy);
		SM3Digest sm3 = new SM3Digest();
		byte[] z = Sm2Utils.Sm2GetZ(userId, x, y);
		// Z, the digest, e, r, s and the final signature are all written to standard output as
		// hex.
		System.out.println("Z:" + Hex.toHexString(z));
		// The digest covers Z first and then the message, so e = SM3(Z || msg); swapping the two
		// update calls would give a different e, and sm2StandardVerify would not match.
		sm3.update(z, 0, z.length);
		sm3.update(msg, 0, msg.length);
		byte[] hashData = new byte[32];
		sm3.doFinal(hashData, 0);

		System.out.println("hash:" + Hex.toHexString(hashData));

		// Signum 1 makes the 32 digest bytes read as a non-negative big-endian integer even when
		// the first byte is 0x80 or higher.
		BigInteger e = new BigInteger(1, hashData);
		System.out.println("e:" + Hex.toHexString(e.toByteArray()));
		BigInteger k = null;
		BigInteger r = null;
		BigInteger s = null;
		BigInteger dA = null;

		BigInteger pr = new BigInteger(1, pri);
		// The outer loop retries when s comes out zero, and the inner one retries when r is zero
		// or r + k equals n; each retry draws a fresh k, so every value that depends on k is
		// recomputed.
		do {
			do {
				// 2：用随机数发生器产生随机数k属于[1,n-1]；
				k = Sm2Utils.random(ecc_n);
				// 3：计算椭圆曲线点(x1,y1)=[k]G，并将x1的数据类型转换为整数;
				ECPoint kG = G.multiply(k);
				// normalize converts the point to affine form, so getXCoord returns the actual x1
				// and not a projective coordinate.
				ECFieldElement x1Coord = kG.normalize().getXCoord();
				BigInteger kGX1 = x1Coord.toBigInteger();
				// 4: 计算r=(e+x1)mod n，如果r=0或r+k=n 返回第二步 ;
				dA = pr;
				r = e.add(kGX1);
				// Example: if e + x1 equals n + 5, then r becomes 5; if that r plus k were exactly
				// n, the inner loop would draw another k.
				r = r.mod(ecc_n);
			} while (r.equals(BigInteger.ZERO) || r.add(k).equals(ecc_n));
			// 5：计算s=((1+dA)^-1*(k-r*dA))mod n,若s=0,返回第二步
			BigInteger da_1 = dA.add(BigInteger.ONE);
			// modInverse yields (1 + dA)^-1 mod n; it throws ArithmeticException when 1 + dA
			// shares a factor with n, for instance when dA equals n - 1.
			da_1 = da_1.modInverse(ecc_n);
			s = r.multiply(dA);
			// BigInteger.mod always returns a value in [0, n-1], so k - r*dA, which may be
			// negative, is brought back into range before it is multiplied by the inverse.
			s = k.subtract(s).mod(ecc_n);
			s = da_1.multiply(s).mod(ecc_n);
		} while (s.equals(BigInteger.ZERO));
		// toByteArray gives the minimal two's-complement form, which can be shorter than 32 bytes
		// or carry an extra leading zero byte, hence the fixed-width copies below.
		byte[] rArray = r.toByteArray();
		byte[] sArray = s.toByteArray();
		System.out.println("r:" + Hex.toHexString(rArray));
		System.out.println("s:" + Hex.toHexString(sArray));
		byte[] btR = new byte[32];
		// There are three cases. An array of at most 31 bytes is right-aligned; for example, 30
		// bytes go to offset 2, leaving two leading zeros. A 33-byte array whose first byte is the
		// 0x00 sign padding drops that byte. A 32-byte array is copied as it is.
		if (rArray.length <= 31) {
			System.arraycopy(rArray, 0, btR, 32 - rArray.length, rArray.length);
		} else if ((rArray[0] == 0) && (rArray.length != 32)) {
			System.arraycopy(rArray, 1, btR, 0, btR.length);
		} else {
			System.arraycopy(rArray, 0, btR, 0, btR.length);
		}

		byte[] btS = new byte[32];
		if (sArray.length <= 31) {
			System.arraycopy(sArray, 0, btS, 32 - sArray.length, sArray.length);
		} else if ((sArray[0] == 0) && (sArray.length != 32)) {
			System.arraycopy(sArray, 1, btS, 0, btS.length);
		} else {
			System.arraycopy(sArray, 0, btS, 0, btS.length);
		}
		// The signature is r followed by s, 64 bytes in total, which is the layout the verify
		// methods split at offset 32.
		byte[] btRS = new byte[btR.length + btS.length];
		System.arraycopy(btR, 0, btRS, 0, btR.length);
		System.arraycopy(btS, 0, btRS, btR.length, btS.length);
		System.out.println("签名值：" + Hex.toHexString(btRS));
		return btRS;
	}

    /**
     * Signs with e = SM3(msg) alone, with no Z prefix, and otherwise follows the same nonce loop
     * and 32-byte encoding as sm2StandardSign; sm2VerifyforCarrierCert checks the result.
     */
    public byte[] sm2SignforCarrierCert(byte[] userId, byte[] msg, byte[] pri, byte[] pub) {
        if (userId == null || userId.length == 0) {
            userId = "1234567812345678".getBytes();
        }
        BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
        BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
        BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
        BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
        BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
        BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);

        ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(pub, 0, x, 0, 32);
        System.arraycopy(pub, 32, y, 0, 32);

        ECPoint G = ecc_curve.createPoint(ecc_gx, ecc_gy);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(msg, 0, msg.length);
        byte[] hashData = new byte[32];
        sm3.doFinal(hashData, 0);

        BigInteger e = new BigInteger(1, hashData);
        BigInteger k = Sm2Utils.random(ecc_n);
        BigInteger r = null;
        BigInteger s = null;
        BigInteger dA = null;

        BigInteger pr = new BigInteger(1, pri);
        do {
            do {
                // 2：用随机数发生器产生随机数k属于[1,n-1]；
                k = Sm2Utils.random(ecc_n);
                // 3：计算椭圆曲线点(x1,y1)=[k]G，并将x1的数据类型转换为整数;
                ECPoint kG = G.multiply(k);
                ECFieldElement x1Coord = kG.normalize().getXCoord();
                BigInteger kGX1 = x1Coord.toBigInteger();
                // 4: 计算r=(e+x1)mod n，如果r=0或r+k=n 返回第二步 ;
                dA = pr;
                r = e.add(kGX1);
                r = r.mod(ecc_n);
            } while (r.equals(BigInteger.ZERO) || r.add(k).equals(ecc_n));
            // 5：计算s=((1+dA)^-1*(k-r*dA))mod n,若s=0,返回第二步
            BigInteger da_1 = dA.add(BigInteger.ONE);
            da_1 = da_1.modInverse(ecc_n);
            s = r.multiply(dA);
            s = k.subtract(s).mod(ecc_n);
            s = da_1.multiply(s).mod(ecc_n);
        } while (s.equals(BigInteger.ZERO));
        byte[] rArray = r.toByteArray();
        byte[] sArray = s.toByteArray();
        byte[] btR = new byte[32];
        if (rArray.length <= 31) {
            System.arraycopy(rArray, 0, btR, 32 - rArray.length, rArray.length);
        } else if ((rArray[0] == 0) && (rArray.length != 32)) {
            System.arraycopy(rArray, 1, btR, 0, btR.length);
        } else {
            System.arraycopy(rArray, 0, btR, 0, btR.length);
        }

        byte[] btS = new byte[32];
        // s gets the same fixed-width encoding as r, so both halves of the output are always
        // exactly 32 bytes.
        if (sArray.length <= 31) {
            System.arraycopy(sArray, 0, btS, 32 - sArray.length, sArray.length);
        } else if ((sArray[0] == 0) && (sArray.length != 32)) {
            System.arraycopy(sArray, 1, btS, 0, btS.length);
        } else {
            System.arraycopy(sArray, 0, btS, 0, btS.length);
        }
        byte[] btRS = new byte[btR.length + btS.length];
        System.arraycopy(btR, 0, btRS, 0, btR.length);
        System.arraycopy(btS, 0, btRS, btR.length, btS.length);
        System.out.println("签名值：" + Hex.toHexString(btRS));
        return btRS;
    }
	
	/**
	 * 签名算法，msg直接作为待签名的摘要值使用
	 * 
	 * @param userid : 当和密钥对生成的时候使用默认值时，此参数为空，
	 * 				  此参数无用
	 * @param msg : 待签名的原始数据
	 * @param pri : 私钥
	 * @param pub : 公钥
	 * @return 签名数据
	 */
	public byte[] sm2Sign(String userid, byte[] msg, byte[] pri, byte[] pub) {
		if (userid == null || userid.equals("")) {
			userid = "1234567812345678";
		}
		BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
		BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
		BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
		BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
		BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
		BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);

		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(pub, 0, x, 0, 32);
		System.arraycopy(pub, 32, y, 0, 32);

		ECPoint G = ecc_curve.createPoint(ecc_gx, ecc_gy);
		SM3Digest sm3 = new SM3Digest();
		sm3.update(msg, 0, msg.length);
		byte[] hashData = new byte[32];
		sm3.doFinal(hashData, 0);

		// msg is used as the digest itself, as the method comment says: hashData is replaced by
		// msg, so e is msg's bytes read as an unsigned integer.
		hashData = msg;

		BigInteger e = new BigInteger(1, hashData);
		BigInteger k = Sm2Utils.random(ecc_n);
		BigInteger r = null;
		BigInteger s = null;
		BigInteger dA = null;

		BigInteger pr = new BigInteger(1, pri);
		do {
			do {
				// 2：用随机数发生器产生随机数k属于[1,n-1]；
				k = Sm2Utils.random(ecc_n);
				// 3：计算椭圆曲线点(x1,y1)=[k]G，并将x1的数据类型转换为整数;
				ECPoint kG = G.multiply(k);
				ECFieldElement x1Coord = kG.normalize().getXCoord();
				BigInteger kGX1 = x1Coord.toBigInteger();
				// 4: 计算r=(e+x1)mod n，如果r=0或r+k=n 返回第二步 ;
				dA = pr;
				r = e.add(kGX1);
				r = r.mod(ecc_n);
			} while (r.equals(BigInteger.ZERO) || r.add(k).equals(ecc_n));
			// 5：计算s=((1+dA)^-1*(k-r*dA))mod n,若s=0,返回第二步
			BigInteger da_1 = dA.add(BigInteger.ONE);
			da_1 = da_1.modInverse(ecc_n);
			s = r.multiply(dA);
			s = k.subtract(s).mod(ecc_n);
			s = da_1.multiply(s).mod(ecc_n);
		} while (s.equals(BigInteger.ZERO));
		byte[] rArray = r.toByteArray();
		byte[] sArray = s.toByteArray();
		byte[] btR = new byte[32];
		if (rArray.length <= 31) {
			System.arraycopy(rArray, 0, btR, 32 - rArray.length, rArray.length);
		} else if ((rArray[0] == 0) && (rArray.length != 32)) {
			System.arraycopy(rArray, 1, btR, 0, btR.length);
		} else {
			System.arraycopy(rArray, 0, btR, 0, btR.length);
		}

		byte[] btS = new byte[32];
		if (sArray.length <= 31) {
			System.arraycopy(sArray, 0, btS, 32 - sArray.length, sArray.length);
		} else if ((sArray[0] == 0) && (sArray.length != 32)) {
			System.arraycopy(sArray, 1, btS, 0, btS.length);
		} else {
			System.arraycopy(sArray, 0, btS, 0, btS.length);
		}
		byte[] btRS = new byte[btR.length + btS.length];
		System.arraycopy(btR, 0, btRS, 0, btR.length);
		System.arraycopy(btS, 0, btRS, btR.length, btS.length);
		// Prints r, s and then the whole signature in hex through HexUtils.
		HexUtils.printHexString(btR);
		HexUtils.printHexString(btS);
		System.out.print("签名值：");
		HexUtils.printHexString(btRS);

		return btRS;
	}

    /**
     * Checks a signature whose e is SM3(msg) alone, as produced by sm2SignforCarrierCert; apart
     * from the missing Z, the steps match sm2StandardVerify.
     */
    public boolean sm2VerifyforCarrierCert(String userid, byte[] msg, byte[] signData, byte[] pub) {
        if (userid == null || userid.equals("")) {
            userid = "1234567812345678";
        }
        BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
        BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
        BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
        BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
        BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
        BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);

        ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
        ECPoint ecc_point_g = ecc_curve.createPoint(ecc_gx, ecc_gy);
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(pub, 0, x, 0, 32);
        System.arraycopy(pub, 32, y, 0, 32);
        BigInteger biX = new BigInteger(1, x);
        BigInteger biY = new BigInteger(1, y);
        // Rejects a public key whose coordinates lie outside [0, p-1] or do not satisfy the curve
        // equation, before that point is used in scalar multiplication.
        if (!isOnCurve(biX, biY, ecc_p, ecc_a, ecc_b))
            return false;
        ECPoint userKey = ecc_curve.createPoint(biX, biY);

        SM3Digest sm3 = new SM3Digest();
        sm3.update(msg, 0, msg.length);
        byte[] hashData = new byte[32];
        sm3.doFinal(hashData, 0);

        byte[] btRS = signData;
        byte[] btR = new byte[32];
        byte[] btS = new byte[32];
        // signData is expected to be 64 bytes, r then s; the first half fills btR, and the bytes
        // from offset 32 onward fill btS.
        System.arraycopy(btRS, 0, btR, 0, btRS.length / 2);
        System.arraycopy(btRS, btR.length, btS, 0, btRS.length - btR.length);
        BigInteger r = new BigInteger(1, btR);
        BigInteger s = new BigInteger(1, btS);
        // r and s must each lie in [1, n-1]; zero, or any value at or above n, fails here before
        // any point arithmetic.
        if (!inSignatureRange(r, ecc_n) || !inSignatureRange(s, ecc_n))
            return false;
        BigInteger e = new BigInteger(1, hashData);
        BigInteger t = r.add(s).mod(ecc_n);
        // A t of zero would drop the public-key term from sG + tP, so such a signature is
        // rejected; for example, r = n - 1 and s = 1 give t = 0.
        if (t.equals(BigInteger.ZERO))
            return false;

        ECPoint x1y1 = ecc_point_g.multiply(s);
        // For a valid signature, sG + tP = (s(1 + dA) + r*dA)G = kG, so the x coordinate of this
        // point plus e reproduces r mod n.
        x1y1 = x1y1.add(userKey.multiply(t));
        BigInteger R = e.add(x1y1.normalize().getXCoord().toBigInteger()).mod(ecc_n);
        return r.equals(R);
    }
	
	/**
	 * 验签算法
	 * 
	 * @param userid : 当和密钥对生成的时候使用默认值时，此参数为空，
	 * 				  此参数无用
	 * @param msg : 待验签的原始数据
	 * @param signData : 签名数据
	 * @param pub : 公钥
	 * @return 验签结果 ，验签不成功时返回false
	 */
	public boolean sm2Verify(String userid, byte[] msg, byte[] signData, byte[] pub) {
		if (userid == null || userid.equals("")) {
			userid = "1234567812345678";
		}
		BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
		BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
		BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
		BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
		BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
		BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);

		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		ECPoint ecc_point_g = ecc_curve.createPoint(ecc_gx, ecc_gy);
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(pub, 0, x, 0, 32);
		System.arraycopy(pub, 32, y, 0, 32);
		BigInteger biX = new BigInteger(1, x);
		BigInteger biY = new BigInteger(1, y);
		if (!isOnCurve(biX, biY, ecc_p, ecc_a, ecc_b))
			return false;
		ECPoint userKey = ecc_curve.createPoint(biX, biY);

		// Only the message is hashed here, with no Z value; a signature from sm2Sign verifies here
		// when the digest passed to sm2Sign was SM3 of the message given here.
		SM3Digest sm3 = new SM3Digest();
		sm3.update(msg, 0, msg.length);
		byte[] hashData = new byte[32];
		sm3.doFinal(hashData, 0);

		byte[] btRS = signData;
		byte[] btR = new byte[32];
		byte[] btS = new byte[32];
		System.arraycopy(btRS, 0, btR, 0, btRS.length / 2);
		System.arraycopy(btRS, btR.length, btS, 0, btRS.length - btR.length);
		BigInteger r = new BigInteger(1, btR);
		BigInteger s = new BigInteger(1, btS);
		if (!inSignatureRange(r, ecc_n) || !inSignatureRange(s, ecc_n))
			return false;
		BigInteger e = new BigInteger(1, hashData);
		BigInteger t = r.add(s).mod(ecc_n);
		if (t.equals(BigInteger.ZERO))
			return false;

		ECPoint x1y1 = ecc_point_g.multiply(s);
		x1y1 = x1y1.add(userKey.multiply(t));
		BigInteger R = e.add(x1y1.normalize().getXCoord().toBigInteger()).mod(ecc_n);
		return r.equals(R);
	}

	/**
	 * SM2标准的验签算法
	 * 
	 * @param userid .用户的ID
	 * @param msg .待验签的原始数据
	 * @param signData .签名数据
	 * @param pub .公钥
	 * @return .验签结果 ，验签不成功时返回false
	 */
	public boolean sm2StandardVerify(byte[] userid, byte[] msg, byte[] signData, byte[] pub) {
		if (userid == null || userid.length == 0) {
			// Same default ID as in sm2StandardSign, so a signature made with a null or empty ID
			// verifies when the ID here is also null or empty.
			userid = "1234567812345678".getBytes();
		}
		BigInteger ecc_p = new BigInteger(SM2Para.sm2_param[0], 16);
		BigInteger ecc_a = new BigInteger(SM2Para.sm2_param[1], 16);
		BigInteger ecc_b = new BigInteger(SM2Para.sm2_param[2], 16);
		BigInteger ecc_n = new BigInteger(SM2Para.sm2_param[3], 16);
		BigInteger ecc_gx = new BigInteger(SM2Para.sm2_param[4], 16);
		BigInteger ecc_gy = new BigInteger(SM2Para.sm2_param[5], 16);

		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		ECPoint ecc_point_g = ecc_curve.createPoint(ecc_gx, ecc_gy);
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(pub, 0, x, 0, 32);
		System.arraycopy(pub, 32, y, 0, 32);
		BigInteger biX = new BigInteger(1, x);
		BigInteger biY = new BigInteger(1, y);
		if (!isOnCurve(biX, biY, ecc_p, ecc_a, ecc_b))
			return false;
		ECPoint userKey = ecc_curve.createPoint(biX, biY);

		SM3Digest sm3 = new SM3Digest();
		// Z must be built from the same ID and public key that were used at signing; a different
		// ID changes e, so the recomputed R will not equal r.
		byte[] z = Sm2Utils.Sm2GetZ(userid, x, y);
		System.out.println("Z: " + Hex.toHexString(z));
		sm3.update(z, 0, z.length);
		sm3.update(msg, 0, msg.length);
		byte[] hashData = new byte[32];
		sm3.doFinal(hashData, 0);
		System.out.println("HASH: " + Hex.toHexString(hashData));

		byte[] btRS = signData;
		byte[] btR = new byte[32];
		byte[] btS = new byte[32];
		System.arraycopy(btRS, 0, btR, 0, btRS.length / 2);
		System.arraycopy(btRS, btR.length, btS, 0, btRS.length - btR.length);
		BigInteger r = new BigInteger(1, btR);
		BigInteger s = new BigInteger(1, btS);
		if (!inSignatureRange(r, ecc_n) || !inSignatureRange(s, ecc_n))
			return false;
		// Debug output of r, s, e, t and R in hex for comparison with the values printed at
		// signing.
		System.out.println("r: " + Hex.toHexString(r.toByteArray()));
		System.out.println("s: " + Hex.toHexString(s.toByteArray()));
		BigInteger e = new BigInteger(1, hashData);
		System.out.println("e: " + Hex.toHexString(e.toByteArray()));
		BigInteger t = r.add(s).mod(ecc_n);
		if (t.equals(BigInteger.ZERO))
			return false;
		System.out.println("t: " + Hex.toHexString(t.toByteArray()));

		ECPoint x1y1 = ecc_point_g.multiply(s);
		x1y1 = x1y1.add(userKey.multiply(t));
		// R = (e + x1) mod n; the signature is accepted only when R equals the r taken from
		// signData.
		BigInteger R = e.add(x1y1.normalize().getXCoord().toBigInteger()).mod(ecc_n);
		System.out.println("R: " + Hex.toHexString(R.toByteArray()));
		return r.equals(R);
	}

	/**
	 * 判断值是否属于[1,n-1]
	 */
	private static boolean inSignatureRange(BigInteger v, BigInteger n) {
		// Example with n = 7: v = 0 and v = 7 give false, while v = 6 gives true.
		return v.signum() > 0 && v.compareTo(n) < 0;
	}

	/**
	 * 判断点(x,y)是否在曲线 y^2 = x^3 + a*x + b (mod p) 上
	 */
	private static boolean isOnCurve(BigInteger x, BigInteger y, BigInteger p, BigInteger a, BigInteger b) {
		// Coordinates at or above p are refused outright, since reducing them mod p could let a
		// different value pass the equation.
		if (x.compareTo(p) >= 0 || y.compareTo(p) >= 0) {
			return false;
		}
		BigInteger lhs = y.multiply(y).mod(p);
		// The Horner form ((x*x + a)*x + b) equals x^3 + a*x + b. For example, with p = 7, a = 0
		// and b = 3, the point (4, 2) gives lhs 4 and rhs 67 mod 7 = 4, so it lies on the curve.
		BigInteger rhs = x.multiply(x).add(a).multiply(x).add(b).mod(p);
		return lhs.equals(rhs);
	}

	/**
	 * 测试方法
	 * 
	 * @param args 输入参数
	 */
	public static void main(String args[]) throws UnsupportedEncodingException {
		// Submits one verification task (the loop runs once) to a pool of 15 threads and prints a
		// message if the embedded signature fails to verify; shutdown lets the queued task finish
		// before the pool's threads end.
		ExecutorService es = Executors.newFixedThreadPool(15);
		
		for (int ei = 0; ei < 1; ei++) {
			es.execute(new Runnable() {

				@Override
				public void run() {
					int i = 0;
					SM2Dsa c = SM2Dsa.getInstance();
					// The arguments are the user ID, the message, the 64-byte r||s and the 64-byte
					// x||y public key, all given as hex.
					boolean b = c.sm2StandardVerify(Hex.decode("100F00000000072F"), Hex
							.decode("20231e7397c83ae37fbc50aa1819008d56cd44c2e7f20016b992f91f10aea74c"),
							Hex.decode(
									"4665A529FA3889BA0CFB275D94F8EEF41E8BA5EC40B6DB7007CF4824AD64F3C6536F41248D68F87755AA13A1FA6268F814E9F688DC4A40818DF21C84E0C9474E"),
							Hex.decode(
									"D9586E27C54E4B8B36BA19CF655092913B1B32A9568DEBB4A9B548D91DF7416D0751C07287AA85AAA6958506FD713CAFF25C2CE0DB9B1CB60C96A950580C1100"));
					if (!b) {
						System.out.println("error error error" + i);
					}
				}
			});
		}
		es.shutdown();
	}
}
