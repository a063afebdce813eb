/*
 * Builds a PKCS#10 certification request for an SM2 key and returns it Base64-encoded.
 * genSm2Pkcs10 parses the subject DN and wraps the public key in a SubjectPublicKeyInfo. It then
 * signs the DER of the CertificationRequestInfo with SM2Dsa and assembles the info, signature
 * algorithm and signature into one DER sequence. Any exception along the way is printed and turns
 * into a null result.
 */
package org.cyletra.certman.sm2.pkcs10;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Hex;
import org.cyletra.certman.sm2.dsa.SM2Dsa;
import org.cyletra.utils.Base64Helper;

public class EidPkcs10 {
	private EidPkcs10() {
	}

	private static EidPkcs10 instance = null; // 单例对象

	public static EidPkcs10 getInstance() {
		if (instance == null) {
			synchronized (EidPkcs10.class) {
				if (instance == null) {
					instance = new EidPkcs10();
				}
			}
		}
		return instance;
	}

	/***
	 * 国密PKCS10请求生成<br>
	 * 
	 * @param subjectDN
	 * @param hexPubKey
	 * @param hexPriKey
	 * @return Base64编码的请求, 失败返回null
	 */
	public String genSm2Pkcs10(String subjectDN, String hexPubKey,
			String hexPriKey) {
		String ret = null;
		SM2Dsa c = SM2Dsa.getInstance();
		try {

			// An unparsable DN makes X500Name throw, which the catch below turns into null.
			X500Name subject = new X500Name(subjectDN); // 主题名
			// 主题中必须含有CN, 否则抛出异常
			subject.getRDNs(BCStyle.CN)[0].getFirst().getValue().toString();

			// The key is taken as hex of x followed by y. The 04 prefix marks an uncompressed
			// point, so 64 key bytes become a 65-byte point in the bit string.
			String pubWithHeader = "04" + hexPubKey;
			// The algorithm identifier pairs a key-type object identifier with a curve object
			// identifier as its parameter.
			SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(
					new AlgorithmIdentifier(new DERObjectIdentifier(
							"1.2.840.10045.2.1"), new DERObjectIdentifier(
							"1.2.156.10197.1.301")),
					Hex.decode(pubWithHeader));
			// CertificationRequestInfo 可认为是 pkcs#10请求的tbsRequest
			CertificationRequestInfo cri = new CertificationRequestInfo(
					subject, subjectPublicKeyInfo, null);

			// The order info, algorithm, signature follows the PKCS#10 CertificationRequest
			// layout, which parsers expect.
			ASN1EncodableVector aev = new ASN1EncodableVector();
			aev.add(cri); // 加入pkcs10请求的tbsRequest
			AlgorithmIdentifier derx = new AlgorithmIdentifier(
					new DERObjectIdentifier("1.2.156.10197.1.501"));
			aev.add(derx);// 签名算法

			// 需要把证书请求信息 签名
			// The signature covers the DER encoding of cri, so cri must not change after this
			// call.
			byte[] retSign = c.sm2StandardSign(null, cri.getEncoded(),
					Hex.decode(hexPriKey), Hex.decode(hexPubKey));
			// The raw signature bytes from SM2Dsa go into the bit string unchanged; no further
			// encoding is added here.
			DERBitString dbs = new DERBitString(retSign);
			aev.add(dbs); // 最后将签名值 插入 Sequense 中

			DERSequence certificationRequestSequence = new DERSequence(aev);
			ret = Base64Helper.encodeBytes(certificationRequestSequence
					.getEncoded());
		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}
		return ret;
	}

	public static void main(String[] args) {
		EidPkcs10 e = EidPkcs10.getInstance();
		// Makes a sample call with a fixed subject and a hex key pair, then prints the request or
		// null.
		String a = e.genSm2Pkcs10("C=CN,O=org,CN=sm2test",
				"458C9CE7E75BBD794EB57D107431140B4600D30837F3B9D5629151DCC3CFD5DD0B4D154602CFB16505D4417C3CBD9757C2452804427BD78791019997C3B60693",
				"6695DD6B73C171EE993CF28CD6E05C542C2AEBA11781E938BF09F54D4A77B7A8");
		System.out.println("pkcs10: " + a);
	}

}
