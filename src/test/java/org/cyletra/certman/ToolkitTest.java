/*
 * Tests the SM2, SM3 and SM4 toolkit, using Bouncy Castle's GM curve and SM2 signer as an
 * independent reference. Each test instance makes one SM2 key pair for signing, verifying,
 * encryption and PKCS#10 generation; public keys pass as the 64-byte X||Y with no 0x04 prefix.
 * Checks cover the key lying on the curve, signatures bound to ID and message, default-ID
 * signatures that Bouncy Castle verifies, tamper detection in decryption, a standard SM3 vector
 * and randomness of SM4 keys.
 */
package org.cyletra.certman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.cyletra.certman.sm2.cipher.SM2Cipher;
import org.cyletra.certman.sm2.dsa.SM2Dsa;
import org.cyletra.certman.sm2.keypair.Sm2Key;
import org.cyletra.certman.sm2.keypair.Sm2KeyPair;
import org.cyletra.certman.sm2.pkcs10.EidPkcs10;
import org.cyletra.certman.sm3.Sm3;
import org.cyletra.certman.sm4.SM4Key;
import org.cyletra.utils.Base64Helper;
import org.cyletra.utils.Sm2Utils;
import org.junit.Test;

public class ToolkitTest {
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private final SM2Dsa dsa = SM2Dsa.getInstance();
    private final Sm2KeyPair kp = Sm2Key.getInstance().generateKeyPair();
    /**
     * Toolkit calls take the public key as X then Y, 32 bytes each, with no point-format prefix.
     */
    private final byte[] pub = Arrays.concatenate(kp.getPubKeyX(), kp.getPubKeyY());
    private final byte[] msg = "message to sign".getBytes();

    @Test
    public void generatedKeyIsOnTheCurveAndSigns() {
        // isValid confirms the point lies on the curve; d·G must then equal it, so X, Y and the
        // 32-byte private key belong together.
        ECPoint p = SM2.getCurve().createPoint(new BigInteger(1, kp.getPubKeyX()), new BigInteger(1, kp.getPubKeyY()));
        assertTrue(p.isValid());
        assertEquals(32, kp.getPriKey().length);
        assertTrue(SM2.getG().multiply(new BigInteger(1, kp.getPriKey())).normalize().equals(p));
        assertTrue(dsa.sm2StandardVerify(null, msg, dsa.sm2StandardSign(null, msg, kp.getPriKey(), pub), pub));
    }

    @Test
    public void randomRedrawsAllOfItsBitsBelowTheBound() {
        // About half the first 256-bit draws are above 2^255 and get drawn again.
        for (int i = 0; i < 64; i++) {
            // A value drawn below 2^255 almost always has about 255 bits, so a bound of 128 allows
            // normal variation and still catches results with high bits left zero.
            assertTrue(Sm2Utils.random(BigInteger.ONE.shiftLeft(255)).bitLength() > 128);
        }
    }

    @Test
    public void standardSignatureVerifiesOnlyForSameIdAndMessage() {
        byte[] id = "alice@example".getBytes();
        byte[] sig = dsa.sm2StandardSign(id, msg, kp.getPriKey(), pub);
        // The signature is plain r||s, 32 bytes each, not DER.
        assertEquals(64, sig.length);
        assertTrue(dsa.sm2StandardVerify(id, msg, sig, pub));
        // Changing the ID, or only the last letter's case in the message, must make verification
        // fail.
        assertFalse(dsa.sm2StandardVerify("bob@example".getBytes(), msg, sig, pub));
        assertFalse(dsa.sm2StandardVerify(id, "message to sigN".getBytes(), sig, pub));
    }

    @Test
    public void defaultIdSignatureVerifiesWithBouncyCastle() {
        byte[] sig = dsa.sm2StandardSign(null, msg, kp.getPriKey(), pub);
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        ECPoint q = SM2.getCurve().createPoint(new BigInteger(1, kp.getPubKeyX()), new BigInteger(1, kp.getPubKeyY()));
        ECDomainParameters dp = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
        // Bouncy Castle gets the standard default ID "1234567812345678" and plain r||s encoding,
        // so a match shows that a null ID means that default and that the toolkit's 64-byte format
        // matches.
        signer.init(false, new ParametersWithID(new ECPublicKeyParameters(q, dp), "1234567812345678".getBytes()));
        signer.update(msg, 0, msg.length);
        assertTrue(signer.verifySignature(sig));
    }

    @Test
    public void carrierCertAndDigestSignaturesVerify() {
        byte[] sig = dsa.sm2SignforCarrierCert(null, msg, kp.getPriKey(), pub);
        assertTrue(dsa.sm2VerifyforCarrierCert(null, msg, sig, pub));
        assertFalse(dsa.sm2VerifyforCarrierCert(null, "other".getBytes(), sig, pub));

        // sm2Sign gets the SM3 digest of msg while sm2Verify gets msg itself, and the pair must
        // verify.
        byte[] digestSig = dsa.sm2Sign(null, Sm3.getInstance().sm3Hash(msg), kp.getPriKey(), pub);
        assertTrue(dsa.sm2Verify(null, msg, digestSig, pub));
        assertFalse(dsa.sm2Verify(null, "other".getBytes(), digestSig, pub));
    }

    @Test
    public void encryptThenDecryptGivesPlaintextAndTamperingGivesNull() {
        SM2Cipher cipher = SM2Cipher.getInstance();
        byte[] plain = "sm2 plaintext".getBytes();
        byte[] enc = cipher.encrypt(plain, pub);
        assertArrayEquals(plain, cipher.decrypt(enc, kp.getPriKey()));
        // Flipping one bit of the ciphertext must make decrypt return null rather than wrong
        // plaintext.
        enc[enc.length - 1] ^= 1;
        assertNull(cipher.decrypt(enc, kp.getPriKey()));

        // Empty plaintext must round-trip to an empty array, not null.
        assertArrayEquals(new byte[0], cipher.decrypt(cipher.encrypt(new byte[0], pub), kp.getPriKey()));
    }

    @Test
    public void sm3HashOfAbcMatchesStandardVector() {
        // The published SM3 test vector for "abc".
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(Sm3.getInstance().sm3Hash("abc".getBytes())));
    }

    @Test
    public void sm4KeysAreSixteenRandomBytes() {
        byte[] k1 = SM4Key.getInstance().genSM4Key();
        assertEquals(16, k1.length);
        assertFalse(java.util.Arrays.equals(k1, SM4Key.getInstance().genSM4Key()));
        // A UUID's version nibble (byte 6) is always 4; random keys break that pattern.
        boolean uuidShaped = true;
        // For random bytes, 32 keys all having 0x4 as byte 6's high nibble has chance 16^-32, so
        // the test fails spuriously essentially never.
        for (int i = 0; i < 32; i++) {
            uuidShaped &= (SM4Key.getInstance().genSM4Key()[6] & 0xF0) == 0x40;
        }
        assertFalse(uuidShaped);
    }

    @Test
    public void pkcs10RequestParsesAndItsSignatureVerifies() throws Exception {
        // Both keys go in as hex strings; the result is Base64 DER.
        String b64 = EidPkcs10.getInstance().genSm2Pkcs10("C=CN,O=org,CN=sm2test", Hex.toHexString(pub),
                Hex.toHexString(kp.getPriKey()));
        CertificationRequest req = CertificationRequest.getInstance(Base64Helper.decodeBytes(b64));
        assertEquals(new X500Name("C=CN,O=org,CN=sm2test"), req.getCertificationRequestInfo().getSubject());
        // 1.2.156.10197.1.501 is SM2 with SM3.
        assertEquals("1.2.156.10197.1.501", req.getSignatureAlgorithm().getAlgorithm().getId());
        // The BIT STRING's octets go straight to sm2StandardVerify, the same call that checks the
        // toolkit's own 64-byte signatures.
        assertTrue(dsa.sm2StandardVerify(null, req.getCertificationRequestInfo().getEncoded(),
                req.getSignature().getOctets(), pub));

        // A subject with no CN gives null instead of a request.
        assertNull(EidPkcs10.getInstance().genSm2Pkcs10("C=CN,O=org", Hex.toHexString(pub),
                Hex.toHexString(kp.getPriKey())));
    }
}
