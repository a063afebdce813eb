/*
 * Reads a DER X.509 certificate holding an uncompressed 64-byte elliptic-curve public key into an
 * Sm2CertInfo. It takes the names, validity, serial number and TBS bytes, and recasts the
 * signature as a fixed 64-byte r||s value. All parsing happens in one method over one
 * ASN1InputStream that is closed in finally, and main runs it on an embedded Base64 certificate.
 */
package org.cyletra.certman.certop;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.encoders.Hex;
import org.cyletra.certman.topublic.form.Sm2CertInfo;
import org.cyletra.exception.InvalidParaException;
import org.cyletra.utils.Base64Helper;

public class CertManOperation {
    /**
     * 获取cert信息
     */
    public Sm2CertInfo sm2CertAnalyze(byte[] cert) throws IOException, InvalidParaException {

        // Null or empty input is rejected with an exception, whereas any failure while parsing
        // below is caught and turned into a null return.
        if (cert == null || cert.length == 0)
            throw new InvalidParaException("Invalid para cert");
        boolean bNeedGetSignValue = true;
        Sm2CertInfo ret = new Sm2CertInfo();

        InputStream ins = new ByteArrayInputStream(cert);
        ASN1Sequence seq = null;
        ASN1InputStream ains = null;
        try {
            ains = new ASN1InputStream(ins);
            seq = (ASN1Sequence) ains.readObject();
            X509CertificateStructure scert = new X509CertificateStructure(seq);
            byte[] tlvPublicKey = scert.getSubjectPublicKeyInfo().getPublicKeyData().getEncoded();
            byte[] pk = new byte[64];
            // The encoded BIT STRING starts with tag, length, unused-bits byte and the 0x04
            // uncompressed-point marker, e.g. 03 42 00 04, so skipping four bytes leaves the 64
            // bytes of X followed by Y.
            System.arraycopy(tlvPublicKey, 4, pk, 0, 64);
            ret.setPub(pk);
            // Index 0 assumes the subject has a CN; without one the array access throws and the
            // method returns null, and the same holds for the issuer CN below.
            ret.setCn(scert.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString());
            Time startDate = scert.getStartDate();
            Time endDate = scert.getEndDate();
            ret.setStartDate(startDate);
            ret.setEndDate(endDate);
            // BigInteger.toByteArray gives two's-complement bytes, so a serial such as 0x80 comes
            // out as 00 80 with a leading zero byte.
            ret.setCertid(scert.getSerialNumber().getValue().toByteArray());
            ret.setCert(scert);
            ret.setIssuerCN(scert.getIssuer().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString());
            ret.setDn(scert.getSubject().toString());
            System.out.println("len---:" + scert.getIssuer().getRDNs(BCStyle.SERIALNUMBER).length);
            if (scert.getIssuer().getRDNs(BCStyle.SERIALNUMBER).length > 0) {
                ret.setIssuerSearial(
                        scert.getIssuer().getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue().toString());
            }
            ret.setTbsCertificate(scert.getTBSCertificate().getEncoded());
            if (bNeedGetSignValue) {
                // getBytes yields the BIT STRING content without its unused-bits byte, normally a
                // DER SEQUENCE of two INTEGERs r and s.
                byte[] bSign = scert.getSignature().getBytes();
                byte[] bSignValue = null;
                byte[] btR = new byte[32];
                byte[] btS = new byte[32];
                byte[] btRSign = new byte[64];
                if (bSign[0] == 0x30) {
                    // The length is taken from a single signed byte, so only the short DER length
                    // form (up to 127) is handled.
                    int valueLen = bSign[1];
                    bSignValue = new byte[valueLen];
                    System.arraycopy(bSign, 2, bSignValue, 0, valueLen);

                    System.out.println("bsign:" + Hex.toHexString(bSignValue));
                    int rLen = 0;
                    int sLen = 0;
                    int ik = 0;
                    if (bSignValue[0] == 0x02) {
                        rLen = bSignValue[1];
                        if (rLen <= 31) {
                            for (ik = 0; ik < 32 - rLen; ik++) {
                                btR[ik] = 0;
                            }
                            System.arraycopy(bSignValue, 2, btR, 32 - rLen, rLen);
                        } else {
                            // A 33-byte integer begins with the 0x00 sign byte DER adds when the
                            // top bit is set; skipping it leaves exactly 32 bytes to copy. Shorter
                            // integers above are right-aligned so their leading bytes stay zero.
                            if (bSignValue[2] == 0x00 && rLen != 32) {
                                System.arraycopy(bSignValue, 3, btR, 0, 32);
                            } else {
                                System.arraycopy(bSignValue, 2, btR, 0, 32);
                            }
                        }
                    }
                    // rLen now becomes the index of the s tag, past r's tag, length byte and
                    // content. Example: 02 21 00 <32 bytes r> 02 20 <32 bytes s> gives rLen 33,
                    // the s tag at 35, its length at 36 and s copied from 37.
                    rLen += 2;
                    if (bSignValue[rLen] == 0x02) {
                        rLen += 1;
                        sLen = bSignValue[rLen];

                        if (sLen <= 31) {
                            for (ik = 0; ik < 32 - sLen; ik++) {
                                btS[ik] = 0;
                            }

                            System.arraycopy(bSignValue, rLen + 1, btS, 32 - sLen, sLen);
                        } else {
                            if ((bSignValue[rLen + 1] == 0x00) && sLen != 32) {
                                System.arraycopy(bSignValue, rLen + 2, btS, 0, 32);
                            } else {
                                System.arraycopy(bSignValue, rLen + 1, btS, 0, 32);
                            }
                        }
                    }
                    // The stored value is r then s, each exactly 32 bytes.
                    System.arraycopy(btR, 0, btRSign, 0, 32);
                    System.arraycopy(btS, 0, btRSign, 32, 32);
                } else {
                    // Without a SEQUENCE the signature is taken as raw r||s, dropping one leading
                    // zero byte if present; otherwise the bytes are kept unchanged whatever their
                    // length.
                    if (bSign[0] == 0x00) {
                        System.arraycopy(bSign, 1, btRSign, 0, 64);
                    } else {
                        btRSign = bSign;
                    }

                }

                ret.setSignValue(btRSign);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            ains.close();
        }

        return ret;
    }

    public static void main(String[] args) throws IOException, InvalidParaException {

        CertManOperation cop = new CertManOperation();

        // Decodes the embedded Base64 certificate, analyses it and prints the extracted public key
        // in hex.
        byte[] bcert = Base64Helper.decodeBytes(
                "MIICZTCCAgmgAwIBAgIMbBQAAAAAABepNyCdMAwGCCqBHM9VAYN1BQAwLTELMAkGA1UEBhMCQ04xCzAJBgNVBAoMAkdBMREwDwYDVQQDDAhlSUQgT01JQzAeFw0xODAxMjQwNjAwMjZaFw0yMzAxMjMwNjAwMjZaME4xCzAJBgNVBAYTAi0/MQ0wCwYDVQQKDARNSURQMTAwLgYDVQQDDCfmt7HlnLPluILkuK3kv6HnvZHlronorqTor4HmnInpmZDlhazlj7gwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQyz7QbDMFz88bV7EyWJlBh/9D31SR8go+SvYz+XP5+zDFglIr6XeZgw/VdPWPfwKYR8FPXAdnTAKvvg0wWfST7o4HrMIHoMAwGA1UdEwQFMAMBAQAwEwYDVR0lBAwwCgYIKwYBBQUHAwMwCwYDVR0PBAQDAgDAMDYGA1UdIAQvMC0wKwYIKoEchu9YBAEwHzAdBggrBgEFBQcCARYRaHR0cDovL2VpZC5jbi9jcHMwPgYIKwYBBQUHAQEEMjAwMC4GCCsGAQUFBzAChiJodHRwOi8vY2VydHMuZWlkLmNuL2VJRE1JQ1Jvb3QuY2VyMB8GA1UdIwQYMBaAFJqo+i5EqYLsEoklpmlUshZBlAYPMB0GA1UdDgQWBBTRrYcNielwkjeVaznSMorIkCSmrzAMBggqgRzPVQGDdQUAA0gAMEUCIDyY04VqVZSU9U+GO2kSlCYK0aUDj50k6r2cgBAaeJD1AiEA6JlAYPo35mE4Sn7YbQQ9N4lZtbVCphRedWcDwp3TqYU=");

        Sm2CertInfo ocert = cop.sm2CertAnalyze(bcert);

        System.out.println("pub: " + Hex.toHexString(ocert.getPub()));
    }

}
