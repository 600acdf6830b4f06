/*
 * A certificate exception that carries a separate detail string alongside its message.
 */
package com.ixroren.https;

import java.security.cert.CertificateException;

public class TrustValidationException extends CertificateException
{
   /**
    * The constructor always overwrites this empty default, so getDetail returns whatever was
    * passed, including null.
    */
   private String detail = "";

   public TrustValidationException(String msg, String detail)
   {
      super(msg);
      this.detail = detail;
   }

   public String getDetail()
   {
      return detail;
   }
}
