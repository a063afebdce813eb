/*
 * Wraps a single CertReqMessages object in a one-element DER SEQUENCE, which PkiBody places under
 * its issue or update tag. The element is read from regMsg each time toASN1Primitive runs.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

class Msgsseq extends ASN1Object {
    private CertReqMessages regMsg;

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(getRegMsg());
        return new DERSequence(v);
    }

    public CertReqMessages getRegMsg() {
        return regMsg;
    }

    public void setRegMsg(CertReqMessages regMsg) {
        this.regMsg = regMsg;
    }
}
