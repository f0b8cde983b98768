/*
 * Stand-in for the maker's agent (not available): the job execution event (older API).
 */
package com.selnotec.agent.api.scheduler.quartz.common.job;

import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import javax.management.ObjectName;

/**
 * A job that finished or was vetoed; the execution status is the string form of the domain ExecStatus.
 */
public class QuartzJobExecEvent
{
  /** Made by the event itself: the listeners never set it. */
  private final String jobExecutionId = UUID.randomUUID().toString();

  public String getJobExecutionId()
  {
    return jobExecutionId;
  }

  private String jobId;

  private Calendar startedAt;

  private Calendar finishedAt;

  private Object result;

  private Throwable exception;

  private Object userData;

  private String execStatus;

  private String schedName;

  private String schedInstanceId;

  private ObjectName schedObjectName;

  private String schedVersion;

  private String jobGroupName;

  private String jobName;

  private String jobClassName;

  private URL jobClassLocation;

  private Map<String, String> jobDataMap;

  private String triggerGroupName;

  private String triggerName;

  private String calendarName;

  private String fireInstanceId;

  public String getJobId()
  {
    return jobId;
  }

  public void setJobId( String jobId )
  {
    this.jobId = jobId;
  }

  public Calendar getStartedAt()
  {
    return startedAt;
  }

  public void setStartedAt( Calendar startedAt )
  {
    this.startedAt = startedAt;
  }

  public Calendar getFinishedAt()
  {
    return finishedAt;
  }

  public void setFinishedAt( Calendar finishedAt )
  {
    this.finishedAt = finishedAt;
  }

  public Object getResult()
  {
    return result;
  }

  public void setResult( Object result )
  {
    this.result = result;
  }

  public Throwable getException()
  {
    return exception;
  }

  public void setException( Throwable exception )
  {
    this.exception = exception;
  }

  public Object getUserData()
  {
    return userData;
  }

  public void setUserData( Object userData )
  {
    this.userData = userData;
  }

  public String getExecStatus()
  {
    return execStatus;
  }

  public void setExecStatus( String execStatus )
  {
    this.execStatus = execStatus;
  }

  public String getSchedName()
  {
    return schedName;
  }

  public void setSchedName( String schedName )
  {
    this.schedName = schedName;
  }

  public String getSchedInstanceId()
  {
    return schedInstanceId;
  }

  public void setSchedInstanceId( String schedInstanceId )
  {
    this.schedInstanceId = schedInstanceId;
  }

  public ObjectName getSchedObjectName()
  {
    return schedObjectName;
  }

  public void setSchedObjectName( ObjectName schedObjectName )
  {
    this.schedObjectName = schedObjectName;
  }

  public String getSchedVersion()
  {
    return schedVersion;
  }

  public void setSchedVersion( String schedVersion )
  {
    this.schedVersion = schedVersion;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public void setJobGroupName( String jobGroupName )
  {
    this.jobGroupName = jobGroupName;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName( String jobName )
  {
    this.jobName = jobName;
  }

  public String getJobClassName()
  {
    return jobClassName;
  }

  public void setJobClassName( String jobClassName )
  {
    this.jobClassName = jobClassName;
  }

  public URL getJobClassLocation()
  {
    return jobClassLocation;
  }

  public void setJobClassLocation( URL jobClassLocation )
  {
    this.jobClassLocation = jobClassLocation;
  }

  public Map<String, String> getJobDataMap()
  {
    return jobDataMap;
  }

  public void setJobDataMap( Map<String, String> jobDataMap )
  {
    this.jobDataMap = jobDataMap;
  }

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public void setTriggerGroupName( String triggerGroupName )
  {
    this.triggerGroupName = triggerGroupName;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public void setTriggerName( String triggerName )
  {
    this.triggerName = triggerName;
  }

  public String getCalendarName()
  {
    return calendarName;
  }

  public void setCalendarName( String calendarName )
  {
    this.calendarName = calendarName;
  }

  public String getFireInstanceId()
  {
    return fireInstanceId;
  }

  public void setFireInstanceId( String fireInstanceId )
  {
    this.fireInstanceId = fireInstanceId;
  }
}
