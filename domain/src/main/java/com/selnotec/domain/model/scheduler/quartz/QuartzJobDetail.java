/*
 * Describes one job as mutable state: name, group, description, the job class as a string, job
 * flags, its data map, next fire time, a monitoring URL and a health indicator. Each field has a
 * getter, a setter and a with-method that calls the setter and returns this. The job class is only
 * a string, so nothing here loads or checks it.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * A Quartz job (job detail). The job class is held by its name.
 */
public class QuartzJobDetail
  implements DomainModel
{
  /**
   * Serialization version. Java serialization rejects a stored instance whose number differs, so
   * changing it breaks reading earlier forms.
   */
  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * The group is held as an object by reference, so changes made to it elsewhere show through this
   * job.
   */
  private QuartzJobGroup group;
  private String description;
  private String jobClass;
  /**
   * All five flags are nullable Booleans, independent of each other; null is a third state, and
   * unboxing it throws NullPointerException.
   */
  private Boolean durability;
  private Boolean shouldRecover;
  /**
   * Held by reference, so a map passed to both this job and a QuartzExecutingJob is the same
   * shared object.
   */
  private QuartzJobDataMap jobDataMap;
  private Boolean volatility;
  private Boolean concurrentExecutionDisallowed;
  private Boolean persistJobDataAfterExecution;
  /**
   * Stored as given; nothing here computes it from a trigger or checks that it lies in the future.
   */
  private Calendar nextFireTime;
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
   * Every with-method delegates to its setter and returns this, e.g. new
   * QuartzJobDetail().withName( n ).withGroup( g ).
   */
  public QuartzJobDetail withName( String value )
  {
    setName( value );
    return this;
  }

  public QuartzJobGroup getGroup()
  {
    return group;
  }

  public void setGroup( QuartzJobGroup value )
  {
    this.group = value;
  }

  public QuartzJobDetail withGroup( QuartzJobGroup value )
  {
    setGroup( value );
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

  public QuartzJobDetail withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  public String getJobClass()
  {
    return jobClass;
  }

  public void setJobClass( String value )
  {
    this.jobClass = value;
  }

  public QuartzJobDetail withJobClass( String value )
  {
    setJobClass( value );
    return this;
  }

  public Boolean getDurability()
  {
    return durability;
  }

  public void setDurability( Boolean value )
  {
    this.durability = value;
  }

  public QuartzJobDetail withDurability( Boolean value )
  {
    setDurability( value );
    return this;
  }

  public Boolean getShouldRecover()
  {
    return shouldRecover;
  }

  public void setShouldRecover( Boolean value )
  {
    this.shouldRecover = value;
  }

  public QuartzJobDetail withShouldRecover( Boolean value )
  {
    setShouldRecover( value );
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

  public QuartzJobDetail withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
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

  public QuartzJobDetail withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  public Boolean getConcurrentExecutionDisallowed()
  {
    return concurrentExecutionDisallowed;
  }

  public void setConcurrentExecutionDisallowed( Boolean value )
  {
    this.concurrentExecutionDisallowed = value;
  }

  public QuartzJobDetail withConcurrentExecutionDisallowed( Boolean value )
  {
    setConcurrentExecutionDisallowed( value );
    return this;
  }

  public Boolean getPersistJobDataAfterExecution()
  {
    return persistJobDataAfterExecution;
  }

  public void setPersistJobDataAfterExecution( Boolean value )
  {
    this.persistJobDataAfterExecution = value;
  }

  public QuartzJobDetail withPersistJobDataAfterExecution( Boolean value )
  {
    setPersistJobDataAfterExecution( value );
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

  public QuartzJobDetail withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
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

  public QuartzJobDetail withMonitoringUrl( String value )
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

  public QuartzJobDetail withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
