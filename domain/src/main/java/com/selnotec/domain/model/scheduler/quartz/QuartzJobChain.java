/*
 * Holds one job chain as mutable state: its enabling window (a flag, weekdays and a from/to day
 * time), the scheduler, job and trigger names it watches, its condition, and the ordered list of
 * targets it runs. Scalar fields have a getter, a setter and a with-method that calls the setter
 * and returns this. The weekday and target lists are created lazily by their getters and only grow
 * through the with-methods. No method validates a field or relates one field to another.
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
 * A job chain: when an execution matches its condition, its targets (jobs) are run.
 */
public class QuartzJobChain
  implements DomainModel
{
  /**
   * Serialization version. Java serialization rejects a stored instance whose number differs, so
   * changing it breaks reading earlier forms.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Assigned only by callers. No method here generates the id, and no method updates createdAt or
   * updatedAt when other fields change.
   */
  private Long id;
  private Calendar createdAt;
  private Calendar updatedAt;
  private String name;
  private String description;
  /**
   * A nullable Boolean, so it may be true, false or null; unboxing null throws
   * NullPointerException.
   */
  private Boolean enabled;
  /**
   * Null until getEnabledOnWeekday first runs; duplicates and null elements are kept.
   */
  private List<Weekday> enabledOnWeekday;
  /**
   * Both bounds are stored independently; from is not checked to precede to.
   */
  private DayTime enabledFromTime;
  private DayTime enabledToTime;
  /**
   * Names of the watched scheduler, job group, job, trigger group and trigger. Each is an
   * independent nullable string.
   */
  private String schedulerObjectName;
  private String jobGroupName;
  private String jobName;
  private String triggerGroupName;
  private String triggerName;
  /**
   * A plain string, so any value is accepted. This class does not enforce which of exec status,
   * maximum duration or expression applies, and it does not clear the unused ones.
   */
  private String conditionType;
  private ExecStatus conditionExecStatus;
  private Long conditionMaxDuration;
  private String conditionExpression;
  /**
   * Targets kept in insertion order. The list may be empty or hold duplicates or nulls, and each
   * target carries its own enabled flag.
   */
  private List<QuartzJobChainTarget> target;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  /**
   * Every with-method delegates to its setter and returns this, e.g. new QuartzJobChain().withId(
   * 1L ).withEnabled( true ).
   */
  public QuartzJobChain withId( Long value )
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

  public QuartzJobChain withCreatedAt( Calendar value )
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

  public QuartzJobChain withUpdatedAt( Calendar value )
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

  public QuartzJobChain withName( String value )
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

  public QuartzJobChain withDescription( String value )
  {
    setDescription( value );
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

  public QuartzJobChain withEnabled( Boolean value )
  {
    setEnabled( value );
    return this;
  }

  /**
   * Lazily creates the list and returns the live instance, so changes made through the result
   * change the chain.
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
   * Appends the days in argument order after existing ones. A null array is ignored, but null
   * elements are added.
   */
  public QuartzJobChain withEnabledOnWeekday( Weekday... values )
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
   * Appends the collection, and a null collection is ignored. To replace the days, clear the list
   * from getEnabledOnWeekday first.
   */
  public QuartzJobChain withEnabledOnWeekday( Collection<Weekday> values )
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

  public QuartzJobChain withEnabledFromTime( DayTime value )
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

  public QuartzJobChain withEnabledToTime( DayTime value )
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

  public QuartzJobChain withSchedulerObjectName( String value )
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

  public QuartzJobChain withJobGroupName( String value )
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

  public QuartzJobChain withJobName( String value )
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

  public QuartzJobChain withTriggerGroupName( String value )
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

  public QuartzJobChain withTriggerName( String value )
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

  public QuartzJobChain withConditionType( String value )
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

  public QuartzJobChain withConditionExecStatus( ExecStatus value )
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

  public QuartzJobChain withConditionMaxDuration( Long value )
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

  public QuartzJobChain withConditionExpression( String value )
  {
    setConditionExpression( value );
    return this;
  }

  /**
   * Works like the weekday list: the first call stores an empty ArrayList, and every later call
   * returns that same live list, so the chain holds its targets by reference.
   */
  public List<QuartzJobChainTarget> getTarget()
  {
    if ( target == null )
    {
      target = new ArrayList<QuartzJobChainTarget>();
    }
    return target;
  }

  /**
   * Appends targets after existing ones in argument order: withTarget( a, b ) then withTarget( c )
   * yields a, b, c. A null array is skipped, but null elements are added.
   */
  public QuartzJobChain withTarget( QuartzJobChainTarget... values )
  {
    if ( values != null )
    {
      for ( QuartzJobChainTarget value : values )
      {
        getTarget().add( value );
      }
    }
    return this;
  }

  /**
   * Adds every target of the collection at the end, sharing the elements rather than copying them;
   * a null collection is ignored.
   */
  public QuartzJobChain withTarget( Collection<QuartzJobChainTarget> values )
  {
    if ( values != null )
    {
      getTarget().addAll( values );
    }
    return this;
  }
}
