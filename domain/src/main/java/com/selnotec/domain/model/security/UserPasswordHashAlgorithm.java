package com.selnotec.domain.model.security;

/**
 * Algorithms of stored password hashes. Each constant has the name of the
 * message digest algorithm that computes the hash.
 */
public enum UserPasswordHashAlgorithm
{
  MD5,
  SHA_1,
  SHA_256,
  SHA_384,
  SHA_512
}
