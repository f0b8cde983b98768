/*
 * Holds one audit record as flat, independently settable fields: its creation time, the session
 * behind it (token, origin and three host names), category and type, an indexed flag, the user by
 * internal id, external id and name, the target object by id, name and path, and before and after
 * detail text. The class is abstract, so only subclasses are instantiated. Every field except id
 * has a chaining with method, and each with method delegates to its setter, so a subclass that
 * overrides a setter also changes the chained form.
 */
package com.selnotec.domain.model.audit;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.security.UserSessionOrigin;

import java.util.Calendar;

/**
 * An entry of the audit trail: who did what, when and to which object.
 */
public abstract class AuditTrailEntry
  implements DomainModel
{
  /**
   * Fixed so that serialized entries stay readable while the fields remain compatible; changing it
   * makes previously serialized entries fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The only field without a with method, so it can be set only with setId and never inside a
   * chain.
   */
  private Long id;
  /**
   * Kept by reference, with both instant and zone; the getter returns the stored Calendar itself.
   */
  private Calendar createdAt;
  private String sessionToken;
  private UserSessionOrigin sessionOrigin;
  private String sessionLocalHost;
  private String sessionHttpServerHost;
  private String sessionHttpClientHost;
  private AuditTrailEntryCategory category;
  private AuditTrailEntryType type;
  /**
   * Boxed, so it is null until set, and a caller that unboxes it must handle that case.
   */
  private Boolean indexed;
  /**
   * Stored apart from externalUserId and username; none of the three is derived from another here,
   * so each must be set on its own.
   */
  private Long userId;
  private String externalUserId;
  private String username;
  private String targetObjectId;
  private String targetObjectName;
  private String targetObjectPath;
  /**
   * Free text with no structure enforced here; afterDetails is set separately through its own
   * setter.
   */
  private String beforeDetails;
  private String afterDetails;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt( Calendar value )
  {
    this.createdAt = value;
  }

  /**
   * Returns this typed as AuditTrailEntry, so once a chain that starts on a subclass reaches this
   * call, it can continue only with methods of AuditTrailEntry.
   */
  public AuditTrailEntry withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }

  public String getSessionToken()
  {
    return sessionToken;
  }

  public void setSessionToken( String value )
  {
    this.sessionToken = value;
  }

  public AuditTrailEntry withSessionToken( String value )
  {
    setSessionToken( value );
    return this;
  }

  public UserSessionOrigin getSessionOrigin()
  {
    return sessionOrigin;
  }

  public void setSessionOrigin( UserSessionOrigin value )
  {
    this.sessionOrigin = value;
  }

  public AuditTrailEntry withSessionOrigin( UserSessionOrigin value )
  {
    setSessionOrigin( value );
    return this;
  }

  public String getSessionLocalHost()
  {
    return sessionLocalHost;
  }

  public void setSessionLocalHost( String value )
  {
    this.sessionLocalHost = value;
  }

  public AuditTrailEntry withSessionLocalHost( String value )
  {
    setSessionLocalHost( value );
    return this;
  }

  public String getSessionHttpServerHost()
  {
    return sessionHttpServerHost;
  }

  public void setSessionHttpServerHost( String value )
  {
    this.sessionHttpServerHost = value;
  }

  public AuditTrailEntry withSessionHttpServerHost( String value )
  {
    setSessionHttpServerHost( value );
    return this;
  }

  public String getSessionHttpClientHost()
  {
    return sessionHttpClientHost;
  }

  public void setSessionHttpClientHost( String value )
  {
    this.sessionHttpClientHost = value;
  }

  public AuditTrailEntry withSessionHttpClientHost( String value )
  {
    setSessionHttpClientHost( value );
    return this;
  }

  public AuditTrailEntryCategory getCategory()
  {
    return category;
  }

  public void setCategory( AuditTrailEntryCategory value )
  {
    this.category = value;
  }

  public AuditTrailEntry withCategory( AuditTrailEntryCategory value )
  {
    setCategory( value );
    return this;
  }

  public AuditTrailEntryType getType()
  {
    return type;
  }

  public void setType( AuditTrailEntryType value )
  {
    this.type = value;
  }

  public AuditTrailEntry withType( AuditTrailEntryType value )
  {
    setType( value );
    return this;
  }

  public Boolean getIndexed()
  {
    return indexed;
  }

  public void setIndexed( Boolean value )
  {
    this.indexed = value;
  }

  public AuditTrailEntry withIndexed( Boolean value )
  {
    setIndexed( value );
    return this;
  }

  public Long getUserId()
  {
    return userId;
  }

  public void setUserId( Long value )
  {
    this.userId = value;
  }

  public AuditTrailEntry withUserId( Long value )
  {
    setUserId( value );
    return this;
  }

  public String getExternalUserId()
  {
    return externalUserId;
  }

  public void setExternalUserId( String value )
  {
    this.externalUserId = value;
  }

  public AuditTrailEntry withExternalUserId( String value )
  {
    setExternalUserId( value );
    return this;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String value )
  {
    this.username = value;
  }

  public AuditTrailEntry withUsername( String value )
  {
    setUsername( value );
    return this;
  }

  public String getTargetObjectId()
  {
    return targetObjectId;
  }

  public void setTargetObjectId( String value )
  {
    this.targetObjectId = value;
  }

  public AuditTrailEntry withTargetObjectId( String value )
  {
    setTargetObjectId( value );
    return this;
  }

  public String getTargetObjectName()
  {
    return targetObjectName;
  }

  public void setTargetObjectName( String value )
  {
    this.targetObjectName = value;
  }

  public AuditTrailEntry withTargetObjectName( String value )
  {
    setTargetObjectName( value );
    return this;
  }

  public String getTargetObjectPath()
  {
    return targetObjectPath;
  }

  public void setTargetObjectPath( String value )
  {
    this.targetObjectPath = value;
  }

  public AuditTrailEntry withTargetObjectPath( String value )
  {
    setTargetObjectPath( value );
    return this;
  }

  public String getBeforeDetails()
  {
    return beforeDetails;
  }

  public void setBeforeDetails( String value )
  {
    this.beforeDetails = value;
  }

  public AuditTrailEntry withBeforeDetails( String value )
  {
    setBeforeDetails( value );
    return this;
  }

  public String getAfterDetails()
  {
    return afterDetails;
  }

  public void setAfterDetails( String value )
  {
    this.afterDetails = value;
  }

  public AuditTrailEntry withAfterDetails( String value )
  {
    setAfterDetails( value );
    return this;
  }
}
