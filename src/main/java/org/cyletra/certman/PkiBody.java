/*
 * Encodes a request body as an ASN.1 CHOICE. The constructor stores both possible contents and a
 * type code. toASN1Primitive then picks the contents by that code and wraps them in an implicit
 * context tag whose number is the code itself.
 */
package org.cyletra.certman;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;

class PkiBody extends ASN1Object implements ASN1Choice {
    public static final int REQ_TYPE_ISSURE = 2;
    public static final int REQ_TYPE_REVOKE = 11;
    public static final int REQ_TYPE_UPDATE = 7;
    private int contentType;
    private Msgsseq contents;
    private Revokesseq revoke_contents;

    public PkiBody(Msgsseq contents, Revokesseq rvcont, int type) {
        this.contents = contents;
        this.revoke_contents = rvcont;
        this.contentType = type;
    }

    public ASN1Primitive toASN1Primitive() {
        // Issue and update both carry the Msgsseq contents, under tags 2 and 7, while revoke
        // carries Revokesseq under tag 11; any other type code yields null instead of an encoding.
        if (contentType == REQ_TYPE_ISSURE) {
            return new DERTaggedObject(false, contentType, contents);
        }
        if (contentType == REQ_TYPE_REVOKE) {
            return new DERTaggedObject(false, contentType, revoke_contents);
        }
        if (contentType == REQ_TYPE_UPDATE) {
            return new DERTaggedObject(false, contentType, contents);
        }

        return null;
    }


    public Revokesseq getRevoke_contents() {
        return revoke_contents;
    }

    public void setRevoke_contents(Revokesseq revoke_contents) {
        this.revoke_contents = revoke_contents;
    }
}
