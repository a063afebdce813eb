package org.cyletra.certman;

import org.bouncycastle.asn1.x509.GeneralName;

/**
 * CMP header with only its required fields, encoded by Bouncy Castle's PKIHeader as SEQUENCE
 * { pvno INTEGER, sender, recipient }.
 */
class PkiHeader extends org.bouncycastle.asn1.cmp.PKIHeader {

    public PkiHeader(int pvno, GeneralName sender, GeneralName recipient) {
        super(pvno, sender, recipient);
    }

}
