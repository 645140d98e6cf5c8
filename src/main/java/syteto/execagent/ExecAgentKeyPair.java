package syteto.execagent;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;

/**
  * The RSA key pair of a running exec agent. Clients get the public key (Base64 of its X.509 form)
  * and encrypt with it what only this agent may read (the service provider ticket signature at the
  * start of a job). A new pair is made at each start of the agent.
  */
public class ExecAgentKeyPair {
  /**
   * Null until init() runs; getPublicKey and decryptString need init() to have run first.
   */
  private static KeyPair keyPair = null;

  /** makes the key pair of this agent
    */
  public static synchronized void init() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      // 2048 bits give 256-byte blocks. PKCS#1 v1.5 padding takes 11 bytes, so 256 - 11 = 245
      // bytes is the limit of encryptString.
      generator.initialize(2048);
      // A second init() replaces the pair, so data encrypted with the old public key can no longer
      // be decrypted.
      keyPair = generator.generateKeyPair();
    }
    catch (GeneralSecurityException e) {
      throw new RuntimeException("unable to create the exec agent key pair: " + e);
    }
  }

  /** the public key of this agent, Base64 of its X.509 form
    */
  public static String getPublicKey() {
    return java.util.Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
  }

  public static PublicKey decodePublicKey(String encodedPublicKey) throws GeneralSecurityException {
    return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(encodedPublicKey)));
  }

  /** encrypts a text (up to 245 bytes in UTF-8) with the given public key of an exec agent
    */
  public static byte[] encryptString(String encodedPublicKey, String text) throws IOException {
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, decodePublicKey(encodedPublicKey));
      // A text over 245 UTF-8 bytes makes doFinal fail, which is reported as an IOException.
      return cipher.doFinal(text.getBytes("UTF-8"));
    }
    catch (GeneralSecurityException e) {
      throw new IOException("encryption failed: " + e);
    }
    catch (IllegalArgumentException e) {
      throw new IOException("invalid exec agent public key: " + e.getMessage());
    }
  }

  /** decrypts what a client encrypted with the public key of this agent
    */
  public static String decryptString(byte[] data) throws IOException {
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
      // Data encrypted with another key, or corrupted data, make doFinal fail, which is reported
      // as an IOException.
      return new String(cipher.doFinal(data), "UTF-8");
    }
    catch (GeneralSecurityException e) {
      throw new IOException("decryption failed: " + e);
    }
  }
}
