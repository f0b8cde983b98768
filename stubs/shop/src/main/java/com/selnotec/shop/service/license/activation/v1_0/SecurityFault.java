/*
 * Stand-in for the maker's licence activation web-service client (not available): the fault that
 * the activation service raises when the caller is not allowed the operation.
 */
package com.selnotec.shop.service.license.activation.v1_0;

/**
 * Fault of the activation service: the caller is not allowed the operation.
 */
public class SecurityFault
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public SecurityFault( String message )
  {
    super( message );
  }
}
