/*
 * Checked CertificateException subtype whose only constructor passes a message to its parent.
 */
package com.ixroren.https;

import java.security.cert.CertificateException;

public class CertificateChainException extends CertificateException
{
    public CertificateChainException(String msg) {
        super(msg);
    }
}
