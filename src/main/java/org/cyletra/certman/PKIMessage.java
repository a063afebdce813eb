package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * The request message as a SEQUENCE of header, then body. No protection or extra certificates
 * are written.
 */
class PKIMessage extends ASN1Object {
    private PkiHeader header;
    private PkiBody body;

    public PKIMessage(PkiHeader header, PkiBody body) {
        this.header = header;
        this.body = body;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);
        return new DERSequence(v);
    }

}
