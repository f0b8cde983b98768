/*
 * Abstract base bean holding the attributes shared by trigger kinds such as QuartzSimpleTrigger
 * and QuartzNthIncludedDayTrigger. Each property has a getter, a setter and a with-method that
 * calls the setter and returns this, and subclasses override every with-method to return their own
 * type, so a chain started on a subclass keeps that type. The class computes nothing: fire times,
 * state and data maps are stored exactly as set, with no checks between them, and all properties
 * are object-typed, so any of them can be null.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * A trigger of a Quartz scheduler: the attributes that every trigger kind has. Times are instants held
 * in calendars.
 */
public abstract class QuartzTrigger
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Name and group together name the trigger. Equals and hashCode are not overridden, so two
   * instances with the same name and group are still unequal.
   */
  private String name;
  private QuartzTriggerGroup group;
  private TriggerState state;
  /**
   * The job is named by a string while its group is a QuartzJobGroup object. The two are set
   * independently, and nothing checks that they belong together.
   */
  private String jobName;
  private QuartzJobGroup jobGroup;
  /**
   * The type is QuartzCalendar, not java.util.Calendar. Because of the import, the unqualified
   * Calendar in this class means java.util.Calendar and is used only for the time fields below.
   */
  private QuartzCalendar calendar;
  private String description;
  private Integer priority;
  /**
   * A raw Integer stored as given; this class gives its values no meaning.
   */
  private Integer misfireInstruction;
  /**
   * The five instants are independent Calendar references, and nothing checks that start precedes
   * end or that next lies between previous and final. Each is stored without copying, so mutating
   * a Calendar after passing it in changes this trigger.
   */
  private Calendar startTime;
  private Calendar endTime;
  private Calendar previousFireTime;
  private Calendar nextFireTime;
  private Calendar finalFireTime;
  private QuartzJobDataMap jobDataMap;
  /**
   * jobDataMap and mergedJobDataMap are set separately. This class never builds the merged map
   * from jobDataMap, so the two stay as the caller left them.
   */
  private QuartzJobDataMap mergedJobDataMap;
  /**
   * Boolean rather than boolean, so null is a third state distinct from false.
   */
  private Boolean volatility;
  private String monitoringUrl;
  private ExecHealthIndicator execHealthIndicator;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  /**
   * Because this delegates to setName, and every subclass override of withName calls setName too,
   * a subclass override of setName takes effect through all of them.
   */
  public QuartzTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  public QuartzTriggerGroup getGroup()
  {
    return group;
  }

  public void setGroup( QuartzTriggerGroup value )
  {
    this.group = value;
  }

  public QuartzTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  public TriggerState getState()
  {
    return state;
  }

  public void setState( TriggerState value )
  {
    this.state = value;
  }

  public QuartzTrigger withState( TriggerState value )
  {
    setState( value );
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

  public QuartzTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  public QuartzJobGroup getJobGroup()
  {
    return jobGroup;
  }

  public void setJobGroup( QuartzJobGroup value )
  {
    this.jobGroup = value;
  }

  public QuartzTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  public QuartzCalendar getCalendar()
  {
    return calendar;
  }

  public void setCalendar( QuartzCalendar value )
  {
    this.calendar = value;
  }

  public QuartzTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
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

  public QuartzTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  public Integer getPriority()
  {
    return priority;
  }

  public void setPriority( Integer value )
  {
    this.priority = value;
  }

  public QuartzTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  public Integer getMisfireInstruction()
  {
    return misfireInstruction;
  }

  public void setMisfireInstruction( Integer value )
  {
    this.misfireInstruction = value;
  }

  public QuartzTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  public Calendar getStartTime()
  {
    return startTime;
  }

  public void setStartTime( Calendar value )
  {
    this.startTime = value;
  }

  public QuartzTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  public Calendar getEndTime()
  {
    return endTime;
  }

  public void setEndTime( Calendar value )
  {
    this.endTime = value;
  }

  public QuartzTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  public Calendar getPreviousFireTime()
  {
    return previousFireTime;
  }

  public void setPreviousFireTime( Calendar value )
  {
    this.previousFireTime = value;
  }

  public QuartzTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  public Calendar getNextFireTime()
  {
    return nextFireTime;
  }

  public void setNextFireTime( Calendar value )
  {
    this.nextFireTime = value;
  }

  public QuartzTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  public Calendar getFinalFireTime()
  {
    return finalFireTime;
  }

  public void setFinalFireTime( Calendar value )
  {
    this.finalFireTime = value;
  }

  public QuartzTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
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

  public QuartzTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  public QuartzJobDataMap getMergedJobDataMap()
  {
    return mergedJobDataMap;
  }

  public void setMergedJobDataMap( QuartzJobDataMap value )
  {
    this.mergedJobDataMap = value;
  }

  public QuartzTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  public Boolean getVolatility()
  {
    return volatility;
  }

  public void setVolatility( Boolean value )
  {
    this.volatility = value;
  }

  public QuartzTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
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

  public QuartzTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  public ExecHealthIndicator getExecHealthIndicator()
  {
    return execHealthIndicator;
  }

  public void setExecHealthIndicator( ExecHealthIndicator value )
  {
    this.execHealthIndicator = value;
  }

  public QuartzTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
