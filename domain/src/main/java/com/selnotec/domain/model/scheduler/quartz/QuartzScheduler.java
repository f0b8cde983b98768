/*
 * Extends the general Scheduler bean with values specific to this scheduler kind: instance id,
 * name, thread pool class and size, and job store class. Its own properties follow the getter,
 * setter and chaining with-method pattern. The overrides at the end narrow the return type of
 * Scheduler's with-methods to QuartzScheduler, so one chain can set both inherited and own
 * properties.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.scheduler.Scheduler;
import com.selnotec.domain.model.scheduler.SchedulerStatus;
import com.selnotec.domain.model.scheduler.SchedulerType;

/**
 * A Quartz scheduler.
 */
public class QuartzScheduler
  extends Scheduler
{
  private static final long serialVersionUID = 1L;

  private String instanceId;
  private String name;
  /**
   * The thread pool and job store class names are kept as strings only; nothing here loads them or
   * checks that the pool size fits the pool class.
   */
  private String threadPoolClassName;
  /**
   * Boxed, so an unknown size can be null. No lower bound is enforced, so 0 or negative values are
   * stored as given.
   */
  private Integer threadPoolSize;
  private String jobStoreClassName;

  public String getInstanceId()
  {
    return instanceId;
  }

  public void setInstanceId( String value )
  {
    this.instanceId = value;
  }

  public QuartzScheduler withInstanceId( String value )
  {
    setInstanceId( value );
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

  public QuartzScheduler withName( String value )
  {
    setName( value );
    return this;
  }

  public String getThreadPoolClassName()
  {
    return threadPoolClassName;
  }

  public void setThreadPoolClassName( String value )
  {
    this.threadPoolClassName = value;
  }

  public QuartzScheduler withThreadPoolClassName( String value )
  {
    setThreadPoolClassName( value );
    return this;
  }

  public Integer getThreadPoolSize()
  {
    return threadPoolSize;
  }

  public void setThreadPoolSize( Integer value )
  {
    this.threadPoolSize = value;
  }

  public QuartzScheduler withThreadPoolSize( Integer value )
  {
    setThreadPoolSize( value );
    return this;
  }

  public String getJobStoreClassName()
  {
    return jobStoreClassName;
  }

  public void setJobStoreClassName( String value )
  {
    this.jobStoreClassName = value;
  }

  public QuartzScheduler withJobStoreClassName( String value )
  {
    setJobStoreClassName( value );
    return this;
  }

  /**
   * Returning QuartzScheduler here is what lets new
   * QuartzScheduler().withObjectName("x").withThreadPoolSize(10) compile, since Scheduler has no
   * withThreadPoolSize.
   */
  @Override
  public QuartzScheduler withObjectName( String value )
  {
    setObjectName( value );
    return this;
  }

  @Override
  public QuartzScheduler withType( SchedulerType value )
  {
    setType( value );
    return this;
  }

  @Override
  public QuartzScheduler withVersion( Version value )
  {
    setVersion( value );
    return this;
  }

  @Override
  public QuartzScheduler withStatus( SchedulerStatus value )
  {
    setStatus( value );
    return this;
  }

  @Override
  public QuartzScheduler withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }
}
