// Stand-in for Velocity natives: AES/CFB8 on javax.crypto, the shared secret doubling as the IV.
package com.velocitypowered.natives.encryption;

import io.netty.buffer.ByteBuf;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class JdkCipher implements VelocityCipher {

  public static final VelocityCipherFactory FACTORY = new VelocityCipherFactory() {
    @Override
    public VelocityCipher forEncryption(SecretKey key) throws GeneralSecurityException {
      return new JdkCipher(Cipher.ENCRYPT_MODE, key);
    }

    @Override
    public VelocityCipher forDecryption(SecretKey key) throws GeneralSecurityException {
      return new JdkCipher(Cipher.DECRYPT_MODE, key);
    }
  };

  private final Cipher cipher;

  private JdkCipher(int mode, SecretKey key) throws GeneralSecurityException {
    this.cipher = Cipher.getInstance("AES/CFB8/NoPadding");
    this.cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
  }

  @Override
  public void process(ByteBuf source) {
    int length = source.readableBytes();
    if (length == 0) {
      return;
    }
    byte[] data = new byte[length];
    source.getBytes(source.readerIndex(), data);
    source.setBytes(source.readerIndex(), this.cipher.update(data));
  }

  /**
   * This close is empty, so the cipher stays usable afterwards, unlike Velocity's ciphers, which
   * release or mark their state as disposed on close.
   */
  @Override
  public void close() {
  }
}
