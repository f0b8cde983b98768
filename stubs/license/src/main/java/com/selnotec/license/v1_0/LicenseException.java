/*
 * Stand-in for the maker's licence library (not available): the exception thrown when a licence
 * does not grant a requested feature.
 */
package com.selnotec.license.v1_0;

/**
 * A requested feature is not licensed.
 */
public class LicenseException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public LicenseException( String message )
  {
    super( message );
  }
}
