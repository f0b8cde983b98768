/*
 * Bundles four independent values about a scheduler registered with the agent: its name, instance
 * id, Version and registration time. The with methods call the matching setter and return this for
 * chaining. The setters store the references they are given without copying, so the getters hand
 * back the very objects that were set.
 */
package com.selnotec.domain.model.agent;

import com.selnotec.domain.model.common.Version;

import java.util.Calendar;

/**
 * What the agent reports about a scheduler registered with it: its name, instance id and version,
 * and since when it is registered. The server passes it on as it is.
 */
public class RegisteredSchedulerInfo
{
  private String schedulerName;

  private String schedulerInstanceId;

  /**
   * Kept by reference, so the Version object passed in is the one that the getter returns.
   */
  private Version schedulerVersion;

  /**
   * A Calendar holds both the instant and the zone it was set in; because the same object is
   * returned, changing the returned calendar also changes this info.
   */
  private Calendar registeredSince;

  public String getSchedulerName()
  {
    return schedulerName;
  }

  public void setSchedulerName( String schedulerName )
  {
    this.schedulerName = schedulerName;
  }

  public String getSchedulerInstanceId()
  {
    return schedulerInstanceId;
  }

  public void setSchedulerInstanceId( String schedulerInstanceId )
  {
    this.schedulerInstanceId = schedulerInstanceId;
  }

  public Version getSchedulerVersion()
  {
    return schedulerVersion;
  }

  public void setSchedulerVersion( Version schedulerVersion )
  {
    this.schedulerVersion = schedulerVersion;
  }

  public Calendar getRegisteredSince()
  {
    return registeredSince;
  }

  public void setRegisteredSince( Calendar registeredSince )
  {
    this.registeredSince = registeredSince;
  }

  public RegisteredSchedulerInfo withSchedulerName( String schedulerName )
  {
    setSchedulerName( schedulerName );
    return this;
  }

  public RegisteredSchedulerInfo withSchedulerInstanceId( String schedulerInstanceId )
  {
    setSchedulerInstanceId( schedulerInstanceId );
    return this;
  }

  public RegisteredSchedulerInfo withSchedulerVersion( Version schedulerVersion )
  {
    setSchedulerVersion( schedulerVersion );
    return this;
  }

  public RegisteredSchedulerInfo withRegisteredSince( Calendar registeredSince )
  {
    setRegisteredSince( registeredSince );
    return this;
  }
}
