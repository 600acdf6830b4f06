/*
 * Encrypts and decrypts strings and streams under a password with the PBEWithMD5AndDES cipher.
 * createCipher derives the key from the password and builds a cipher in either mode. The stream
 * methods wrap a caller's stream with that cipher. encrypt and decrypt run those streams over
 * in-memory buffers, using Base64 to turn ciphertext into text and back. The salt and iteration
 * count are constants, so any decrypt call with the same password reverses an encrypt call.
 */
package com.obmevel.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 "PBEWithMD5AndDES"
 
 */
public class PbeCipher
{

   /**
    * The final padded block is written only when the returned stream is closed, so callers must
    * close it; flushing is not enough.
    */
   public static OutputStream encryptingStream(OutputStream os, String password) throws GeneralSecurityException
   {
      Cipher cipher = createCipher(password,Cipher.ENCRYPT_MODE);
      return new CipherOutputStream(os, cipher);
   }



   static private Cipher createCipher(String password, int mode) throws GeneralSecurityException
   {
      // The salt and the iteration count of 20 below are shared by both modes, so decryption
      // rebuilds the same key and parameters from the password alone. Changing either value makes
      // earlier ciphertext undecryptable.
      byte[] salt =
      {
              (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
              (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
      };


      PBEParameterSpec paramSpec =   new PBEParameterSpec(salt, 20);
      PBEKeySpec pbekeyspec = new PBEKeySpec(password.toCharArray());
      SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      SecretKey secretKey = kf.generateSecret(pbekeyspec);


      Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
      cipher.init(mode, secretKey, paramSpec);

      return cipher;
   }


   public static InputStream decryptingStream(InputStream is, String password) throws GeneralSecurityException
   {
      Cipher cipher = createCipher(password,Cipher.DECRYPT_MODE);
      return new CipherInputStream(is, cipher);
   }




   public static String encrypt(String data, String password)  throws GeneralSecurityException
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      OutputStream os = encryptingStream(bos,password);
      try
      {
         // getBytes uses the platform default charset, and decrypt decodes with the default too,
         // so both sides must share it.
         os.write(data.getBytes());
         os.flush();
         // Closing runs the final block with padding: a 10-byte input becomes 16 bytes of
         // ciphertext and then 24 Base64 characters.
         os.close();
         bos.close();
      }catch(IOException e)
      {
         // Wrapping the IOException leaves callers only one checked exception type to handle.
         throw new GeneralSecurityException(e);
      }
      return new String(Base64.encodeBase64(bos.toByteArray()));
   }

   public static String decrypt(String data, String password) throws GeneralSecurityException
   {
      byte[] bytes = Base64.decodeBase64(data.getBytes());
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      InputStream is = decryptingStream(bis,password);
      try
      {
         byte[] buf = new byte[1024];

         int offset = 0;
         int totalCount = 0;
         int count = 0;
         // read returns -1 only at end of stream, and it may return fewer bytes than asked. offset
         // and totalCount always stay equal. The buffer doubles when full because a read of zero
         // length returns 0, not -1, and the loop would never end. For 1500 bytes of plaintext the
         // buffer fills 1024, grows to 2048, and the loop stops at 1500.
         while ( (count = is.read(buf,offset,buf.length - offset)) >=0 )
         {
            offset += count;
            totalCount += count;
            // grow the buffer so longer plaintexts keep being read
            if (offset == buf.length)
            {
               buf = Arrays.copyOf(buf, buf.length * 2);
            }
         }

         is.close();
         bis.close();

         return new String(buf,0,totalCount);

      }catch(IOException e)
      {
         throw new GeneralSecurityException(e);
      }

   }




   /**
    * Round-trips a sample string and prints the input, the Base64 ciphertext and the decrypted
    * text.
    */
   public static void main(String[] zargs) throws Exception
   {
      String data = "Maintenant ca sera un bon test pour voir la diff avec la nouvell version";
      String password = "my password";
      System.out.println("Data    : " + data);
      String encrypted = encrypt(data,password);
      System.out.println("Encrypt : " + encrypted);
      String decrypted = decrypt(encrypted,password);
      System.out.println("Decrypt : " + decrypted);
   }
}
