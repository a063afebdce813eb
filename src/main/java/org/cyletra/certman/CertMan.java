/*
 * Builds certificate issue, update and revocation requests as CMP PKIMessages and reads the CA's
 * replies. Every message travels inside a three-byte frame: a 0xFE marker, a two-byte length with
 * the high byte first, then the DER bytes. The request builders nest a CertTemplate inside
 * CertRequest, CertReqMsg, CertReqMessages and Msgsseq; revocation uses RevDetails, RevReqContent
 * and Revokesseq instead. Each then adds a PkiBody with a request type and a PkiHeader with
 * directoryName sender and recipient, encodes the PKIMessage and frames it. The two reply readers
 * undo the frame, decode a PKIMessage and try the body content both as the expected reply type and
 * as an ErrorMsgContent, giving null when the CA reported an error. No state is kept between
 * calls, so the methods can be called in any order.
 */
package org.cyletra.certman;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertId;
import org.bouncycastle.asn1.crmf.Controls;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.Time;
import org.cyletra.exception.InvalidParaException;
import org.cyletra.form.IssueRequest;
import org.cyletra.form.RevocationRequest;
import org.cyletra.utils.MyUtils;

/**
 * 证书管家模块
 *
 */
public class CertMan implements ICertMan {

    /**
     * Returns the status of the first PKIStatusInfo in a framed revocation reply. It returns null
     * when data is null, the marker is wrong, the body is an error message or the body parses as
     * neither type. An empty array throws ArrayIndexOutOfBoundsException at the marker check.
     */
    @Override
    public BigInteger getStatusFromCertRevocation(byte[] data, int datalen) throws UnsupportedEncodingException, IOException {
        
        BigInteger ret = null;
        
        if (data == null){
            return null;
        }
        
        // -2 is the signed byte value of 0xFE, the marker that every request builder in this class
        // writes at d[0].
        if (data[0] != -2) {
            return null;
        }
        
        // The frame stores the length high byte first in data[1]; the two bytes are copied into
        // len in reverse order before MyUtils.bytesToInt turns them into the message length.
        byte[] len = new byte[2];
        len[1] = data[1];
        len[0] = data[2];
        int totalLen = MyUtils.bytesToInt(len);
        // The DER message starts after the three header bytes, and totalLen from the header, not
        // datalen, decides how many bytes are taken.
        byte[] bPkimsg = MyUtils.subBytes(data, 3,totalLen);
        org.bouncycastle.asn1.cmp.PKIMessage pkimsg = org.bouncycastle.asn1.cmp.PKIMessage.getInstance(bPkimsg);
        PKIBody pkibody = pkimsg.getBody();

        ErrorMsgContent errmsg = null;
        RevRepContent repmsg = null;
        
        // A getInstance call that rejects the content throws IllegalArgumentException, which is
        // swallowed so that the other reply type can be tried; the variable then stays null.
        try {
             repmsg = RevRepContent.getInstance(pkibody.getContent());
        } catch (IllegalArgumentException e) {
        }
        
        try {
            errmsg = ErrorMsgContent.getInstance(pkibody.getContent());
        }
        catch(IllegalArgumentException e) {
        }
        
        // The error check comes before the success check, so a body that parses as ErrorMsgContent
        // always yields null, and the CA status code and text are only printed.
        if (errmsg != null){
            System.out.println("errmsg is not null");
            
            if (errmsg.getPKIStatusInfo().getStatus() != null ){
                System.err.println("eID CA err code: "+ errmsg.getPKIStatusInfo().getStatus().intValue());
            }
            
            if (errmsg.getPKIStatusInfo().getStatusString() != null ){
                System.err.println(new String(errmsg.getPKIStatusInfo().getStatusString().getEncoded(), "UTF-8"));
            }
            
            return null;
        }
        
        if (repmsg != null){
            // Only the first PKIStatusInfo is read, and an empty status array throws
            // ArrayIndexOutOfBoundsException here.
            ret = repmsg.getStatus()[0].getStatus();
        }

        return ret;
    }
    
    

    /**
     * Extracts the DER-encoded certificate from a framed CertRepMessage reply. Unlike the
     * revocation reader it throws InvalidParaException for null data or a wrong marker. It still
     * returns null for an error body, for content of neither type, or when encoding fails.
     */
    @Override
    public byte[] getCertFromCertIssue(byte[] data, int datalen) throws InvalidParaException {
        
        if (data == null){
            throw new InvalidParaException("Invalid para data");
        }
        
        if (data[0] != -2) {
            throw new InvalidParaException("Invalid para data");
        }
        
        // Same frame layout as getStatusFromCertRevocation: marker, length high byte in data[1],
        // low byte in data[2].
        byte[] len = new byte[2];
        len[1] = data[1];
        len[0] = data[2];
        int totalLen = MyUtils.bytesToInt(len);
        byte[] bPkimsg = MyUtils.subBytes(data, 3,totalLen);
        org.bouncycastle.asn1.cmp.PKIMessage pkimsg = org.bouncycastle.asn1.cmp.PKIMessage.getInstance(bPkimsg);
        PKIBody pkibody = pkimsg.getBody();

        ErrorMsgContent errmsg = null;
        CertRepMessage repmsg = null;
        
        // ClassCastException is caught as well, so content of an unrelated ASN.1 type leaves
        // repmsg null instead of propagating.
        try {
             repmsg = CertRepMessage.getInstance(pkibody.getContent());
        } catch (IllegalArgumentException | ClassCastException e) {
        }
        
        try {
            errmsg = ErrorMsgContent.getInstance(pkibody.getContent());
        }
        catch(IllegalArgumentException e) {
        }
        
        // An error body wins over a success body; only its details are printed before null is
        // returned.
        if (errmsg != null){
            System.out.println("errmsg is not null");
            System.err.println(errmsg.getErrorDetails());
            return null;
        }
        
        byte[] cert = null;
        if (repmsg != null){
            try {
                // Only the first response's certificate is taken, and the chain assumes that
                // response carries a certified key pair holding a plain certificate.
                cert = repmsg.getResponse()[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate().toASN1Primitive().getEncoded();
            } catch (IOException ex) {
                // An encoding failure is logged at SEVERE level and cert stays null.
                Logger.getLogger(CertMan.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return cert;
    }
    

    /**
     * Builds a framed certification request from preq: escaped subject, RSA or SM2 public key,
     * issuer, optional extensions and a control carrying the template id.
     */
    @Override
    public byte[] certIssue(IssueRequest preq) throws IOException, NoSuchAlgorithmException, InvalidParaException {
        
        // Subject values are re-escaped per attribute. The subject is split on commas, each part
        // is cut at its first '=', and '=', '/' and '+' in the value get a backslash, so
        // "CN=a+b,O=x/y" becomes "CN=a\+b,O=x\/y". A value cannot hold a comma, since the split
        // happens first, and a part with no '=' makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        String[] array_sj = preq.getSubject().split(",");
        StringBuilder rsb = new StringBuilder();
        for(int ssi=0; ssi < array_sj.length; ssi++)
        {
            int start = array_sj[ssi].indexOf("=");
            String k = array_sj[ssi].substring(0, start);
            String val = array_sj[ssi].substring(++start).replace("=", "\\=").replace("/", "\\/").replace("+", "\\+");
            rsb.append(k);
            rsb.append("=");
            rsb.append(val);

            // Commas go only between parts, so no trailing comma is left.
            if (ssi != (array_sj.length - 1))
            {
                rsb.append(",");
            }
        }
        System.out.println("[certman]subject: " + rsb.toString());
        
        X500Name subject = new X500Name(rsb.toString());

        org.bouncycastle.asn1.x509.SubjectPublicKeyInfo puba = null;
        
        // pubType selects the key encoding: 1 is RSA, 2 is SM2 and any other value throws
        // InvalidParaException; the matching key field must also be non-null.
        if (preq.getPubType() == 1)
        {
            if (preq.getPub() == null)
            {
                throw new InvalidParaException("Invalid para pubtype");
            }
            
            // The RSA key is wrapped with the rsaEncryption OID and a NULL parameter around its
            // modulus and public exponent.
            puba = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(        
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()),
                            new RSAPublicKeyStructure(preq.getPub().getModulus(), preq.getPub().getPublicExponent()));
        }
        else if (preq.getPubType() == 2)
        {
            if (preq.getSm2Pub() == null)
            {
                throw new InvalidParaException("Invalid para sm2pub");
            }
            
            // The SM2 key becomes a 65-byte uncompressed point: the 0x04 prefix followed by the
            // first 64 bytes of getSm2Pub. A shorter array throws ArrayIndexOutOfBoundsException,
            // and any bytes after the 64th are ignored.
            byte[] sm2pub = new byte[65];
            sm2pub[0] = 4;
            for(int i=1;i<65;i++)
                sm2pub[i] = preq.getSm2Pub()[i-1];
            
            // The algorithm identifier pairs one fixed OID with a second fixed OID as its
            // parameter, and the 65 point bytes become the key bit string.
            puba = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(        
                    new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.10045.2.1"), new DERObjectIdentifier("1.2.156.10197.1.301")),
                            sm2pub);
        }
        else
        {
            throw new InvalidParaException("Invalid para pubtype");
        }
        
        
        PublicKeySeq pubKeyHolder = new PublicKeySeq();
        pubKeyHolder.setPub(puba);
        
        // preq.getIssuer must parse as an X.500 name string, or X500Name throws.
        X500Name issuer = new X500Name(preq.getIssuer());
        
        CertTemplate template = new CertTemplate();
        template.setSubject(subject);
        template.setPublicKey(pubKeyHolder);
        template.setIssuer(issuer);
        
        //扩展域部分的编码，只能将扩展域的名称及对应数据直接填充到template的扩展域中
        HashMap<String, String> hsExt = preq.getHsExt();
        // A null or empty map leaves the template without extensions.
        if ((hsExt != null) && (hsExt.size() > 0))
        {
            int i = 0;
            int extLen = hsExt.size();
            Extension[] ext = new Extension[extLen];
            Set<Map.Entry<String,String>> sets = hsExt.entrySet();

            for (Map.Entry<String, String> entry : sets)
            {
                // Each entry becomes a critical extension. The key must be a dotted OID string, or
                // ASN1ObjectIdentifier throws IllegalArgumentException. The value's bytes in the
                // platform default charset are stored as they are, and entries appear in HashMap
                // iteration order.
                ext[i] = new Extension(new ASN1ObjectIdentifier(entry.getKey()), true, entry.getValue().getBytes());
                i++;
            }

            Extensions exts = new Extensions(ext);
            
            template.setExtensions(exts);

        }

        CertReqMessages msgs = new CertReqMessages();
        
        CertReqMsg reqMsg = new CertReqMsg();
        CertRequest req = new CertRequest();
        // Each message carries a single request, so the request id is always 1.
        req.setCertReqId(new ASN1Integer(1));
        req.setCertTemplate(template);
        
        TemplateIdValue templateIdValue = new TemplateIdValue();
        templateIdValue.setV(new ASN1Integer(preq.getTemplateId()));
        
        // The template id travels as a registration control under this fixed OID, wrapped in a
        // SEQUENCE by TemplateIdValue.
        AttributeTypeAndValue atv = new AttributeTypeAndValue("1.3.6.1.5.5.7.5.1.100", templateIdValue);
        Controls con = new Controls(atv);
        req.setControls(con);
        reqMsg.setCertReq(req);
        msgs.setRegMsg(reqMsg);

        // Msgsseq carries the request list into PkiBody; the second PkiBody argument holds
        // revocation content and is null here.
        Msgsseq q = new Msgsseq();
        q.setRegMsg(msgs);
        // REQ_TYPE_ISSURE (2) matches the CMP body choice cr. certUpdate passes REQ_TYPE_UPDATE (7,
        // kur) and certRevocation passes REQ_TYPE_REVOKE (11, rr).
        PkiBody body = new PkiBody(q, null, PkiBody.REQ_TYPE_ISSURE);
        // Both are directoryNames, so sender and recipient must parse as X.500 name strings.
        GeneralName sender = new GeneralName(GeneralName.directoryName, preq.getSender());
        GeneralName recv = new GeneralName(GeneralName.directoryName, preq.getRecv());
        PkiHeader h = new PkiHeader(PkiHeader.CMP_1999, sender, recv);
        PKIMessage m = new PKIMessage(h, body);
        
        // The message is encoded twice, once for this log line and once for the frame below, and
        // both encodings have the same length.
        System.out.println("cert issure request len is:" + m.toASN1Primitive().getEncoded().length);
        
        byte[] encoded = m.toASN1Primitive().getEncoded();
        int len = encoded.length;
        
        // Frame layout: 0xFE marker, length high byte in d[1], low byte in d[2], then the DER
        // bytes. A 300-byte message gives d[1] = 0x01 and d[2] = 0x2C. Only the low 16 bits of len
        // fit in the header.
        byte[] d = new byte[len + 3];
        d[0] = -2;
        d[2] = (byte)(len & 0xff);
        d[1] = (byte)((len >> 8) & 0xff); 
        
        for(int i=0;i<len;i++)
            d[i+3] = encoded[i];
        
        return d;
    }

    /**
     * Builds a framed revocation request for one certificate named by issuer and serial number,
     * with a CRL reason code extension.
     */
    @Override
    public byte[] certRevocation(RevocationRequest preq) throws IOException {
        
        Extension[] ext = new Extension[1];
        
        // reasonValue is a complete DER ENUMERATED: tag, length 1, then the reason value.
        byte[] reasonValue = new byte[3];
        reasonValue[0] = BERTags.ENUMERATED; reasonValue[1] = 1; 
        
        // Reason mapping: 1 gives removeFromCRL, 2 certificateHold, 4 superseded, and every other
        // value, including 0 and 3, gives cessationOfOperation.
        if (preq.getReason() == 1)
        {
            reasonValue[2] = CRLReason.removeFromCRL;
        }
        else if (preq.getReason() == 2)
        {
            reasonValue[2] = CRLReason.certificateHold;
        }
        else if (preq.getReason() == 4)
        {
            reasonValue[2] = CRLReason.superseded;
        }
        else
        {
            reasonValue[2] = CRLReason.cessationOfOperation;
        }
        
        // The reason extension is non-critical and is attached to the RevDetails, not to the
        // template.
        ext[0] = new Extension(Extension.reasonCode, false, reasonValue);
        Extensions exts = new Extensions(ext);

        X500Name issuer = new X500Name(preq.getIssuer());
    
        // The template names the certificate by serial number and issuer only; no subject or key
        // is sent.
        CertTemplate template = new CertTemplate();
        template.setSerialNumber(new ASN1Integer(preq.getSerialNumber()));
        template.setIssuer(issuer);

        RevDetails revdetails = new RevDetails();
        revdetails.setCertDetails(template);

        revdetails.setExt(exts);


        RevReqContent content = new RevReqContent();
        content.setRevdetails(revdetails);

        Revokesseq q = new Revokesseq();
        q.setContent(content);

        // Revocation content goes in the second PkiBody argument, and the first, used for request
        // lists, is null.
        PkiBody body = new PkiBody(null, q, PkiBody.REQ_TYPE_REVOKE);
        
        GeneralName sender = new GeneralName(GeneralName.directoryName, preq.getSender());
        GeneralName recv = new GeneralName(GeneralName.directoryName, preq.getRecv());
        PkiHeader h = new PkiHeader(PkiHeader.CMP_1999, sender, recv);
        PKIMessage m = new PKIMessage(h, body);

        // Framed like the issue request: marker, two length bytes high byte first, then the DER
        // bytes.
        byte[] encoded = m.toASN1Primitive().getEncoded();
        int len = encoded.length;
        
        byte[] d = new byte[len + 3];
        d[0] = -2;
        
        d[2] = (byte)(len & 0xff);
        d[1] = (byte)((len >> 8) & 0xff);
        
        for(int i=0;i< len;i++){
            d[i+3] = encoded[i];
        }
        
        
        return d;
    }

    /**
     * Builds a framed update request that carries a new validity period. It identifies the
     * certificate being replaced by issuer and serial number in a control.
     */
    @Override
    public byte[] certUpdate(IssueRequest preq) throws IOException, NoSuchAlgorithmException, ParseException, InvalidParaException {
        
        // The required inputs are checked before any parsing: notBefore, serial number, a positive
        // period and at least one key field. Which key field is actually needed is settled by
        // pubType below.
        if ((preq.getNotBefore() == null) || ((preq.getPub() == null) && (preq.getSm2Pub() == null)) || (preq.getSerialNumber() == null) || (preq.getPeriod() <= 0))
        {
            throw new InvalidParaException("Invalid para");
        }
        
        // Same subject escaping as certIssue, with the same limits on commas and on parts that
        // lack '='.
        String[] array_sj = preq.getSubject().split(",");
        StringBuilder rsb = new StringBuilder();
        for(int ssi=0; ssi < array_sj.length; ssi++)
        {
            int start = array_sj[ssi].indexOf("=");
            String k = array_sj[ssi].substring(0, start);
            String val = array_sj[ssi].substring(++start).replace("=", "\\=").replace("/", "\\/").replace("+", "\\+");
            rsb.append(k);
            rsb.append("=");
            rsb.append(val);

            if (ssi != (array_sj.length - 1))
            {
                rsb.append(",");
            }
        }
        System.out.println("[certman]subject: " + rsb.toString());
        
        
        X500Name subject = new X500Name(rsb.toString());
        
            
        // notAfter is notBefore moved forward by period whole calendar years in the default time
        // zone; a period of 2 keeps the same day and time two years later.
        Calendar cd = Calendar.getInstance();
        cd.setTime(preq.getNotBefore());
        cd.add(Calendar.YEAR, preq.getPeriod());
            
        Time notAfter = new Time(cd.getTime());
            
        OptionValidityObj ovobj = new OptionValidityObj();
        ovobj.setNotAfter(notAfter);
        ovobj.setNotBefore(new Time(preq.getNotBefore()));
            
        org.bouncycastle.asn1.x509.SubjectPublicKeyInfo puba = null;
        
        if (preq.getPubType() == 1)
        {
            if (preq.getPub() == null)
            {
                throw new InvalidParaException("Invalid para pub");
            }
            
            puba = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(        
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()),
                            new RSAPublicKeyStructure(preq.getPub().getModulus(), preq.getPub().getPublicExponent()));
        }
        else if (preq.getPubType() == 2)
        {
            if (preq.getSm2Pub() == null)
            {
                throw new InvalidParaException("Invalid para sm2pub");
            }
            
            byte[] sm2pub = new byte[65];
            sm2pub[0] = 4;
            for(int i=1;i<65;i++)
                sm2pub[i] = preq.getSm2Pub()[i-1];
            
            puba = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(        
                    new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.10045.2.1"), new DERObjectIdentifier("1.2.156.10197.1.301")),
                            sm2pub);
        }
        else
        {
            throw new InvalidParaException("Invalid para pubtype");
        }
        
        PublicKeySeq pubKeyHolder = new PublicKeySeq();
        pubKeyHolder.setPub(puba);
            
        X500Name issuer = new X500Name(preq.getIssuer());
            
        // Unlike certIssue, no issuer or extensions are set in this template; the issuer goes into
        // the CertId control instead.
        CertTemplate template = new CertTemplate();
        template.setSubject(subject); //只修订有效期，subject是不允许修改的
        template.setPublicKey(pubKeyHolder);
        template.setValidity(ovobj);

        CertReqMessages msgs = new CertReqMessages();
        
        CertReqMsg reqMsg = new CertReqMsg();
        CertRequest req = new CertRequest();
        req.setCertReqId(new ASN1Integer(1));
        req.setCertTemplate(template);
        
        TemplateIdValue templateIdValue = new TemplateIdValue();
        templateIdValue.setV(new ASN1Integer(preq.getTemplateId()));
        
        // The replaced certificate is identified by the issuer name as a directoryName and by the
        // serial number from preq.
        GeneralName iss = new GeneralName(GeneralName.directoryName, preq.getIssuer());
        CertId certid = new CertId(iss, preq.getSerialNumber());
        
        // The CertId control comes first and the template id control second, and Controls encodes
        // them in this array order.
        AttributeTypeAndValue[] atv = new AttributeTypeAndValue[2];
        atv[0] = new AttributeTypeAndValue("1.3.6.1.5.5.7.5.1.5", certid);
        atv[1] = new AttributeTypeAndValue("1.3.6.1.5.5.7.5.1.100", templateIdValue);
        
        Controls con = new Controls(atv);
        req.setControls(con);
        reqMsg.setCertReq(req);
        msgs.setRegMsg(reqMsg);

        Msgsseq q = new Msgsseq();
        q.setRegMsg(msgs);
        PkiBody body = new PkiBody(q, null, PkiBody.REQ_TYPE_UPDATE);
        GeneralName sender = new GeneralName(GeneralName.directoryName, preq.getSender());
        GeneralName recv = new GeneralName(GeneralName.directoryName, preq.getRecv());
        PkiHeader h = new PkiHeader(PkiHeader.CMP_1999, sender, recv);
        PKIMessage m = new PKIMessage(h, body);
        
        System.out.println("cert update request len is:" + m.toASN1Primitive().getEncoded().length);
        
        byte[] encoded = m.toASN1Primitive().getEncoded();
        int len = encoded.length;
        
        // Same frame as certIssue: 0xFE marker, length high byte then low byte, then the DER
        // bytes.
        byte[] d = new byte[len + 3];
        d[0] = -2;
        d[2] = (byte)(len & 0xff);
        d[1] = (byte)((len >> 8) & 0xff); 
        
        for(int i=0;i<len;i++)
            d[i+3] = encoded[i];
        
        return d;
    }
    
    
 /**
  * Builds a framed request shaped like certIssue, with the request type of an issue request. The
  * differences are a subject used verbatim, an RSA key only, no extensions, and a single control
  * whose CertId uses a fixed issuer name and fixed serial number instead of values from preq.
  * preq.getPub must be non-null.
  */
 public byte[] certCheck(IssueRequest preq) throws IOException, NoSuchAlgorithmException {
        
        // The subject is parsed as given, without the re-escaping that certIssue applies.
        X500Name subject = new X500Name(preq.getSubject());

        org.bouncycastle.asn1.x509.SubjectPublicKeyInfo puba = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(        
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()),
                            new RSAPublicKeyStructure(preq.getPub().getModulus(), preq.getPub().getPublicExponent()));

        PublicKeySeq pubKeyHolder = new PublicKeySeq();
        pubKeyHolder.setPub(puba);
        
        X500Name issuer = new X500Name(preq.getIssuer());
        
        CertTemplate template = new CertTemplate();
        template.setSubject(subject);
        template.setPublicKey(pubKeyHolder);
        template.setIssuer(issuer);

        CertReqMessages msgs = new CertReqMessages();
        CertReqMsg reqMsg = new CertReqMsg();
        CertRequest req = new CertRequest();
        req.setCertReqId(new ASN1Integer(1));
        req.setCertTemplate(template);
        
        TemplateIdValue templateIdValue = new TemplateIdValue();
        templateIdValue.setV(new ASN1Integer(11));
        
        GeneralName iss = new GeneralName(GeneralName.directoryName, "CN=eID CA2");
        BigInteger ser = new BigInteger("8949215933524720964");
        CertId certid = new CertId(iss, ser);
        
        // The controls hold just one entry, the CertId under its fixed OID.
        AttributeTypeAndValue[] atv = new AttributeTypeAndValue[1];
        atv[0] = new AttributeTypeAndValue("1.3.6.1.5.5.7.5.1.5", certid);
        
        Controls con = new Controls(atv);
        req.setControls(con);
        reqMsg.setCertReq(req);
        msgs.setRegMsg(reqMsg);

        Msgsseq q = new Msgsseq();
        q.setRegMsg(msgs);
        PkiBody body = new PkiBody(q, null, PkiBody.REQ_TYPE_ISSURE);
        GeneralName sender = new GeneralName(GeneralName.directoryName, preq.getSender());
        GeneralName recv = new GeneralName(GeneralName.directoryName, preq.getRecv());
        PkiHeader h = new PkiHeader(PkiHeader.CMP_1999, sender, recv);
        PKIMessage m = new PKIMessage(h, body);
        
        System.out.println("cert issure request len is:" + m.toASN1Primitive().getEncoded().length);
        
        byte[] encoded = m.toASN1Primitive().getEncoded();
        int len = encoded.length;
        
        // Same frame as certIssue: marker, length high byte then low byte, then the DER bytes.
        byte[] d = new byte[len + 3];
        d[0] = -2;
        d[2] = (byte)(len & 0xff);
        d[1] = (byte)((len >> 8) & 0xff); 
        
        for(int i=0;i<len;i++)
            d[i+3] = encoded[i];
        
        return d;
    }
    
}
