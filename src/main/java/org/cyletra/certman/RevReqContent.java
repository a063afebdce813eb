/*
 * Puts the single RevDetails into a one-element DER SEQUENCE. The field is read on each call to
 * toASN1Primitive, so the setter decides what the next encoding contains.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

class RevReqContent extends ASN1Object {
    private RevDetails revdetails;

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(revdetails);
        return new DERSequence(v);
    }

    public RevDetails getRevdetails() {
        return revdetails;
    }

    public void setRevdetails(RevDetails revdetails) {
        this.revdetails = revdetails;
    }

}
