/*
 * Tests CertManOperation.sm2CertAnalyze on one fixed SM2 certificate, kept as a public constant
 * that CertManTest also decodes and wraps in an issuance reply.
 */
package org.cyletra.certman.certop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.util.encoders.Hex;
import org.cyletra.certman.topublic.form.Sm2CertInfo;
import org.cyletra.exception.InvalidParaException;
import org.cyletra.utils.Base64Helper;
import org.junit.Test;

public class CertManOperationTest {
    // The certificate that CertManOperation.main analyzes.
    public static final String CERT = "MIICZTCCAgmgAwIBAgIMbBQAAAAAABepNyCdMAwGCCqBHM9VAYN1BQAwLTELMAkGA1UEBhMCQ04xCzAJBgNVBAoMAkdBMREwDwYDVQQDDAhlSUQgT01JQzAeFw0xODAxMjQwNjAwMjZaFw0yMzAxMjMwNjAwMjZaME4xCzAJBgNVBAYTAi0/MQ0wCwYDVQQKDARNSURQMTAwLgYDVQQDDCfmt7HlnLPluILkuK3kv6HnvZHlronorqTor4HmnInpmZDlhazlj7gwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQyz7QbDMFz88bV7EyWJlBh/9D31SR8go+SvYz+XP5+zDFglIr6XeZgw/VdPWPfwKYR8FPXAdnTAKvvg0wWfST7o4HrMIHoMAwGA1UdEwQFMAMBAQAwEwYDVR0lBAwwCgYIKwYBBQUHAwMwCwYDVR0PBAQDAgDAMDYGA1UdIAQvMC0wKwYIKoEchu9YBAEwHzAdBggrBgEFBQcCARYRaHR0cDovL2VpZC5jbi9jcHMwPgYIKwYBBQUHAQEEMjAwMC4GCCsGAQUFBzAChiJodHRwOi8vY2VydHMuZWlkLmNuL2VJRE1JQ1Jvb3QuY2VyMB8GA1UdIwQYMBaAFJqo+i5EqYLsEoklpmlUshZBlAYPMB0GA1UdDgQWBBTRrYcNielwkjeVaznSMorIkCSmrzAMBggqgRzPVQGDdQUAA0gAMEUCIDyY04VqVZSU9U+GO2kSlCYK0aUDj50k6r2cgBAaeJD1AiEA6JlAYPo35mE4Sn7YbQQ9N4lZtbVCphRedWcDwp3TqYU=";

    @Test
    public void analyzeReadsNamesKeyAndExtensions() throws Exception {
        // The analyzer takes DER, so the Base64 constant is decoded first.
        Sm2CertInfo info = new CertManOperation().sm2CertAnalyze(Base64Helper.decodeBytes(CERT));
        // The subject CN is compared as a decoded Unicode string, so a non-ASCII name must come
        // back without byte-level damage.
        assertEquals("深圳市中信网安认证有限公司", info.getCn());
        assertEquals("eID OMIC", info.getIssuerCN());
        // getPub gives the 64-byte X||Y of the subject key: the SPKI point without its 0x04
        // prefix.
        assertEquals("32cfb41b0cc173f3c6d5ec4c96265061ffd0f7d5247c828f92bd8cfe5cfe7ecc"
                + "3160948afa5de660c3f55d3d63dfc0a611f053d701d9d300abef834c167d24fb", Hex.toHexString(info.getPub()));
        assertTrue(info.getExt("2.5.29.32").contains("http://eid.cn/cps"));
        assertNull(info.getExt("2.5.29.17"));
    }

    @Test(expected = InvalidParaException.class)
    public void analyzeRejectsEmptyInput() throws Exception {
        // Empty input must throw InvalidParaException rather than return an empty result.
        new CertManOperation().sm2CertAnalyze(new byte[0]);
    }
}
