package com.selnotec.api.web.security;

import java.util.Date;

/**
 * A principal name with the time until which the token that carries it is valid.
 */
public class SecurityToken
{
  private final String principal;
  private final Date validTo;

  public SecurityToken( String principal, Date validTo )
  {
    this.principal = principal;
    this.validTo = validTo;
  }

  public String getPrincipal()
  {
    return principal;
  }

  public Date getValidTo()
  {
    return validTo;
  }
}
