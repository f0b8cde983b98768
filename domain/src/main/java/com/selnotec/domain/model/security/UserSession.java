/*
 * Describes one open session of a user: its token, origin, owning User, the permissions in effect
 * for it, the last activity time and the host and HTTP session details it came from. Fields are
 * filled through setters or chaining with-methods that return this same object. The permission
 * list is created lazily and has no setter, so it can only grow through withEffectivePermission or
 * be edited through the list its getter returns.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * A session of an authenticated user.
 */
public class UserSession
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String token;
  private UserSessionOrigin origin;
  private User user;
  private List<Permission> effectivePermission;
  private Calendar lastActivityAt;
  private String localHost;
  private String httpSessionId;
  private String httpServerHost;
  private String httpClientHost;
  private Boolean reauthRequested;

  public Long getId()
  {
    return id;
  }

  /**
   * The id has a setter but no chaining with-method, so a builder chain must set it in a separate
   * statement.
   */
  public void setId( Long value )
  {
    this.id = value;
  }

  public String getToken()
  {
    return token;
  }

  public void setToken( String value )
  {
    this.token = value;
  }

  public UserSession withToken( String value )
  {
    setToken( value );
    return this;
  }

  public UserSessionOrigin getOrigin()
  {
    return origin;
  }

  public void setOrigin( UserSessionOrigin value )
  {
    this.origin = value;
  }

  public UserSession withOrigin( UserSessionOrigin value )
  {
    setOrigin( value );
    return this;
  }

  public User getUser()
  {
    return user;
  }

  public void setUser( User value )
  {
    this.user = value;
  }

  public UserSession withUser( User value )
  {
    setUser( value );
    return this;
  }

  /**
   * Never returns null: the first call stores a new empty ArrayList and every later call returns
   * that same list, so clearing it and adding new entries is how a caller replaces the
   * permissions.
   */
  public List<Permission> getEffectivePermission()
  {
    if ( effectivePermission == null )
    {
      effectivePermission = new ArrayList<Permission>();
    }
    return effectivePermission;
  }

  /**
   * Adds all given permissions after any already present, keeping duplicates; null leaves the list
   * untouched and uncreated.
   */
  public UserSession withEffectivePermission( Collection<Permission> values )
  {
    if ( values != null )
    {
      getEffectivePermission().addAll( values );
    }
    return this;
  }

  public Calendar getLastActivityAt()
  {
    return lastActivityAt;
  }

  public void setLastActivityAt( Calendar value )
  {
    this.lastActivityAt = value;
  }

  public UserSession withLastActivityAt( Calendar value )
  {
    setLastActivityAt( value );
    return this;
  }

  public String getLocalHost()
  {
    return localHost;
  }

  public void setLocalHost( String value )
  {
    this.localHost = value;
  }

  public UserSession withLocalHost( String value )
  {
    setLocalHost( value );
    return this;
  }

  public String getHttpSessionId()
  {
    return httpSessionId;
  }

  public void setHttpSessionId( String value )
  {
    this.httpSessionId = value;
  }

  public UserSession withHttpSessionId( String value )
  {
    setHttpSessionId( value );
    return this;
  }

  public String getHttpServerHost()
  {
    return httpServerHost;
  }

  public void setHttpServerHost( String value )
  {
    this.httpServerHost = value;
  }

  public UserSession withHttpServerHost( String value )
  {
    setHttpServerHost( value );
    return this;
  }

  public String getHttpClientHost()
  {
    return httpClientHost;
  }

  public void setHttpClientHost( String value )
  {
    this.httpClientHost = value;
  }

  public UserSession withHttpClientHost( String value )
  {
    setHttpClientHost( value );
    return this;
  }

  public Boolean getReauthRequested()
  {
    return reauthRequested;
  }

  /**
   * Boolean rather than boolean, so null is a third state distinct from false; callers that unbox
   * it must handle null.
   */
  public void setReauthRequested( Boolean value )
  {
    this.reauthRequested = value;
  }

  public UserSession withReauthRequested( Boolean value )
  {
    setReauthRequested( value );
    return this;
  }
}
