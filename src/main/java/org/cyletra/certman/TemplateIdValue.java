/*
 * Encodes a template id as a DER SEQUENCE holding one INTEGER rather than a bare INTEGER. CertMan
 * uses it as the value of the template id registration control.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

class TemplateIdValue extends ASN1Object {
    
    private ASN1Integer v; // 这里是 V， 注意不是 V1
    
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v1 = new ASN1EncodableVector();
        
        v1.add(v);
        
        return new DERSequence(v1);
    }

    public ASN1Integer getV() {
        return v;
    }

    public void setV(ASN1Integer v) {
        this.v = v;
    }

}
