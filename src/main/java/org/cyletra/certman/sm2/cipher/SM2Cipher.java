/*
 * Implements SM2-style public-key encryption over a prime curve built from SM2Para. getInstance
 * lazily builds one shared instance, and its init sets up the curve and base point that encrypt
 * and decrypt both use. Encryption multiplies the base point and the public key by a random
 * scalar, derives a keystream from the shared point with an SM3 counter KDF, XORs it into the
 * message and adds an SM3 check hash, giving C1||hash||masked message. Decryption recomputes the
 * shared point with the private scalar, undoes the XOR, and returns the plaintext only when the
 * recomputed hash matches.
 */
package org.cyletra.certman.sm2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.digests.ShortenedDigest;
import org.bouncycastle.crypto.generators.KDF1BytesGenerator;
import org.bouncycastle.crypto.params.ISO18033KDFParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.MixedNafR2LMultiplier;
import org.bouncycastle.util.encoders.Hex;
import org.cyletra.utils.HexUtils;
import org.cyletra.utils.SM2Para;

/**
 * 国密SM2非对称加密算法类
 *
 */
public class SM2Cipher {
    /**
     * Curve values are parsed as hex from SM2Para by index. n is the exclusive upper bound for the
     * ephemeral scalar in encrypt, p, a and b build the curve in init, and gx, gy give the base
     * point.
     */
    private static BigInteger n = new BigInteger(SM2Para.sm2_param[3], 16);
    private static BigInteger p = new BigInteger(SM2Para.sm2_param[0], 16);
    private static BigInteger a = new BigInteger(SM2Para.sm2_param[1], 16);
    private static BigInteger b = new BigInteger(SM2Para.sm2_param[2], 16);
    private static BigInteger gx = new BigInteger(SM2Para.sm2_param[4], 16);
    private static BigInteger gy = new BigInteger(SM2Para.sm2_param[5], 16);
    private static SecureRandom random = new SecureRandom();
    /**
     * Set only by init, so these stay null until getInstance has run it.
     */
    private ECCurve curve;
    private ECPoint G;

    private SM2Cipher() {
    }

    /**
     * Volatile so that threads reading outside the lock see the instance assigned below only after
     * init has finished.
     */
    private volatile static SM2Cipher instance = null;

    /**
     * Double-checked locking: init runs on a local object before it is published, so no caller
     * receives an instance whose curve is still null.
     */
    public static SM2Cipher getInstance() {
        if (instance == null) {
            synchronized (SM2Cipher.class) {
                if (instance == null) {
                    SM2Cipher cipher = new SM2Cipher();
                    cipher.init();
                    instance = cipher;
                }
            }
        }
        return instance;
    }

    /**
     * Rejection sampling draws nonnegative 256-bit values until one is below max, so the result
     * lies in [0, max) and zero is possible. A max of zero or less never terminates.
     */
    public BigInteger random(BigInteger max) {
        BigInteger r = new BigInteger(256, random);
        while (r.compareTo(max) >= 0) {
            r = new BigInteger(256, random);
        }
        return r;
    }

    /**
     * Returns true only for a non-empty, all-zero buffer, so an empty keystream for a zero-length
     * message is neither retried nor rejected.
     */
    private boolean allZero(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] != 0)
                return false;
        }
        return buffer.length > 0;
    }

    // 密钥派生函数：对 (x2||y2)||ct 迭代做SM3，取前klen字节
    private byte[] calculateKDF(byte[] pbytes, int klen) {
        // Drops the leading byte of the uncompressed encoding from getEncoded(false), so the
        // hashed input is x2||y2.
        byte[] bytes = new byte[pbytes.length - 1];
        System.arraycopy(pbytes, 1, bytes, 0, bytes.length);
        SM3Digest sm3Digest = new SM3Digest();
        int blockSize = 32;
        // Ceiling division: klen 32 gives 1 block, and klen 33 gives 2 blocks (64 bytes, cut to
        // 33). klen 0 gives no blocks and an empty result.
        int blockCount = klen % blockSize != 0 ? klen / blockSize + 1 : klen / blockSize;
        int ct = 1;
        byte[] bs = new byte[32];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (int i = 0; i < blockCount; i++) {
            sm3Digest.reset();
            sm3Digest.update(bytes, 0, bytes.length);
            // The counter starts at 1 and is hashed as four big-endian bytes, so block i hashes
            // x2||y2||(i+1).
            sm3Digest.update(toBytes(ct++), 0, 4);
            sm3Digest.doFinal(bs, 0);
            try {
                byteArrayOutputStream.write(bs);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Arrays.copyOf(byteArrayOutputStream.toByteArray(), klen);
    }

    /**
     * Big-endian encoding, for example 1 becomes 00 00 00 01 and 258 becomes 00 00 01 02.
     */
    private byte[] toBytes(int value) {
        byte[] bs = new byte[4];
        bs[0] = (byte) (value >> 24 & 0xFF);
        bs[1] = (byte) (value >> 16 & 0xFF);
        bs[2] = (byte) (value >> 8 & 0xFF);
        bs[3] = (byte) (value & 0xFF);
        return bs;
    }

    /**
     * pub holds x then y, 32 unsigned big-endian bytes each. The output is 65 + 32 + input length
     * bytes, so a 32-byte message gives 129 bytes.
     */
    public byte[] encrypt(byte[] input, byte[] pub) {
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(pub, 0, x, 0, 32);
        System.arraycopy(pub, 32, y, 0, 32);
        BigInteger biX = new BigInteger(1, x);
        BigInteger biY = new BigInteger(1, y);
        int klen = input.length;
        ECPoint publicKey = curve.createPoint(biX, biY);
        byte[] inputBuffer = input;
        BigInteger k = random(n);
        // C1 = kG in uncompressed form; decrypt relies on it being exactly 65 bytes.
        ECPoint C1 = G.multiply(k);
        byte[] C1Buffer = C1.getEncoded(false);
        System.out.print("C1: ");
        HexUtils.printHexString(C1Buffer);
        // Normalised so the encoding and getXCoord/getYCoord use affine coordinates, the same form
        // decrypt derives from dB·C1.
        ECPoint kpb = publicKey.multiply(k).normalize();
        byte[] kpbBytes = kpb.getEncoded(false);
        // 计算t
        byte[] t = calculateKDF(kpbBytes, klen);
        // An all-zero keystream would leave the message unmasked, so the method recurses to draw a
        // fresh k.
        if (allZero(t)) {
            System.out.println("all zero");
            return encrypt(input, pub);
        }
        // 计算C3 = M ^ t
        byte[] C3 = new byte[inputBuffer.length];
        for (int i = 0; i < inputBuffer.length; i++) {
            C3[i] = (byte) (inputBuffer[i] ^ t[i]);
        }
        // 计算C2 = Hash(x2 || M || y2)
        byte[] C2 = calculateHash(kpb.getXCoord().getEncoded(), inputBuffer, kpb.getYCoord().getEncoded());
        // 输出密文 C=C1||C2||C3
        byte[] encryptResult = new byte[C1Buffer.length + C2.length + C3.length];
        System.arraycopy(C1Buffer, 0, encryptResult, 0, C1Buffer.length);
        System.arraycopy(C2, 0, encryptResult, C1Buffer.length, C2.length);
        System.arraycopy(C3, 0, encryptResult, C1Buffer.length + C2.length, C3.length);
        System.out.print("密文: ");
        HexUtils.printHexString(encryptResult);
        System.out.println("C1e:");
        HexUtils.printHexString(C1Buffer);
        System.out.println("C2e:");
        HexUtils.printHexString(C2);
        System.out.println("C3e:");
        HexUtils.printHexString(C3);
        return encryptResult;
    }

    /**
     * Reads fixed offsets: C1 at 0..64, hash at 65..96, masked data after. Input shorter than 97
     * bytes makes klen negative and array creation throw. Returns null on an all-zero keystream or
     * a hash mismatch.
     */
    public byte[] decrypt(byte[] encryptData, byte[] bprivateKey) {
        byte[] ret = null;
        System.out.println("encryptData length: " + encryptData.length);
        // 从密文中取出C1
        byte[] C1Byte = new byte[65];
        //分解encryptData，参考加密方法里面的分解实现
        System.arraycopy(encryptData, 0, C1Byte, 0, C1Byte.length);
        ECPoint C1 = curve.decodePoint(C1Byte).normalize();
        // 计算后续密钥数据
        BigInteger privateKey = new BigInteger(1, bprivateKey);
        // dB·C1 equals k·PB, the same shared point encrypt used, so the keystream and hash
        // reproduce.
        ECPoint dBC1 = C1.multiply(privateKey).normalize();
        byte[] dBC1Bytes = dBC1.getEncoded(false);
        DerivationFunction kdf = new KDF1BytesGenerator(new ShortenedDigest(new SM3Digest(), 32));
        int klen = encryptData.length - 65 - 32;
        System.out.println("klen = " + klen);
        byte[] t = new byte[klen];
        kdf.init(new ISO18033KDFParameters(dBC1Bytes));
        kdf.generateBytes(t, 0, t.length);
        // This keystream comes from calculateKDF, matching encrypt's derivation byte for byte.
        t = calculateKDF(dBC1Bytes, klen);
        if (allZero(t)) {
            System.err.println("all zero");
            return null;
        }
        // 获取到C3
        byte[] C3 = new byte[klen];
        System.arraycopy(encryptData, 65 + 32, C3, 0, klen);
        System.out.println("C3");
        HexUtils.printHexString(C3);
        byte[] M = new byte[klen];
        for (int i = 0; i < M.length; i++) {
            M[i] = (byte) (C3[i] ^ t[i]);
        }
        // 计算hash验证解密是否成功
        byte[] C2 = new byte[32];
        System.arraycopy(encryptData, 65, C2, 0, 32);
        byte[] u = calculateHash(dBC1.getXCoord().getEncoded(), M, dBC1.getYCoord().getEncoded());
        // Compares contents; a wrong key or altered ciphertext yields a different digest, and ret
        // stays null.
        if (Arrays.equals(u, C2)) {
            System.out.println("解密成功");
            ret = M;

        } else {
            System.out.print("u = ");
            HexUtils.printHexString(u);
            System.out.print("C2 = ");
            HexUtils.printHexString(C2);
            System.err.println("解密验证失败");
        }
        return ret;
    }

    /**
     * Single SM3 pass over the three parts in order, producing a 32-byte digest.
     */
    private byte[] calculateHash(byte[] x2, byte[] M, byte[] y2) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(x2, 0, x2.length);
        sm3.update(M, 0, M.length);
        sm3.update(y2, 0, y2.length);
        byte[] hashData = new byte[32];
        sm3.doFinal(hashData, 0);
        return hashData;
    }

    /**
     * Hashes toByteArray forms, which are two's complement, so a coordinate with its top bit set
     * gains a leading zero byte and the hashed lengths vary, unlike calculateHash.
     */
    private byte[] calculateHash1(BigInteger x2, byte[] M, BigInteger y2) {
        ShortenedDigest digest = new ShortenedDigest(new SHA256Digest(), 32);
        byte[] buf = x2.toByteArray();
        digest.update(buf, 0, buf.length);
        digest.update(M, 0, M.length);
        buf = y2.toByteArray();
        digest.update(buf, 0, buf.length);
        buf = new byte[32];
        digest.doFinal(buf, 0);
        return buf;
    }

    /**
     * config.create returns a new curve carrying the mixed-NAF multiplier. G must be created after
     * the reassignment so that it belongs to that curve.
     */
    private void init() {
        curve = new ECCurve.Fp(p, a, b);
        ECMultiplier multiplier = new MixedNafR2LMultiplier();
        ECCurve.Config config = curve.configure();
        config.setMultiplier(multiplier);
        curve = config.create();
        G = curve.createPoint(gx, gy);
    }

    /**
     * Round trip with a fixed hex key pair and message, printing the ciphertext and the recovered
     * plaintext.
     */
    public static void main(String[] args) {
        SM2Cipher sm02 = SM2Cipher.getInstance();
        String spub = "2FD2CA80F6DADEE9E24EA66E438393C88EC2D3ED1C8184AB4BED8696CC4AFCA9503452A000097A73CF07D802896FB8E40F0B9D43CBE9D27C6C19C52D77C8B6B8";
        byte[] bpub = Hex.decode(spub);
        String spri = "AB70FD6FC119BF1BE1EC07B8D5EB9473B5CF6D0333DCE4C6E945A39048A6BF6C";
        byte[] bpri = Hex.decode(spri);
        String inData = "B0448E89946BB21EC649FDF3BA46296602182849FBE2D329AAF843DE0D7CA73F";
        byte[] binData = Hex.decode(inData);
        System.out.println("plain");
        HexUtils.printHexString(binData);
        byte[] data = sm02.encrypt(binData, bpub);
        System.out.print(b);
        HexUtils.printHexString(data);
        Hex.decode("0473AD825B8EFF7872AEC24C741A7B55AF622374340F84E7B6A3277D124E9001774DC2ACE6DE186AC555DC24C3972F1FDC4AF87DEF9F128FFC149E655330332E33E5A7FD2185C12DC72358C19403A3128A7B35D5C77C7D39AF178871D0A5039A6688C8B4887C495E645057CFF7909FD67D9DD310CFB633CE4FDEBF6D1DDB7D0B5B");

        byte[] pt = sm02.decrypt(data, bpri);
        HexUtils.printHexString(pt);
    }

}
