/*
 * Holds one notification rule as plain mutable state. That state covers when the rule is enabled
 * (a flag, weekdays and a from/to day time), which scheduler, job and trigger names it covers, its
 * condition, and how the message is addressed, templated and what it attaches. Each scalar field
 * has a getter, a setter and a with-method that calls the setter and returns this, so a rule can
 * be built in one chained expression. The weekday list is created lazily by its getter and only
 * grows through the with-methods. No method validates a field or relates fields to each other, so
 * the reader of the rule decides what null or conflicting values mean.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.ExecStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * A rule that sends a message when a job execution matches its condition.
 */
public class QuartzExecNotificationRule
  implements DomainModel
{
  /**
   * Serialization version. Java serialization rejects a stored instance whose number differs, so
   * changing it breaks reading rules serialized earlier.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Null until a caller assigns it. No method here generates or checks the id, and no setter
   * updates createdAt or updatedAt when another field changes.
   */
  private Long id;
  private Calendar createdAt;
  private Calendar updatedAt;
  private String name;
  private String description;
  /**
   * Free text: any string, including null, is accepted.
   */
  private String severity;
  /**
   * A Boolean wrapper, so it has three states: true, false and null. Code that unboxes it, as in
   * if ( rule.getEnabled() ), throws NullPointerException on null.
   */
  private Boolean enabled;
  /**
   * Null until getEnabledOnWeekday first runs. It may hold duplicates and null elements, because
   * every add goes straight into an ArrayList.
   */
  private List<Weekday> enabledOnWeekday;
  /**
   * The from and to bounds are stored independently. Nothing here checks that from precedes to or
   * that both are set together.
   */
  private DayTime enabledFromTime;
  private DayTime enabledToTime;
  /**
   * Scope of the rule by scheduler, job group, job, trigger group and trigger name. Each is an
   * independent nullable string, and none is checked against the others.
   */
  private String schedulerObjectName;
  private String jobGroupName;
  private String jobName;
  private String triggerGroupName;
  private String triggerName;
  /**
   * Kept as a string rather than an enum, so any value is accepted. The class neither requires the
   * condition field that matches the type (exec status, maximum duration or expression) to be
   * filled nor clears the others.
   */
  private String conditionType;
  private ExecStatus conditionExecStatus;
  /**
   * Stored as given: no unit is fixed by this class, and zero or negative values are not rejected.
   */
  private Long conditionMaxDuration;
  private String conditionExpression;
  /**
   * Refers to the channel profile by id only; the profile object itself is not held here.
   */
  private Long messageChannelProfileId;
  private String messageToAddr;
  /**
   * The address and both templates are stored unprocessed, and no placeholder is expanded or
   * checked here.
   */
  private String messageSubjectTemplate;
  private String messageBodyTemplate;
  /**
   * Each attach flag is a nullable Boolean independent of the others, so the reader must decide
   * whether null counts as true or false.
   */
  private Boolean messageAttachLog;
  private Boolean messageAttachError;
  private Boolean messageAttachResult;
  private Boolean messageAttachUserData;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  /**
   * Every with-method follows this form. It delegates to the setter, so any logic later added to a
   * setter also applies to chained building. It returns this, e.g. new
   * QuartzExecNotificationRule().withId( 5L ).withName( "n" ).
   */
  public QuartzExecNotificationRule withId( Long value )
  {
    setId( value );
    return this;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt( Calendar value )
  {
    this.createdAt = value;
  }

  public QuartzExecNotificationRule withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }

  public Calendar getUpdatedAt()
  {
    return updatedAt;
  }

  public void setUpdatedAt( Calendar value )
  {
    this.updatedAt = value;
  }

  public QuartzExecNotificationRule withUpdatedAt( Calendar value )
  {
    setUpdatedAt( value );
    return this;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public QuartzExecNotificationRule withName( String value )
  {
    setName( value );
    return this;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription( String value )
  {
    this.description = value;
  }

  public QuartzExecNotificationRule withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  public String getSeverity()
  {
    return severity;
  }

  public void setSeverity( String value )
  {
    this.severity = value;
  }

  public QuartzExecNotificationRule withSeverity( String value )
  {
    setSeverity( value );
    return this;
  }

  public Boolean getEnabled()
  {
    return enabled;
  }

  public void setEnabled( Boolean value )
  {
    this.enabled = value;
  }

  public QuartzExecNotificationRule withEnabled( Boolean value )
  {
    setEnabled( value );
    return this;
  }

  /**
   * Creates the list on first call and returns the live list, not a copy. A caller that adds to or
   * clears the result changes the rule, and repeated calls return the same instance.
   */
  public List<Weekday> getEnabledOnWeekday()
  {
    if ( enabledOnWeekday == null )
    {
      enabledOnWeekday = new ArrayList<Weekday>();
    }
    return enabledOnWeekday;
  }

  /**
   * Appends each given day, in argument order, after any already present, so passing the same day
   * in two calls lists it twice. A null array is ignored, but null elements inside it are added.
   */
  public QuartzExecNotificationRule withEnabledOnWeekday( Weekday... values )
  {
    if ( values != null )
    {
      for ( Weekday value : values )
      {
        getEnabledOnWeekday().add( value );
      }
    }
    return this;
  }

  /**
   * Appends the whole collection after existing entries; a null collection is ignored. To replace
   * the days, clear the list returned by getEnabledOnWeekday first, since both with-methods only
   * append.
   */
  public QuartzExecNotificationRule withEnabledOnWeekday( Collection<Weekday> values )
  {
    if ( values != null )
    {
      getEnabledOnWeekday().addAll( values );
    }
    return this;
  }

  public DayTime getEnabledFromTime()
  {
    return enabledFromTime;
  }

  public void setEnabledFromTime( DayTime value )
  {
    this.enabledFromTime = value;
  }

  public QuartzExecNotificationRule withEnabledFromTime( DayTime value )
  {
    setEnabledFromTime( value );
    return this;
  }

  public DayTime getEnabledToTime()
  {
    return enabledToTime;
  }

  public void setEnabledToTime( DayTime value )
  {
    this.enabledToTime = value;
  }

  public QuartzExecNotificationRule withEnabledToTime( DayTime value )
  {
    setEnabledToTime( value );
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

  public QuartzExecNotificationRule withSchedulerObjectName( String value )
  {
    setSchedulerObjectName( value );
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

  public QuartzExecNotificationRule withJobGroupName( String value )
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

  public QuartzExecNotificationRule withJobName( String value )
  {
    setJobName( value );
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

  public QuartzExecNotificationRule withTriggerGroupName( String value )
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

  public QuartzExecNotificationRule withTriggerName( String value )
  {
    setTriggerName( value );
    return this;
  }

  public String getConditionType()
  {
    return conditionType;
  }

  public void setConditionType( String value )
  {
    this.conditionType = value;
  }

  public QuartzExecNotificationRule withConditionType( String value )
  {
    setConditionType( value );
    return this;
  }

  public ExecStatus getConditionExecStatus()
  {
    return conditionExecStatus;
  }

  public void setConditionExecStatus( ExecStatus value )
  {
    this.conditionExecStatus = value;
  }

  public QuartzExecNotificationRule withConditionExecStatus( ExecStatus value )
  {
    setConditionExecStatus( value );
    return this;
  }

  public Long getConditionMaxDuration()
  {
    return conditionMaxDuration;
  }

  public void setConditionMaxDuration( Long value )
  {
    this.conditionMaxDuration = value;
  }

  public QuartzExecNotificationRule withConditionMaxDuration( Long value )
  {
    setConditionMaxDuration( value );
    return this;
  }

  public String getConditionExpression()
  {
    return conditionExpression;
  }

  public void setConditionExpression( String value )
  {
    this.conditionExpression = value;
  }

  public QuartzExecNotificationRule withConditionExpression( String value )
  {
    setConditionExpression( value );
    return this;
  }

  public Long getMessageChannelProfileId()
  {
    return messageChannelProfileId;
  }

  public void setMessageChannelProfileId( Long value )
  {
    this.messageChannelProfileId = value;
  }

  public QuartzExecNotificationRule withMessageChannelProfileId( Long value )
  {
    setMessageChannelProfileId( value );
    return this;
  }

  public String getMessageToAddr()
  {
    return messageToAddr;
  }

  public void setMessageToAddr( String value )
  {
    this.messageToAddr = value;
  }

  public QuartzExecNotificationRule withMessageToAddr( String value )
  {
    setMessageToAddr( value );
    return this;
  }

  public String getMessageSubjectTemplate()
  {
    return messageSubjectTemplate;
  }

  public void setMessageSubjectTemplate( String value )
  {
    this.messageSubjectTemplate = value;
  }

  public QuartzExecNotificationRule withMessageSubjectTemplate( String value )
  {
    setMessageSubjectTemplate( value );
    return this;
  }

  public String getMessageBodyTemplate()
  {
    return messageBodyTemplate;
  }

  public void setMessageBodyTemplate( String value )
  {
    this.messageBodyTemplate = value;
  }

  public QuartzExecNotificationRule withMessageBodyTemplate( String value )
  {
    setMessageBodyTemplate( value );
    return this;
  }

  public Boolean getMessageAttachLog()
  {
    return messageAttachLog;
  }

  public void setMessageAttachLog( Boolean value )
  {
    this.messageAttachLog = value;
  }

  public QuartzExecNotificationRule withMessageAttachLog( Boolean value )
  {
    setMessageAttachLog( value );
    return this;
  }

  public Boolean getMessageAttachError()
  {
    return messageAttachError;
  }

  public void setMessageAttachError( Boolean value )
  {
    this.messageAttachError = value;
  }

  public QuartzExecNotificationRule withMessageAttachError( Boolean value )
  {
    setMessageAttachError( value );
    return this;
  }

  public Boolean getMessageAttachResult()
  {
    return messageAttachResult;
  }

  public void setMessageAttachResult( Boolean value )
  {
    this.messageAttachResult = value;
  }

  public QuartzExecNotificationRule withMessageAttachResult( Boolean value )
  {
    setMessageAttachResult( value );
    return this;
  }

  public Boolean getMessageAttachUserData()
  {
    return messageAttachUserData;
  }

  public void setMessageAttachUserData( Boolean value )
  {
    this.messageAttachUserData = value;
  }

  public QuartzExecNotificationRule withMessageAttachUserData( Boolean value )
  {
    setMessageAttachUserData( value );
    return this;
  }
}
