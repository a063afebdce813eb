/*
 * Builds SM2 certificate chains in memory and tests Sm2CertVerify.sm2CertChainVerify on them. Each
 * certificate is a TBSCertificate signed by the project's SM2 signer, and the 64-byte r||s is
 * repacked as a DER SEQUENCE of two INTEGERs inside the signature BIT STRING. A root signs itself
 * and a sub; tests add a leaf and check ordered chains, signature integers that encode short, a
 * reversed order and a wrong signer.
 */
package org.cyletra.certman.sm2.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.util.Arrays;
import org.cyletra.certman.certop.CertManOperation;
import org.cyletra.certman.sm2.dsa.SM2Dsa;
import org.cyletra.certman.sm2.keypair.Sm2Key;
import org.cyletra.certman.sm2.keypair.Sm2KeyPair;
import org.cyletra.exception.InvalidParaException;
import org.junit.Test;

public class Sm2CertVerifyTest {
    /**
     * SM2 with SM3, used both inside the TBS and as the outer signature algorithm.
     */
    private static final AlgorithmIdentifier SM2_SM3 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
    private final Sm2CertVerify verifier = Sm2CertVerify.getInstance();
    private final Sm2KeyPair rootKey = Sm2Key.getInstance().generateKeyPair();
    private final Sm2KeyPair subKey = Sm2Key.getInstance().generateKeyPair();
    private final Sm2KeyPair leafKey = Sm2Key.getInstance().generateKeyPair();
    /**
     * Field initializers run in textual order for each test instance, so the keys above must
     * already exist; each test gets fresh keys and a new root and sub.
     */
    private final byte[] root = cert("CN=Root", "CN=Root", rootKey, rootKey, -1);
    private final byte[] sub = cert("CN=Root", "CN=Sub", subKey, rootKey, -1);

    private static byte[] pub(Sm2KeyPair kp) {
        return Arrays.concatenate(kp.getPubKeyX(), kp.getPubKeyY());
    }

    /**
     * An SM2 certificate of subject's key signed by signer. With shortAt 0 (or 32), it signs again
     * until r (or s) is below 2^247, so that its DER INTEGER is 31 bytes or shorter.
     */
    private static byte[] cert(String issuer, String subject, Sm2KeyPair key, Sm2KeyPair signer, int shortAt) {
        try {
            V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
            // Every certificate has serial 10; chain verification here relies on names and
            // signatures only.
            g.setSerialNumber(new ASN1Integer(BigInteger.TEN));
            g.setSignature(SM2_SM3);
            g.setIssuer(new X500Name(issuer));
            g.setSubject(new X500Name(subject));
            g.setStartDate(new Time(new Date(1704067200000L)));
            g.setEndDate(new Time(new Date(1861920000000L)));
            // Same SPKI shape as CertMan's SM2 requests: id-ecPublicKey, SM2 curve OID, 0x04 then
            // X||Y.
            g.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.2.1"),
                    new ASN1ObjectIdentifier("1.2.156.10197.1.301")), Arrays.concatenate(new byte[] { 4 }, pub(key))));
            TBSCertificate tbs = g.generateTBSCertificate();
            byte[] sig;
            do {
                sig = SM2Dsa.getInstance().sm2StandardSign(null, tbs.getEncoded(), signer.getPriKey(), pub(signer));
            } while (shortAt >= 0 && (sig[shortAt] != 0 || sig[shortAt + 1] < 0));
            ASN1EncodableVector rs = new ASN1EncodableVector();
            // The sign-1 BigInteger keeps each half positive; ASN1Integer adds a leading zero when
            // the top bit is set, so each encoded INTEGER is 33 bytes or shorter.
            rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 0, 32))));
            rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 32, 64))));
            ASN1EncodableVector c = new ASN1EncodableVector();
            c.add(tbs);
            c.add(SM2_SM3);
            c.add(new DERBitString(new DERSequence(rs)));
            return new DERSequence(c).getEncoded();
        } catch (Exception e) {
            // Field initializers cannot throw checked exceptions, so any failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void validChainOfThreeVerifies() throws Exception {
        byte[] leaf = cert("CN=Sub", "CN=Leaf", leafKey, subKey, -1);
        // The chain is passed root first, then each certificate signed by the one before it.
        assertTrue(verifier.sm2CertChainVerify(null, root, sub, leaf));
        for (byte[] c : new byte[][] { root, sub, leaf }) {
            // The analyzer must return r||s as 64 bytes whatever length the DER INTEGERs have.
            assertEquals(64, new CertManOperation().sm2CertAnalyze(c).getSignValue().length);
        }
    }

    @Test
    public void shortSignatureIntegersAreReadBack() throws Exception {
        for (int shortAt : new int[] { 0, 32 }) {
            byte[] leaf = cert("CN=Sub", "CN=Leaf", leafKey, subKey, shortAt);
            // A short r or s must be left-padded to 32 bytes when read back, or the signature
            // would not verify.
            assertTrue(verifier.sm2CertChainVerify(null, root, sub, leaf));
        }
    }

    @Test
    public void wrongOrderOrWrongSignerFails() throws Exception {
        byte[] leaf = cert("CN=Sub", "CN=Leaf", leafKey, subKey, -1);
        // The same certificates in reverse order must fail, as must a leaf that names Sub as its
        // issuer but signed itself.
        assertFalse(verifier.sm2CertChainVerify(null, leaf, sub, root));
        assertFalse(verifier.sm2CertChainVerify(null, root, sub, cert("CN=Sub", "CN=Leaf", leafKey, leafKey, -1)));
    }

    @Test(expected = InvalidParaException.class)
    public void singleCertificateIsRejected() throws Exception {
        // A single certificate forms no chain and must throw InvalidParaException rather than
        // return false.
        verifier.sm2CertChainVerify(null, root);
    }
}
