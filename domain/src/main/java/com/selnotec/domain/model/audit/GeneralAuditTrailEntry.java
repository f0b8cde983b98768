/*
 * Narrows each inherited fluent with-method so it returns the concrete GeneralAuditTrailEntry
 * type. A caller can then chain calls such as withCategory(...).withType(...).withUsername(...)
 * and keep the subclass type without a cast. Each method passes its value to the inherited setter
 * and returns this. The whole chain therefore changes one shared instance instead of building
 * copies, and the storage of every value stays in the inherited setters.
 */
package com.selnotec.domain.model.audit;

import com.selnotec.domain.model.security.UserSessionOrigin;

import java.util.Calendar;

/**
 * An audit trail entry of an operation on an object of the application (a user, group, connection,
 * setting ...).
 */
public class GeneralAuditTrailEntry
  extends AuditTrailEntry
{
  /**
   * The serial version is fixed, so changing it makes entries serialized under the old value fail
   * to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * This is a covariant override: returning this as the subclass keeps every later call in the
   * chain on GeneralAuditTrailEntry.
   */
  @Override
  public GeneralAuditTrailEntry withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withSessionToken( String value )
  {
    setSessionToken( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withSessionOrigin( UserSessionOrigin value )
  {
    setSessionOrigin( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withSessionLocalHost( String value )
  {
    setSessionLocalHost( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withSessionHttpServerHost( String value )
  {
    setSessionHttpServerHost( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withSessionHttpClientHost( String value )
  {
    setSessionHttpClientHost( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withCategory( AuditTrailEntryCategory value )
  {
    setCategory( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withType( AuditTrailEntryType value )
  {
    setType( value );
    return this;
  }

  /**
   * The parameter is a boxed Boolean, so null can be passed and goes unchanged to the setter.
   */
  @Override
  public GeneralAuditTrailEntry withIndexed( Boolean value )
  {
    setIndexed( value );
    return this;
  }

  /**
   * The parameter is a boxed Long, so null can be passed and goes unchanged to the setter.
   */
  @Override
  public GeneralAuditTrailEntry withUserId( Long value )
  {
    setUserId( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withExternalUserId( String value )
  {
    setExternalUserId( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withUsername( String value )
  {
    setUsername( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withTargetObjectId( String value )
  {
    setTargetObjectId( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withTargetObjectName( String value )
  {
    setTargetObjectName( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withTargetObjectPath( String value )
  {
    setTargetObjectPath( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withBeforeDetails( String value )
  {
    setBeforeDetails( value );
    return this;
  }

  @Override
  public GeneralAuditTrailEntry withAfterDetails( String value )
  {
    setAfterDetails( value );
    return this;
  }
}
