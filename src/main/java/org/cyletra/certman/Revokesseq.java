/*
 * Wraps one RevReqContent in a one-element DER SEQUENCE. Under PkiBody's implicit tag 11 this
 * outer SEQUENCE tag is replaced, so the body encodes as [11] { SEQUENCE { RevDetails } }.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

class Revokesseq extends ASN1Object {
    private RevReqContent content;

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(content);
        return new DERSequence(v);
    }

    public RevReqContent getContent() {
        return content;
    }

    public void setContent(RevReqContent content) {
        this.content = content;
    }

}
