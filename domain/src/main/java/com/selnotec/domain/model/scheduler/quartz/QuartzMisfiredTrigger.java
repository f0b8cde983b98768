/*
 * Gathers into one mutable record what is known about a missed trigger firing: the missed fire
 * time and when the misfire was detected, the scheduler, trigger and job it concerns, the
 * execution that refired it, the host, JVM and OS details, and job chain links. Every property is
 * a plain field with a getter, a setter and a with-method, and each with-method calls its setter
 * and then returns this, so a record can be filled in one chained expression. Nothing here
 * validates the fields or relates them to one another, and any of them may be null.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.ExecType;

import java.util.Calendar;

/**
 * A detected misfire of a Quartz trigger, with the execution that refired it (if any).
 */
public class QuartzMisfiredTrigger
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Boxed, so a record can carry a null id. Equals and hashCode are not overridden, so two records
   * with the same id are still distinct, unequal objects.
   */
  private Long id;
  /**
   * detectedAt and missedFireTime are independent instants, and nothing checks that detection
   * comes at or after the missed time.
   */
  private Calendar detectedAt;
  private Calendar missedFireTime;
  /**
   * The scheduler is held as four separate values (name, instance id, object name, version)
   * instead of a QuartzScheduler reference, so this record never points at a scheduler object.
   */
  private String schedulerName;
  private String schedulerInstanceId;
  private String schedulerObjectName;
  private Version schedulerVersion;
  /**
   * The trigger is named by group name and name strings, not by the QuartzTrigger and
   * QuartzTriggerGroup objects used in QuartzTrigger, and its type, data map and misfire
   * instruction sit beside these names as separate fields.
   */
  private String triggerGroupName;
  private String triggerName;
  private QuartzTriggerType triggerType;
  private QuartzJobDataMap triggerJobDataMap;
  /**
   * The misfire instruction is a raw Integer stored as given; this class gives its values no
   * meaning.
   */
  private Integer triggerMisfireInstruction;
  /**
   * The job is likewise identified only by its group name and name strings.
   */
  private String jobGroupName;
  private String jobName;
  /**
   * refireStatus is free text rather than an enum, so any value a caller sets is kept. The
   * refireEh fields below start as null and stay null unless a caller sets them, which is how a
   * misfire with no refiring execution appears.
   */
  private String refireStatus;
  private Long refireEhId;
  /**
   * Start and finish of the refiring execution are stored independently; nothing checks that
   * finish follows start or that both are set.
   */
  private Calendar refireEhStartedAt;
  private Calendar refireEhFinishedAt;
  private ExecStatus refireEhExecStatus;
  private ExecType refireEhExecType;
  /**
   * These trigger names are kept apart from triggerGroupName and triggerName above, and nothing
   * forces the two pairs to match.
   */
  private String refireEhTriggerGroupName;
  private String refireEhTriggerName;
  private QuartzJobDataMap refireEhJobDataMap;
  /**
   * Host, JVM and OS details are all strings. jvmPid is a string as well, so it is neither parsed
   * nor range-checked here.
   */
  private String hostName;
  private String jvmPid;
  private String jvmName;
  private String jvmVendor;
  private String jvmVersion;
  private String jvmRuntimeVersion;
  private String osName;
  private String osVersion;
  private String osArch;
  /**
   * The three job chain fields are independent of one another and of the fields above, and none of
   * them is required.
   */
  private Long jobChainId;
  private String jobChainFlowId;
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
   * Sets through setId and then returns the same instance, for example new
   * QuartzMisfiredTrigger().withId(7L).withJobName("nightly") yields one object with id 7 and that
   * job name. Every with-method here delegates the same way, so overriding a setter in a subclass
   * also changes its with-method.
   */
  public QuartzMisfiredTrigger withId( Long value )
  {
    setId( value );
    return this;
  }

  public Calendar getDetectedAt()
  {
    return detectedAt;
  }

  /**
   * Keeps the given Calendar itself rather than a copy, and the getter returns that same object,
   * so changing the Calendar afterwards changes this record too. The same holds for every
   * Calendar, Version and job data map property in this class.
   */
  public void setDetectedAt( Calendar value )
  {
    this.detectedAt = value;
  }

  public QuartzMisfiredTrigger withDetectedAt( Calendar value )
  {
    setDetectedAt( value );
    return this;
  }

  public Calendar getMissedFireTime()
  {
    return missedFireTime;
  }

  public void setMissedFireTime( Calendar value )
  {
    this.missedFireTime = value;
  }

  public QuartzMisfiredTrigger withMissedFireTime( Calendar value )
  {
    setMissedFireTime( value );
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

  public QuartzMisfiredTrigger withSchedulerName( String value )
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

  public QuartzMisfiredTrigger withSchedulerInstanceId( String value )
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

  public QuartzMisfiredTrigger withSchedulerObjectName( String value )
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

  public QuartzMisfiredTrigger withSchedulerVersion( Version value )
  {
    setSchedulerVersion( value );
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

  public QuartzMisfiredTrigger withTriggerGroupName( String value )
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

  public QuartzMisfiredTrigger withTriggerName( String value )
  {
    setTriggerName( value );
    return this;
  }

  public QuartzTriggerType getTriggerType()
  {
    return triggerType;
  }

  public void setTriggerType( QuartzTriggerType value )
  {
    this.triggerType = value;
  }

  public QuartzMisfiredTrigger withTriggerType( QuartzTriggerType value )
  {
    setTriggerType( value );
    return this;
  }

  public QuartzJobDataMap getTriggerJobDataMap()
  {
    return triggerJobDataMap;
  }

  /**
   * The map is stored by reference, so passing one map object to both this setter and
   * setRefireEhJobDataMap leaves both properties sharing it.
   */
  public void setTriggerJobDataMap( QuartzJobDataMap value )
  {
    this.triggerJobDataMap = value;
  }

  public QuartzMisfiredTrigger withTriggerJobDataMap( QuartzJobDataMap value )
  {
    setTriggerJobDataMap( value );
    return this;
  }

  public Integer getTriggerMisfireInstruction()
  {
    return triggerMisfireInstruction;
  }

  public void setTriggerMisfireInstruction( Integer value )
  {
    this.triggerMisfireInstruction = value;
  }

  public QuartzMisfiredTrigger withTriggerMisfireInstruction( Integer value )
  {
    setTriggerMisfireInstruction( value );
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

  public QuartzMisfiredTrigger withJobGroupName( String value )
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

  public QuartzMisfiredTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  public String getRefireStatus()
  {
    return refireStatus;
  }

  public void setRefireStatus( String value )
  {
    this.refireStatus = value;
  }

  public QuartzMisfiredTrigger withRefireStatus( String value )
  {
    setRefireStatus( value );
    return this;
  }

  /**
   * This id and the fields after it describe the refiring execution, while getId describes this
   * misfire record. The two ids are unrelated values.
   */
  public Long getRefireEhId()
  {
    return refireEhId;
  }

  public void setRefireEhId( Long value )
  {
    this.refireEhId = value;
  }

  public QuartzMisfiredTrigger withRefireEhId( Long value )
  {
    setRefireEhId( value );
    return this;
  }

  public Calendar getRefireEhStartedAt()
  {
    return refireEhStartedAt;
  }

  public void setRefireEhStartedAt( Calendar value )
  {
    this.refireEhStartedAt = value;
  }

  public QuartzMisfiredTrigger withRefireEhStartedAt( Calendar value )
  {
    setRefireEhStartedAt( value );
    return this;
  }

  public Calendar getRefireEhFinishedAt()
  {
    return refireEhFinishedAt;
  }

  public void setRefireEhFinishedAt( Calendar value )
  {
    this.refireEhFinishedAt = value;
  }

  public QuartzMisfiredTrigger withRefireEhFinishedAt( Calendar value )
  {
    setRefireEhFinishedAt( value );
    return this;
  }

  public ExecStatus getRefireEhExecStatus()
  {
    return refireEhExecStatus;
  }

  public void setRefireEhExecStatus( ExecStatus value )
  {
    this.refireEhExecStatus = value;
  }

  public QuartzMisfiredTrigger withRefireEhExecStatus( ExecStatus value )
  {
    setRefireEhExecStatus( value );
    return this;
  }

  public ExecType getRefireEhExecType()
  {
    return refireEhExecType;
  }

  public void setRefireEhExecType( ExecType value )
  {
    this.refireEhExecType = value;
  }

  public QuartzMisfiredTrigger withRefireEhExecType( ExecType value )
  {
    setRefireEhExecType( value );
    return this;
  }

  public String getRefireEhTriggerGroupName()
  {
    return refireEhTriggerGroupName;
  }

  public void setRefireEhTriggerGroupName( String value )
  {
    this.refireEhTriggerGroupName = value;
  }

  public QuartzMisfiredTrigger withRefireEhTriggerGroupName( String value )
  {
    setRefireEhTriggerGroupName( value );
    return this;
  }

  public String getRefireEhTriggerName()
  {
    return refireEhTriggerName;
  }

  public void setRefireEhTriggerName( String value )
  {
    this.refireEhTriggerName = value;
  }

  public QuartzMisfiredTrigger withRefireEhTriggerName( String value )
  {
    setRefireEhTriggerName( value );
    return this;
  }

  public QuartzJobDataMap getRefireEhJobDataMap()
  {
    return refireEhJobDataMap;
  }

  public void setRefireEhJobDataMap( QuartzJobDataMap value )
  {
    this.refireEhJobDataMap = value;
  }

  public QuartzMisfiredTrigger withRefireEhJobDataMap( QuartzJobDataMap value )
  {
    setRefireEhJobDataMap( value );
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

  public QuartzMisfiredTrigger withHostName( String value )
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

  public QuartzMisfiredTrigger withJvmPid( String value )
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

  public QuartzMisfiredTrigger withJvmName( String value )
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

  public QuartzMisfiredTrigger withJvmVendor( String value )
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

  public QuartzMisfiredTrigger withJvmVersion( String value )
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

  public QuartzMisfiredTrigger withJvmRuntimeVersion( String value )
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

  public QuartzMisfiredTrigger withOsName( String value )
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

  public QuartzMisfiredTrigger withOsVersion( String value )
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

  public QuartzMisfiredTrigger withOsArch( String value )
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

  public QuartzMisfiredTrigger withJobChainId( Long value )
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

  public QuartzMisfiredTrigger withJobChainFlowId( String value )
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

  public QuartzMisfiredTrigger withJobChainSrcExecHistoryId( Long value )
  {
    setJobChainSrcExecHistoryId( value );
    return this;
  }
}
