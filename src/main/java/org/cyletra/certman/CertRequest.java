/*
 * Holds one certificate request's id, template and controls and encodes them as a DER SEQUENCE.
 * CertMan sets all three before encoding, and every request built there uses id 1.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.crmf.Controls;

class CertRequest extends ASN1Object {
    
    private ASN1Integer certReqId;
    private CertTemplate certTemplate;
    private Controls controls;
    
    public CertRequest() {
        
    }
    
    public ASN1Integer getCertReqId() {
        return certReqId;
    }

    public void setCertReqId(ASN1Integer certReqId) {
        this.certReqId = certReqId;
    }
    
    public CertTemplate getCertTemplate() {
        return certTemplate;
    }

    public void setCertTemplate(CertTemplate certTemplate) {
        this.certTemplate = certTemplate;
    }

    public Controls getControls() {
        return controls;
    }

    public void setControls(Controls controls) {
        this.controls = controls;
    }
    
    /**
     * The order of the add calls fixes the field order in the encoding: id, then template, then
     * controls. Reordering them changes the message the CA receives.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        
        v.add(certReqId);
        v.add(certTemplate);
        v.add(controls);
        
        return new DERSequence(v);
    }
}
