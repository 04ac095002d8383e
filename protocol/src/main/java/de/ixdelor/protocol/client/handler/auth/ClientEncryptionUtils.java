package de.ixdelor.protocol.client.handler.auth;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The client's half of the key exchange: a fresh AES secret, sent RSA-encrypted with the server's
 * public key.
 */
public final class ClientEncryptionUtils {

  private ClientEncryptionUtils() {
  }

  public static SecretKey createNewSecretKey() throws GeneralSecurityException {
    KeyGenerator generator = KeyGenerator.getInstance("AES");
    // A 128-bit key is 16 bytes, which fits in a single RSA block in encrypt.
    generator.init(128);
    return generator.generateKey();
  }

  public static PublicKey createPublicKey(byte[] encodedKey) throws GeneralSecurityException {
    // The bytes must be an X.509 encoded key. Anything else throws an InvalidKeySpecException.
    return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
  }

  /**
   * SHA-1 over the server id, the shared secret and the public key, the hash a session service
   * join is made with.
   */
  public static byte[] hashServerId(String serverId, PublicKey publicKey, SecretKey secretKey)
      throws GeneralSecurityException, UnsupportedEncodingException {
    MessageDigest digest = MessageDigest.getInstance("SHA-1");
    // Changing the order of these three updates changes the resulting hash.
    digest.update(serverId.getBytes("ISO_8859_1"));
    digest.update(secretKey.getEncoded());
    digest.update(publicKey.getEncoded());
    return digest.digest();
  }

  public static byte[] encrypt(PublicKey publicKey, byte[] data) throws GeneralSecurityException {
    // PKCS#1 padding limits the input to the key size minus 11 bytes, for example 245 bytes for a
    // 2048-bit key.
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    return cipher.doFinal(data);
  }

}
