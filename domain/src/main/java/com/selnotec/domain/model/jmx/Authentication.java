/*
 * Holds a username and password pair and defines equality over both values, with null treated as
 * equal to null through Objects.equals. hashCode hashes the same two fields, so equal objects hash
 * alike. Changing either field while the object is in a hash set or is a map key makes it
 * unreachable there.
 */
package com.selnotec.domain.model.jmx;

import com.selnotec.domain.model.DomainModel;

import java.util.Objects;

/**
 * The credentials of a remote JMX service.
 */
public class Authentication
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String username;
  private String password;

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String value )
  {
    this.username = value;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String value )
  {
    this.password = value;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( !( o instanceof Authentication ) )
    {
      return false;
    }
    Authentication other = (Authentication) o;
    return Objects.equals( username, other.username ) && Objects.equals( password, other.password );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( username, password );
  }
}
