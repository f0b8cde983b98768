/*
 * Stand-in for the maker's licence activation web-service client (not available): the fault that
 * the activation service raises when the service failed.
 */
package com.selnotec.shop.service.license.activation.v1_0;

/**
 * Fault of the activation service: the service failed.
 */
public class ServiceFault
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public ServiceFault( String message )
  {
    super( message );
  }
}
