/*
 * Wraps one CertRequest in a DER SEQUENCE with a single element. CertMan fills it through
 * setCertReq before placing it in CertReqMessages.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

class CertReqMsg extends ASN1Object {
    
    private CertRequest certReq;
    
    public CertRequest getCertReq() {
        return certReq;
    }

    public void setCertReq(CertRequest certReq) {
        this.certReq = certReq;
    }
    
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        
        v.add(certReq);
        
        return new DERSequence(v);
    }

}
