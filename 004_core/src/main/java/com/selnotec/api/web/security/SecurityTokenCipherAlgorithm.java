package com.selnotec.api.web.security;

/**
 * The ciphers of encrypted security tokens. Each constant has the name of the matching
 * {@code SymmetricCipherAlgorithm}.
 */
public enum SecurityTokenCipherAlgorithm
{
  /**
   * AES with a 256-bit key in GCM mode: the token is encrypted and its tag detects any change.
   */
  AES_256( "AES", 32, "AES/GCM/NoPadding", 12, 128 );

  private final String keyAlgorithm;
  private final int keyLength;
  private final String transformation;
  private final int ivLength;
  private final int tagBits;

  SecurityTokenCipherAlgorithm( String keyAlgorithm, int keyLength, String transformation, int ivLength, int tagBits )
  {
    this.keyAlgorithm = keyAlgorithm;
    this.keyLength = keyLength;
    this.transformation = transformation;
    this.ivLength = ivLength;
    this.tagBits = tagBits;
  }

  String getKeyAlgorithm()
  {
    return keyAlgorithm;
  }

  int getKeyLength()
  {
    return keyLength;
  }

  String getTransformation()
  {
    return transformation;
  }

  int getIvLength()
  {
    return ivLength;
  }

  int getTagBits()
  {
    return tagBits;
  }
}
