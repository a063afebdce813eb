/*
 * Checks an SM2 certificate chain given as DER byte arrays ordered from issuer to subject.
 * sm2CertChainVerify parses neighbouring certificates with CertManOperation. It uses SM2Dsa to
 * verify each child's to-be-signed bytes and signature against the parent's public key, and stops
 * at the first failed link. toByteArray loads certificate files for the main test run.
 */
package org.cyletra.certman.sm2.verify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.bouncycastle.util.encoders.Hex;
import org.cyletra.certman.certop.CertManOperation;
import org.cyletra.certman.sm2.dsa.SM2Dsa;
import org.cyletra.certman.topublic.form.Sm2CertInfo;
import org.cyletra.exception.InvalidParaException;

public class Sm2CertVerify {
	private Sm2CertVerify() {
	}

	private static Sm2CertVerify instance = null; // 单例对象

	public static Sm2CertVerify getInstance() {
		if (instance == null) {
			synchronized (Sm2CertVerify.class) {
				if (instance == null) {
					instance = new Sm2CertVerify();
				}
			}
		}
		return instance;
	}

	/**
	 * 以NIO方式全部读入字节到数组,注意Java对数组的大小有限制
	 * 
	 * @param filename
	 * @return 文件的全部字节
	 * @throws IOException
	 */
	private static byte[] toByteArray(String filename) throws IOException {
		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}
		FileChannel channel = null;
		FileInputStream fs = null;

		try {
			fs = new FileInputStream(f);
			channel = fs.getChannel();
			// The buffer size is the channel size cast to int, so it cannot exceed
			// Integer.MAX_VALUE bytes. Reading repeats until read returns 0 or −1 at end of file.
			ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
			while (channel.read(byteBuffer) > 0) {
				// do nothing
			}
			return byteBuffer.array();
		} catch (IOException e) {
			e.printStackTrace();
			// The error is printed and rethrown, while the finally block below closes both the
			// channel and the stream.
			throw e;
		} finally {
			try {
				if (channel != null) {
					channel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证证书链
	 * 
	 * @param userid
	 * @param certs
	 *            证书之间 要求 前者为后者的上一级证书
	 * @return true:验证成功
	 * @throws InvalidParaException
	 * @throws IOException 
	 */
	public boolean sm2CertChainVerify(byte[] userid, byte[]... certs) throws IOException, InvalidParaException {
		// A single certificate gives no link to check. With two or more, at least one verification
		// runs, so the initial false is never returned untouched.
		if (certs.length < 2) {
			throw new InvalidParaException("invalid certs no");
		}
		boolean result = false;
		CertManOperation cmo = new CertManOperation();
		SM2Dsa dsa = SM2Dsa.getInstance();
		// For n certificates this runs n − 1 checks: with three, cert 0 verifies cert 1 and cert 1
		// verifies cert 2. Each inner certificate is parsed twice, once as child and once as
		// parent.
		for (int i = 0; i < certs.length; i++) {
			if (i == certs.length - 1) {
				break; // 最后一张证书没有下级证书
			}
			Sm2CertInfo c1 = cmo.sm2CertAnalyze(certs[i]);
			Sm2CertInfo c2 = cmo.sm2CertAnalyze(certs[i + 1]);
			// A parse failure on either certificate returns false instead of throwing.
			if (c1 == null || c2 == null) {
				System.out.println("two certs analyzed failed");
				return false;
			}
			System.out.println("--"+Hex.toHexString(c2.getTbsCertificate()));
			System.out.println("--"+Hex.toHexString(c2.getSignValue()));
			System.out.println("--"+Hex.toHexString(c2.getPub()));
			// 用上一级证书的公钥验证下一级证书的签名
			result = dsa.sm2StandardVerify(userid, c2.getTbsCertificate(), c2.getSignValue(), c1.getPub());
			if (!result) {
				return result;
			}

		}

		return result;
	}

	public static void main(String[] args) throws IOException, InvalidParaException {
		Sm2CertVerify c = Sm2CertVerify.getInstance();

		String f1 = "D:\\CA\\CACertTest-eIDCA\\性能测试环境\\testrootder.cer";
		String f2 = "D:\\CA\\CACertTest-eIDCA\\性能测试环境\\testsubder.cer";
		String f3 = "D:\\CA\\CACertTest-eIDCA\\性能测试环境\\finalperson.cer";

		byte[] cert1 = toByteArray(f1);
		byte[] cert2 = toByteArray(f2);
		byte[] cert3 = toByteArray(f3);
		
		// Passes a null user id to the verifier for every link.
		boolean ret = c.sm2CertChainVerify(null, cert1,cert2,cert3);	
		System.out.println(ret);
	}
}
