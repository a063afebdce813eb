package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Time;

/**
 * Validity window as SEQUENCE { [0] notBefore, [1] notAfter }. Time is a CHOICE, so both tags are
 * explicit; a field left null is omitted.
 */
class OptionValidityObj extends ASN1Object {
    private Time notBefore;
    private Time notAfter;

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (notBefore != null) {
            v.add(new DERTaggedObject(true, 0, notBefore));
        }
        if (notAfter != null) {
            v.add(new DERTaggedObject(true, 1, notAfter));
        }
        return new DERSequence(v);
    }

    public void setNotBefore(Time notBefore) {
        this.notBefore = notBefore;
    }

    public void setNotAfter(Time notAfter) {
        this.notAfter = notAfter;
    }

}
