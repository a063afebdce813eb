/*
 * Encodes a request list that holds exactly one CertReqMsg, as a DER SEQUENCE with that single
 * element. CertMan sets it through setRegMsg and hands the result to Msgsseq.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

class CertReqMessages extends ASN1Object {
    
    private CertReqMsg regMsg;
    
    public CertReqMessages() {
        
    }
    
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        
        v.add(regMsg);
        
        return new DERSequence(v);
    }

    public CertReqMsg getRegMsg() {
        return regMsg;
    }

    public void setRegMsg(CertReqMsg regMsg) {
        this.regMsg = regMsg;
    }

}
