/*
 * Holds the fields of a certificate template and turns them into one DER SEQUENCE for the request
 * structures in this package; RevDetails embeds it untagged. Callers fill it through the setters,
 * and toASN1Primitive reads the fields only when encoding, so a field changed later shows up in
 * the next encoding. Each encoded field gets an implicit context tag that replaces its own
 * universal tag.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * Certificate template encoded as a DER SEQUENCE of implicitly tagged optional fields. Fields left
 * null are omitted, and version and ov are never encoded; validity is written from the
 * OptionValidityObj.
 */
class CertTemplate extends ASN1Object {
    private ASN1Integer version;
    private X500Name subject;
    private PublicKeySeq publicKey;
    private X500Name issuer;
    private ASN1Integer serialNumber;
    private OptionalValidity ov;
    private OptionValidityObj validity;
    private Extensions extensions;

    public ASN1Primitive toASN1Primitive() {
        // Fields are appended in ascending tag order 1, 3, 4, 5, 6, 9, and a DER SEQUENCE keeps
        // insertion order, so a new field has to be added at the place of its tag number.
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (serialNumber != null) {
            // The integer is first put in a SEQUENCE, so the implicit tag [1] marks a constructed
            // field holding a whole INTEGER rather than the bare integer content; validity and
            // extensions get the same wrapping.
            v.add(new DERTaggedObject(false, 1, new DERSequence(serialNumber)));
        }
        if (issuer != null) {
            v.add(new DERTaggedObject(false, 3, issuer));
        }
        if (validity != null) {
            v.add(new DERTaggedObject(false, 4, new DERSequence(validity)));
        }
        if (subject != null) {
            v.add(new DERTaggedObject(false, 5, subject));
        }
        if (publicKey != null) {
            v.add(new DERTaggedObject(false, 6, publicKey));
        }
        if (extensions != null) {
            v.add(new DERTaggedObject(false, 9, new DERSequence(extensions)));
        }
        // With every field null the result is an empty SEQUENCE.
        return new DERSequence(v);
    }

    public void setVersion(Integer version) {
        // The Integer is unboxed to build the ASN1Integer, so passing null throws a
        // NullPointerException.
        this.version = new ASN1Integer(version);
    }

    public X500Name getSubject() {
        return subject;
    }

    public void setSubject(X500Name subject) {
        this.subject = subject;
    }

    public PublicKeySeq getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKeySeq publicKey) {
        this.publicKey = publicKey;
    }

    public X500Name getIssuer() {
        return issuer;
    }

    public void setIssuer(X500Name issuer) {
        this.issuer = issuer;
    }

    public ASN1Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(ASN1Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public OptionalValidity getOv() {
        return ov;
    }

    public void setOv(OptionalValidity ov) {
        this.ov = ov;
    }

    public OptionValidityObj getValidity() {
        return validity;
    }

    public void setValidity(OptionValidityObj validity) {
        this.validity = validity;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

}
