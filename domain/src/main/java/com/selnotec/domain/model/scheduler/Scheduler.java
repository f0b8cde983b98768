/*
 * Describes a scheduler by object name, kind, version, status and monitoring URL, each stored as
 * given, with a getter, a setter and a with-method that returns this. The with-methods return
 * Scheduler, so a subclass that chains them gets the base type back unless it overrides them, as
 * the other classes here do.
 */
package com.selnotec.domain.model.scheduler;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.Version;

/**
 * A scheduler: the attributes that every scheduler kind has.
 */
public class Scheduler
  implements DomainModel
{
  /**
   * Fixes the serialized class identity; a different value on the reading side makes
   * deserialization fail.
   */
  private static final long serialVersionUID = 1L;

  private String objectName;
  private SchedulerType type;
  private Version version;
  /**
   * One of STARTED, PAUSED, STOPPED or UNREACHABLE; null until set.
   */
  private SchedulerStatus status;
  private String monitoringUrl;

  public String getObjectName()
  {
    return objectName;
  }

  public void setObjectName( String value )
  {
    this.objectName = value;
  }

  public Scheduler withObjectName( String value )
  {
    setObjectName( value );
    return this;
  }

  public SchedulerType getType()
  {
    return type;
  }

  public void setType( SchedulerType value )
  {
    this.type = value;
  }

  public Scheduler withType( SchedulerType value )
  {
    setType( value );
    return this;
  }

  public Version getVersion()
  {
    return version;
  }

  public void setVersion( Version value )
  {
    this.version = value;
  }

  public Scheduler withVersion( Version value )
  {
    setVersion( value );
    return this;
  }

  public SchedulerStatus getStatus()
  {
    return status;
  }

  public void setStatus( SchedulerStatus value )
  {
    this.status = value;
  }

  public Scheduler withStatus( SchedulerStatus value )
  {
    setStatus( value );
    return this;
  }

  public String getMonitoringUrl()
  {
    return monitoringUrl;
  }

  public void setMonitoringUrl( String value )
  {
    this.monitoringUrl = value;
  }

  public Scheduler withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }
}
