/*
 * Tests CertMan's request builders and reply parsers against Bouncy Castle's own CMP classes.
 * Builders get an IssueRequest or RevocationRequest, and their output is checked for a three-byte
 * frame (a 0xFE marker, then a big-endian length) around a DER PKIMessage, then searched down to
 * the CertRequest to read template fields by tag and controls by OID. Parsers get replies that the
 * test builds and frames the same way, so both directions rest on one framing rule.
 */
package org.cyletra.certman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertId;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.util.Arrays;
import org.cyletra.certman.certop.CertManOperationTest;
import org.cyletra.exception.InvalidParaException;
import org.cyletra.form.IssueRequest;
import org.cyletra.form.RevocationRequest;
import org.cyletra.utils.Base64Helper;
import org.junit.Test;

public class CertManTest {
    private final CertMan cm = new CertMan();
    /**
     * Bytes 1 to 64 give X and Y two distinct, easy-to-compare halves once the 0x04 prefix is
     * added.
     */
    private final byte[] sm2Pub = new byte[64];

    {
        for (int i = 0; i < 64; i++) {
            sm2Pub[i] = (byte) (i + 1);
        }
    }

    /**
     * The subject's CN contains '+', which X.500 string syntax reads as a multi-valued RDN
     * separator; the SM2 issue test expects one CN whose value is "a+b".
     */
    private static IssueRequest request(int pubType) {
        IssueRequest req = new IssueRequest();
        req.setSubject("C=CN,O=org,CN=a+b");
        req.setIssuer("C=CN,CN=Test CA");
        req.setSender("CN=RA");
        req.setRecv("CN=Test CA");
        req.setPubType(pubType);
        req.setTemplateId(42);
        return req;
    }

    /**
     * Prefixes the DER with 0xFE and its length as two big-endian bytes, so the length must fit in
     * 16 bits: a 300-byte reply gets FE 01 2C.
     */
    private static byte[] frame(byte[] der) {
        return Arrays.concatenate(new byte[] { -2, (byte) (der.length >> 8), (byte) der.length }, der);
    }

    /** Checks the frame and returns the PKIMessage it holds, with the expected body type. */
    private static PKIMessage unframe(byte[] d, int bodyType) {
        assertEquals(-2, d[0]);
        // The length bytes are read unsigned, so a 01 2C header must be followed by exactly 300
        // bytes.
        assertEquals(d.length - 3, ((d[1] & 0xff) << 8) | (d[2] & 0xff));
        // The single-type import makes PKIMessage here Bouncy Castle's class, which hides the
        // same-named class in this package.
        PKIMessage m = PKIMessage.getInstance(Arrays.copyOfRange(d, 3, d.length));
        assertEquals(bodyType, m.getBody().getType());
        assertEquals(new X500Name("CN=RA"), m.getHeader().getSender().getName());
        return m;
    }

    /** The CertRequest SEQUENCE { certReqId, certTemplate, controls } of a cr or kur body. */
    private static ASN1Sequence certRequest(byte[] d, int bodyType) {
        // The body content is CertReqMessages; the first CertReqMsg's first element is the
        // CertRequest, so only the first request is examined.
        ASN1Sequence msgs = (ASN1Sequence) unframe(d, bodyType).getBody().getContent().toASN1Primitive();
        return (ASN1Sequence) ((ASN1Sequence) msgs.getObjectAt(0)).getObjectAt(0);
    }

    private static ASN1Primitive templateField(ASN1Sequence certRequest, int tag) {
        // Every CertTemplate field is context-tagged, so the tag picks the field: 3 issuer, 4
        // validity, 5 subject, 6 publicKey, 9 extensions; an absent field gives null.
        for (ASN1Encodable e : (ASN1Sequence) certRequest.getObjectAt(1)) {
            if (((ASN1TaggedObject) e).getTagNo() == tag) {
                return ((ASN1TaggedObject) e).getObject();
            }
        }
        return null;
    }

    private static ASN1Encodable control(ASN1Sequence certRequest, String oid) {
        // Controls sit at index 2 as AttributeTypeAndValue entries; the first one with a matching
        // OID wins, and null means none matched.
        for (ASN1Encodable e : (ASN1Sequence) certRequest.getObjectAt(2)) {
            AttributeTypeAndValue atv = AttributeTypeAndValue.getInstance(e);
            if (atv.getType().getId().equals(oid)) {
                return atv.getValue();
            }
        }
        return null;
    }

    /**
     * A fresh key on each call, so tests compare its modulus and exponent rather than fixed bytes.
     */
    private static RSAPublicKey rsaKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return (RSAPublicKey) g.generateKeyPair().getPublic();
    }

    @Test
    public void certIssueWithSm2KeyBuildsFramedCertRequest() throws Exception {
        IssueRequest req = request(2);
        req.setSm2Pub(sm2Pub);
        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put("1.2.3.4", "value");
        req.setHsExt(ext);
        ASN1Sequence cr = certRequest(cm.certIssue(req), PKIBody.TYPE_CERT_REQ);

        assertEquals(new X500Name("C=CN,CN=Test CA"), X500Name.getInstance(templateField(cr, 3)));
        RDN[] cn = X500Name.getInstance(templateField(cr, 5)).getRDNs(BCStyle.CN);
        assertEquals(1, cn.length);
        assertFalse(cn[0].isMultiValued());
        assertEquals("a+b", cn[0].getFirst().getValue().toString());

        SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(templateField(cr, 6));
        // SM2 keys go out as an EC key (id-ecPublicKey) with the SM2 curve OID as parameters and
        // the point uncompressed, 0x04 then X||Y, 65 bytes.
        assertEquals("1.2.840.10045.2.1", spki.getAlgorithm().getAlgorithm().getId());
        assertEquals("1.2.156.10197.1.301", spki.getAlgorithm().getParameters().toString());
        assertArrayEquals(Arrays.concatenate(new byte[] { 4 }, sm2Pub), spki.getPublicKeyData().getBytes());

        Extension e = Extensions.getInstance(templateField(cr, 9)).getExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4"));
        assertTrue(e.isCritical());
        assertArrayEquals("value".getBytes(), e.getExtnValue().getOctets());
        // The template id 42 must come back as a SEQUENCE holding one INTEGER, the shape of
        // TemplateIdValue.
        assertEquals(new DERSequence(new ASN1Integer(42)), control(cr, "1.3.6.1.5.5.7.5.1.100"));
    }

    @Test
    public void certIssueWithRsaKeyCarriesModulusAndExponent() throws Exception {
        IssueRequest req = request(1);
        RSAPublicKey rsa = rsaKey();
        req.setPub(rsa);
        // 2 is TYPE_CERT_REQ; the RSA key sits in the SPKI as a PKCS#1 RSAPublicKey.
        SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(templateField(certRequest(cm.certIssue(req), 2), 6));
        org.bouncycastle.asn1.pkcs.RSAPublicKey k = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(spki.parsePublicKey());
        assertEquals(rsa.getModulus(), k.getModulus());
        assertEquals(rsa.getPublicExponent(), k.getPublicExponent());
    }

    @Test
    public void certIssueRejectsUnknownPubTypeAndMissingSm2Key() throws Exception {
        // 3 is no known key type, and 2 without sm2Pub set has no key; both must throw
        // InvalidParaException.
        for (int pubType : new int[] { 3, 2 }) {
            try {
                cm.certIssue(request(pubType));
                fail("pubType " + pubType);
            } catch (InvalidParaException expected) {
            }
        }
    }

    private IssueRequest updateRequest() {
        IssueRequest req = request(2);
        req.setSm2Pub(sm2Pub);
        req.setNotBefore(new Date(1705312800000L)); // 2024-01-15T10:00:00Z
        req.setPeriod(3);
        req.setSerialNumber(BigInteger.valueOf(123456789L));
        return req;
    }

    @Test
    public void certUpdateBuildsKeyUpdateRequestWithValidityAndOldCertId() throws Exception {
        // An update goes out as a key-update request and carries the validity window and the old
        // certificate's id, which a plain issue does not.
        ASN1Sequence kur = certRequest(cm.certUpdate(updateRequest()), PKIBody.TYPE_KEY_UPDATE_REQ);

        ASN1Sequence validity = (ASN1Sequence) templateField(kur, 4);
        assertEquals(new Date(1705312800000L), Time.getInstance(((ASN1TaggedObject) validity.getObjectAt(0)).getObject()).getDate());
        // notAfter is notBefore plus 1096 days of 86400000 ms: 1705312800000 + 94694400000 =
        // 1800007200000.
        assertEquals(new Date(1800007200000L), Time.getInstance(((ASN1TaggedObject) validity.getObjectAt(1)).getObject()).getDate());

        // The old certificate's id goes in the control 1.3.6.1.5.5.7.5.1.5: the request's issuer
        // string as a directory-name GeneralName (tag 4) and its serial.
        CertId old = CertId.getInstance(control(kur, "1.3.6.1.5.5.7.5.1.5"));
        assertEquals(new GeneralName(4, "C=CN,CN=Test CA"), old.getIssuer());
        assertEquals(BigInteger.valueOf(123456789L), old.getSerialNumber().getValue());
    }

    @Test
    public void certUpdateRejectsMissingDateSerialOrPeriod() throws Exception {
        // Each copy lacks one field, so each expected failure points to a single missing input.
        IssueRequest[] bad = { updateRequest(), updateRequest(), updateRequest() };
        bad[0].setNotBefore(null);
        bad[1].setSerialNumber(null);
        bad[2].setPeriod(0);
        for (IssueRequest req : bad) {
            try {
                cm.certUpdate(req);
                fail();
            } catch (InvalidParaException expected) {
            }
        }
    }

    @Test
    public void certRevocationCarriesSerialIssuerAndMappedReason() throws Exception {
        // Each pair is {request reason, expected reasonCode}; only 4 maps to itself.
        int[][] reasons = { { 1, 8 }, { 2, 6 }, { 4, 4 }, { 3, 5 } };
        for (int[] reason : reasons) {
            RevocationRequest req = new RevocationRequest();
            req.setIssuer("C=CN,CN=Test CA");
            req.setSender("CN=RA");
            req.setRecv("CN=Test CA");
            req.setReason(reason[0]);
            req.setSerialNumber(BigInteger.valueOf(987654321L));
            PKIMessage m = unframe(cm.certRevocation(req), PKIBody.TYPE_REVOCATION_REQ);

            // Only the first RevDetails is read; the request is built for one certificate.
            RevDetails rd = RevReqContent.getInstance(m.getBody().getContent()).toRevDetailsArray()[0];
            assertEquals(BigInteger.valueOf(987654321L), rd.getCertDetails().getSerialNumber().getValue());
            assertEquals(new X500Name("C=CN,CN=Test CA"), rd.getCertDetails().getIssuer());
            // The reason goes in crlEntryDetails as the reasonCode extension, an ENUMERATED.
            Extension e = rd.getCrlEntryDetails().getExtension(Extension.reasonCode);
            assertEquals(reason[1], ASN1Enumerated.getInstance(e.getParsedValue()).getValue().intValue());
        }
    }

    @Test
    public void certCheckBuildsCertRequestWithFixedOldCertId() throws Exception {
        IssueRequest req = request(1);
        req.setSubject("C=CN,CN=check");
        req.setPub(rsaKey());
        // This old-certificate id does not come from the request: certCheck supplies a constant
        // issuer and serial, and the request sets no serial and names another issuer.
        CertId old = CertId.getInstance(control(certRequest(cm.certCheck(req), PKIBody.TYPE_CERT_REQ), "1.3.6.1.5.5.7.5.1.5"));
        assertEquals(new GeneralName(4, "CN=eID CA2"), old.getIssuer());
        assertEquals(new BigInteger("8949215933524720964"), old.getSerialNumber().getValue());
    }

    /**
     * Replies swap the roles, the CA sending to the RA, and are framed exactly like requests.
     */
    private static byte[] reply(int type, ASN1Encodable content) throws Exception {
        PKIHeader h = new PKIHeader(2, new GeneralName(4, "CN=Test CA"), new GeneralName(4, "CN=RA"));
        return frame(new PKIMessage(h, new PKIBody(type, content)).getEncoded());
    }

    /**
     * An error body with rejection status, free text, error code 7 and details, so every optional
     * ErrorMsgContent field is present.
     */
    private static byte[] errorReply() throws Exception {
        return reply(PKIBody.TYPE_ERROR, new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection,
                new PKIFreeText("bad request")), new ASN1Integer(7), new PKIFreeText("details")));
    }

    @Test
    public void getCertFromCertIssueReturnsTheCertificateOrNullOnError() throws Exception {
        byte[] der = Base64Helper.decodeBytes(CertManOperationTest.CERT);
        CertResponse resp = new CertResponse(new ASN1Integer(1), new PKIStatusInfo(PKIStatus.granted),
                new CertifiedKeyPair(new CertOrEncCert(CMPCertificate.getInstance(der))), null);
        byte[] rep = reply(PKIBody.TYPE_CERT_REP, new CertRepMessage(null, new CertResponse[] { resp }));
        // The first CertResponse's certificate must come back as the exact DER bytes of the
        // fixture.
        assertArrayEquals(der, cm.getCertFromCertIssue(rep, rep.length));

        // Both error replies give null: one with every optional field set and one with only a
        // status.
        assertNull(cm.getCertFromCertIssue(errorReply(), 0));
        assertNull(cm.getCertFromCertIssue(reply(PKIBody.TYPE_ERROR,
                new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection))), 0));
    }

    @Test
    public void getCertFromCertIssueRejectsNullOrUnframedData() throws Exception {
        // Null and a bare SEQUENCE header without the 0xFE marker must both throw instead of
        // returning null.
        for (byte[] data : new byte[][] { null, { 0x30, 0, 0 } }) {
            try {
                cm.getCertFromCertIssue(data, 0);
                fail();
            } catch (InvalidParaException expected) {
            }
        }
    }

    @Test
    public void getStatusFromCertRevocationReadsFirstStatusOrNull() throws Exception {
        byte[] rep = reply(PKIBody.TYPE_REVOCATION_REP, new RevRepContentBuilder()
                .add(new PKIStatusInfo(PKIStatus.revocationNotification)).add(new PKIStatusInfo(PKIStatus.granted)).build());
        // Only the first PKIStatusInfo counts: revocationNotification (5), not the later granted.
        assertEquals(BigInteger.valueOf(PKIStatus.REVOCATION_NOTIFICATION), cm.getStatusFromCertRevocation(rep, 0));

        assertNull(cm.getStatusFromCertRevocation(errorReply(), 0));
        // Overwriting the marker byte with 0x30 breaks the frame; this parser then returns null,
        // while getCertFromCertIssue throws for the same kind of input.
        rep[0] = 0x30;
        assertNull(cm.getStatusFromCertRevocation(rep, 0));
    }
}
