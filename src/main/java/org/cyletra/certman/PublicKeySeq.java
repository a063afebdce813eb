/*
 * Holds one SubjectPublicKeyInfo, which callers set through the setter after construction;
 * toASN1Primitive reads the field on each encoding.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * Encodes the public key as a SEQUENCE holding one SubjectPublicKeyInfo. pub must be set before
 * encoding.
 */
class PublicKeySeq extends ASN1Object {
    
    private org.bouncycastle.asn1.x509.SubjectPublicKeyInfo pub;
    
    public PublicKeySeq() {
        
    }
    
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        
        // The key is the sequence's only element, so the output is SEQUENCE { SubjectPublicKeyInfo
        // } and not the bare SubjectPublicKeyInfo.
        v.add(pub);
        
        return new DERSequence(v);
    }

    public org.bouncycastle.asn1.x509.SubjectPublicKeyInfo getPub() {
        return pub;
    }

    public void setPub(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo pub) {
        this.pub = pub;
    }

}
