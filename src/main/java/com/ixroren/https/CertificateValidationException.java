/*
 * Another CertificateException subtype with a single message constructor and no added state.
 */
package com.ixroren.https;

import java.security.cert.CertificateException;

public class CertificateValidationException extends CertificateException
{
      public CertificateValidationException(String msg)
      {
            super(msg);
      }
}
