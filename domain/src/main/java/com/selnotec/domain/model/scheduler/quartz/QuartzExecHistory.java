/*
 * Records one run of a Quartz job: its timing, status and type, the scheduler, job, trigger and
 * calendar involved, the thread, host, JVM and operating system it ran on, and its job-chain
 * fields. Each property has a getter, a setter and a with-method that calls the setter and returns
 * this, so a whole record can be filled in one chained expression. The result, user data and log
 * themselves are not fields here. Three Boolean flags say whether each of them is null, and for
 * those flags the is form returns the same boxed value as the get form, so it can be null too.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.ExecType;

import java.util.Calendar;

/**
 * A recorded execution of a Quartz job (an execution history entry). The result, user data and log are
 * held apart; the flags tell whether they are empty.
 */
public class QuartzExecHistory
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Long rather than long, so a record that has not yet been given an id holds null.
   */
  private Long id;
  /**
   * The setters for startedAt and finishedAt store the Calendar reference they are given, so
   * changing that Calendar object afterwards also changes this record.
   */
  private Calendar startedAt;
  private Calendar finishedAt;
  /**
   * Stored on its own and not computed from startedAt and finishedAt; this class keeps no link
   * between the three, so whoever sets one must keep the others consistent.
   */
  private Long duration;
  private ExecStatus execStatus;
  private ExecType execType;
  private String schedulerName;
  private String schedulerInstanceId;
  private String schedulerObjectName;
  /**
   * The scheduler's version is held as a Version object rather than as text.
   */
  private Version schedulerVersion;
  /**
   * The job's identity is held as plain strings, not as references to job or job group objects.
   */
  private String jobGroupName;
  private String jobName;
  private String jobClassName;
  private String jobClassLocation;
  /**
   * The setter stores the map reference it is passed, so later changes to that map show through
   * this record.
   */
  private QuartzJobDataMap jobDataMap;
  private String jobExecutionId;
  /**
   * The trigger and calendar are kept by name only, whereas QuartzTrigger refers to its calendar
   * through a QuartzCalendar object.
   */
  private String triggerGroupName;
  private String triggerName;
  private String calendarName;
  /**
   * True when the run's result was null. This flag, like userDataNull and logNull, may itself be
   * null when it was never set.
   */
  private Boolean resultNull;
  /**
   * The error of the run, held as plain text.
   */
  private String error;
  private Boolean userDataNull;
  private Boolean logNull;
  private String threadGroupName;
  private String threadName;
  /**
   * Boxed, so a priority that was not recorded is null rather than 0.
   */
  private Integer threadPriority;
  private String hostName;
  /**
   * The process id is held as a string, not as a number.
   */
  private String jvmPid;
  private String jvmName;
  private String jvmVendor;
  private String jvmVersion;
  private String jvmRuntimeVersion;
  private String osName;
  private String osVersion;
  private String osArch;
  private Long jobChainId;
  private String jobChainFlowId;
  /**
   * Has the same Long type as id, so it can hold the id of another QuartzExecHistory record.
   */
  private Long jobChainSrcExecHistoryId;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  /**
   * Returns this instance, so a record can be built as new
   * QuartzExecHistory().withId(1L).withJobName(...) and so on, with each call changing the same
   * object.
   */
  public QuartzExecHistory withId( Long value )
  {
    setId( value );
    return this;
  }

  public Calendar getStartedAt()
  {
    return startedAt;
  }

  public void setStartedAt( Calendar value )
  {
    this.startedAt = value;
  }

  public QuartzExecHistory withStartedAt( Calendar value )
  {
    setStartedAt( value );
    return this;
  }

  public Calendar getFinishedAt()
  {
    return finishedAt;
  }

  public void setFinishedAt( Calendar value )
  {
    this.finishedAt = value;
  }

  public QuartzExecHistory withFinishedAt( Calendar value )
  {
    setFinishedAt( value );
    return this;
  }

  public Long getDuration()
  {
    return duration;
  }

  public void setDuration( Long value )
  {
    this.duration = value;
  }

  public QuartzExecHistory withDuration( Long value )
  {
    setDuration( value );
    return this;
  }

  public ExecStatus getExecStatus()
  {
    return execStatus;
  }

  public void setExecStatus( ExecStatus value )
  {
    this.execStatus = value;
  }

  public QuartzExecHistory withExecStatus( ExecStatus value )
  {
    setExecStatus( value );
    return this;
  }

  public ExecType getExecType()
  {
    return execType;
  }

  public void setExecType( ExecType value )
  {
    this.execType = value;
  }

  public QuartzExecHistory withExecType( ExecType value )
  {
    setExecType( value );
    return this;
  }

  public String getSchedulerName()
  {
    return schedulerName;
  }

  public void setSchedulerName( String value )
  {
    this.schedulerName = value;
  }

  public QuartzExecHistory withSchedulerName( String value )
  {
    setSchedulerName( value );
    return this;
  }

  public String getSchedulerInstanceId()
  {
    return schedulerInstanceId;
  }

  public void setSchedulerInstanceId( String value )
  {
    this.schedulerInstanceId = value;
  }

  public QuartzExecHistory withSchedulerInstanceId( String value )
  {
    setSchedulerInstanceId( value );
    return this;
  }

  public String getSchedulerObjectName()
  {
    return schedulerObjectName;
  }

  public void setSchedulerObjectName( String value )
  {
    this.schedulerObjectName = value;
  }

  public QuartzExecHistory withSchedulerObjectName( String value )
  {
    setSchedulerObjectName( value );
    return this;
  }

  public Version getSchedulerVersion()
  {
    return schedulerVersion;
  }

  public void setSchedulerVersion( Version value )
  {
    this.schedulerVersion = value;
  }

  public QuartzExecHistory withSchedulerVersion( Version value )
  {
    setSchedulerVersion( value );
    return this;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public void setJobGroupName( String value )
  {
    this.jobGroupName = value;
  }

  public QuartzExecHistory withJobGroupName( String value )
  {
    setJobGroupName( value );
    return this;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName( String value )
  {
    this.jobName = value;
  }

  public QuartzExecHistory withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  public String getJobClassName()
  {
    return jobClassName;
  }

  public void setJobClassName( String value )
  {
    this.jobClassName = value;
  }

  public QuartzExecHistory withJobClassName( String value )
  {
    setJobClassName( value );
    return this;
  }

  public String getJobClassLocation()
  {
    return jobClassLocation;
  }

  public void setJobClassLocation( String value )
  {
    this.jobClassLocation = value;
  }

  public QuartzExecHistory withJobClassLocation( String value )
  {
    setJobClassLocation( value );
    return this;
  }

  public QuartzJobDataMap getJobDataMap()
  {
    return jobDataMap;
  }

  public void setJobDataMap( QuartzJobDataMap value )
  {
    this.jobDataMap = value;
  }

  public QuartzExecHistory withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  public String getJobExecutionId()
  {
    return jobExecutionId;
  }

  public void setJobExecutionId( String value )
  {
    this.jobExecutionId = value;
  }

  public QuartzExecHistory withJobExecutionId( String value )
  {
    setJobExecutionId( value );
    return this;
  }

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public void setTriggerGroupName( String value )
  {
    this.triggerGroupName = value;
  }

  public QuartzExecHistory withTriggerGroupName( String value )
  {
    setTriggerGroupName( value );
    return this;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public void setTriggerName( String value )
  {
    this.triggerName = value;
  }

  public QuartzExecHistory withTriggerName( String value )
  {
    setTriggerName( value );
    return this;
  }

  public String getCalendarName()
  {
    return calendarName;
  }

  public void setCalendarName( String value )
  {
    this.calendarName = value;
  }

  public QuartzExecHistory withCalendarName( String value )
  {
    setCalendarName( value );
    return this;
  }

  public Boolean getResultNull()
  {
    return resultNull;
  }

  /**
   * Returns the boxed field unchanged, null included, unlike the is-readers of the trigger
   * classes, which map null to false; using the result directly as a boolean throws a
   * NullPointerException when the flag is unset.
   */
  public Boolean isResultNull()
  {
    return resultNull;
  }

  public void setResultNull( Boolean value )
  {
    this.resultNull = value;
  }

  public QuartzExecHistory withResultNull( Boolean value )
  {
    setResultNull( value );
    return this;
  }

  public String getError()
  {
    return error;
  }

  public void setError( String value )
  {
    this.error = value;
  }

  public QuartzExecHistory withError( String value )
  {
    setError( value );
    return this;
  }

  public Boolean getUserDataNull()
  {
    return userDataNull;
  }

  public Boolean isUserDataNull()
  {
    // Like isResultNull, this can return null when the flag was never set.
    return userDataNull;
  }

  public void setUserDataNull( Boolean value )
  {
    this.userDataNull = value;
  }

  public QuartzExecHistory withUserDataNull( Boolean value )
  {
    setUserDataNull( value );
    return this;
  }

  public Boolean getLogNull()
  {
    return logNull;
  }

  public Boolean isLogNull()
  {
    // Like isResultNull, this can return null when the flag was never set.
    return logNull;
  }

  public void setLogNull( Boolean value )
  {
    this.logNull = value;
  }

  public QuartzExecHistory withLogNull( Boolean value )
  {
    setLogNull( value );
    return this;
  }

  public String getThreadGroupName()
  {
    return threadGroupName;
  }

  public void setThreadGroupName( String value )
  {
    this.threadGroupName = value;
  }

  public QuartzExecHistory withThreadGroupName( String value )
  {
    setThreadGroupName( value );
    return this;
  }

  public String getThreadName()
  {
    return threadName;
  }

  public void setThreadName( String value )
  {
    this.threadName = value;
  }

  public QuartzExecHistory withThreadName( String value )
  {
    setThreadName( value );
    return this;
  }

  public Integer getThreadPriority()
  {
    return threadPriority;
  }

  public void setThreadPriority( Integer value )
  {
    this.threadPriority = value;
  }

  public QuartzExecHistory withThreadPriority( Integer value )
  {
    setThreadPriority( value );
    return this;
  }

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName( String value )
  {
    this.hostName = value;
  }

  public QuartzExecHistory withHostName( String value )
  {
    setHostName( value );
    return this;
  }

  public String getJvmPid()
  {
    return jvmPid;
  }

  public void setJvmPid( String value )
  {
    this.jvmPid = value;
  }

  public QuartzExecHistory withJvmPid( String value )
  {
    setJvmPid( value );
    return this;
  }

  public String getJvmName()
  {
    return jvmName;
  }

  public void setJvmName( String value )
  {
    this.jvmName = value;
  }

  public QuartzExecHistory withJvmName( String value )
  {
    setJvmName( value );
    return this;
  }

  public String getJvmVendor()
  {
    return jvmVendor;
  }

  public void setJvmVendor( String value )
  {
    this.jvmVendor = value;
  }

  public QuartzExecHistory withJvmVendor( String value )
  {
    setJvmVendor( value );
    return this;
  }

  public String getJvmVersion()
  {
    return jvmVersion;
  }

  public void setJvmVersion( String value )
  {
    this.jvmVersion = value;
  }

  public QuartzExecHistory withJvmVersion( String value )
  {
    setJvmVersion( value );
    return this;
  }

  public String getJvmRuntimeVersion()
  {
    return jvmRuntimeVersion;
  }

  public void setJvmRuntimeVersion( String value )
  {
    this.jvmRuntimeVersion = value;
  }

  public QuartzExecHistory withJvmRuntimeVersion( String value )
  {
    setJvmRuntimeVersion( value );
    return this;
  }

  public String getOsName()
  {
    return osName;
  }

  public void setOsName( String value )
  {
    this.osName = value;
  }

  public QuartzExecHistory withOsName( String value )
  {
    setOsName( value );
    return this;
  }

  public String getOsVersion()
  {
    return osVersion;
  }

  public void setOsVersion( String value )
  {
    this.osVersion = value;
  }

  public QuartzExecHistory withOsVersion( String value )
  {
    setOsVersion( value );
    return this;
  }

  public String getOsArch()
  {
    return osArch;
  }

  public void setOsArch( String value )
  {
    this.osArch = value;
  }

  public QuartzExecHistory withOsArch( String value )
  {
    setOsArch( value );
    return this;
  }

  public Long getJobChainId()
  {
    return jobChainId;
  }

  public void setJobChainId( Long value )
  {
    this.jobChainId = value;
  }

  public QuartzExecHistory withJobChainId( Long value )
  {
    setJobChainId( value );
    return this;
  }

  public String getJobChainFlowId()
  {
    return jobChainFlowId;
  }

  public void setJobChainFlowId( String value )
  {
    this.jobChainFlowId = value;
  }

  public QuartzExecHistory withJobChainFlowId( String value )
  {
    setJobChainFlowId( value );
    return this;
  }

  public Long getJobChainSrcExecHistoryId()
  {
    return jobChainSrcExecHistoryId;
  }

  public void setJobChainSrcExecHistoryId( Long value )
  {
    this.jobChainSrcExecHistoryId = value;
  }

  /**
   * Like every with-method here, this passes null straight through to the field, so chaining with
   * null clears a value that was set earlier.
   */
  public QuartzExecHistory withJobChainSrcExecHistoryId( Long value )
  {
    setJobChainSrcExecHistoryId( value );
    return this;
  }
}
