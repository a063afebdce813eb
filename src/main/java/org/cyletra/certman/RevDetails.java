/*
 * Builds a revocation detail as a DER SEQUENCE of a certificate template, a ReasonFlags reason and
 * extensions. Each is placed untagged and left out when its field is null.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ReasonFlags;

class RevDetails extends ASN1Object {
    private CertTemplate certDetails;
    private ReasonFlags revocationReason;
    private Extensions ext;

    public ASN1Primitive toASN1Primitive() {
        // No element gets a context tag, so the template and the extensions, both SEQUENCEs, are
        // told apart only by their position around the reason BIT STRING; the order template,
        // reason, extensions matters for readers.
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (certDetails != null) {
            v.add(certDetails);
        }
        if (revocationReason != null) {
            v.add(revocationReason);
        }
        if (getExt() != null) {
            v.add(ext);
        }
        return new DERSequence(v);
    }

    public CertTemplate getCertDetails() {
        return certDetails;
    }

    public void setCertDetails(CertTemplate certDetails) {
        this.certDetails = certDetails;
    }

    public ReasonFlags getRevocationReason() {
        return revocationReason;
    }

    public void setRevocationReason(ReasonFlags revocationReason) {
        this.revocationReason = revocationReason;
    }

    public Extensions getExt() {
        return ext;
    }

    public void setExt(Extensions ext) {
        this.ext = ext;
    }

}
