package com.selnotec.common.security.crypto;

/**
 * The symmetric ciphers of {@link SymmetricCipher}.
 */
public enum SymmetricCipherAlgorithm
{
  /**
   * AES with a 256-bit key, in CBC mode with PKCS#5 padding.
   */
  AES_256( "AES", 256, "AES/CBC/PKCS5Padding", 16 );

  private final String keyAlgorithm;
  private final int keySize;
  private final String transformation;
  private final int ivLength;

  SymmetricCipherAlgorithm( String keyAlgorithm, int keySize, String transformation, int ivLength )
  {
    this.keyAlgorithm = keyAlgorithm;
    this.keySize = keySize;
    this.transformation = transformation;
    this.ivLength = ivLength;
  }

  /**
   * Returns the name of the algorithm, the name of the constant (e.g. {@code AES_256}).
   */
  public String getName()
  {
    return name();
  }

  /**
   * Returns the JCA name of the key algorithm (e.g. {@code AES}).
   */
  public String getKeyAlgorithm()
  {
    return keyAlgorithm;
  }

  /**
   * Returns the key size in bits.
   */
  public int getKeySize()
  {
    return keySize;
  }

  String getTransformation()
  {
    return transformation;
  }

  int getIvLength()
  {
    return ivLength;
  }
}
