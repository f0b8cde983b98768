/*
 * Stand-in for the maker's agent (not available): the base of the Quartz scheduling events (newer API).
 */
package com.selnotec.agent.api.scheduler.quartz;

import com.selnotec.agent.api.domain.model.common.Version;
import javax.management.ObjectName;

/**
 * An event of a Quartz scheduler; the scheduler is named by the object name of its MBean.
 */
public class QuartzEvent
{
  private Object scheduler;

  private ObjectName schedulerObjectName;

  private Version schedulerVersion;

  private String schedulerName;

  private String schedulerInstanceId;

  public Object getScheduler()
  {
    return scheduler;
  }

  public void setScheduler( Object scheduler )
  {
    this.scheduler = scheduler;
  }

  public ObjectName getSchedulerObjectName()
  {
    return schedulerObjectName;
  }

  public void setSchedulerObjectName( ObjectName schedulerObjectName )
  {
    this.schedulerObjectName = schedulerObjectName;
  }

  public Version getSchedulerVersion()
  {
    return schedulerVersion;
  }

  public void setSchedulerVersion( Version schedulerVersion )
  {
    this.schedulerVersion = schedulerVersion;
  }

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
}
