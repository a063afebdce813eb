/*
 * Declares certificate management as operations on encoded messages. Three methods build request
 * messages from an IssueRequest or a RevocationRequest. One pulls certificate bytes out of an
 * issuance response, and one returns a BigInteger status from a revocation response. Both response
 * parsers also take an int user type.
 */
package org.cyletra.certman;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.cyletra.exception.InvalidParaException;
import org.cyletra.form.IssueRequest;
import org.cyletra.form.RevocationRequest;

public interface ICertMan {

    /**
     * 获取证书颁发请求的证书请求消息
     */
    public byte[] certIssue(IssueRequest req_data) throws IOException, NoSuchAlgorithmException,InvalidParaException;
    /**
     * 从证书颁发请求的响应消息中提取证书
     */
    public byte[] getCertFromCertIssue(byte[] response,int user_type) throws InvalidParaException;
    /**
     * 获取证书更新的证书重新申请请求消息
     */
    public byte[] certUpdate(IssueRequest req_data) throws IOException, NoSuchAlgorithmException, ParseException, InvalidParaException;

    /**
     * 获取证书吊销请求
     */
    public byte[] certRevocation(RevocationRequest revo_data) throws IOException;

    /**
     * 从吊销响应中提取状态信息
     */
    public BigInteger getStatusFromCertRevocation(byte[] response, int user_type) throws UnsupportedEncodingException, IOException;
}
