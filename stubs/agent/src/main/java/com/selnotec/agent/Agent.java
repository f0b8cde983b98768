/*
 * Stand-in for the maker's agent (not available): the agent itself, a process-wide singleton
 * that serves both generations of the agent API.
 */
package com.selnotec.agent;

import com.selnotec.agent.api.common.config.Configuration;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.common.job.IJobExecInterceptor;
import com.selnotec.agent.api.scheduler.common.log.IExecutingJobLoggingInterceptor;
import com.selnotec.agent.api.scheduler.common.log.ILoggingInterceptor;
import com.selnotec.agent.log.JobLoggingInterceptor;
import com.selnotec.agent.mbean.AgentMBeans;
import com.selnotec.agent.scheduler.quartz.QuartzEventRecorder;

import java.util.Properties;

/**
 * The agent: it records what the Quartz listeners report ({@link #getQuartzEventRecorder()}),
 * captures job log lines, and registers its MBeans on the platform MBean server when it is first
 * used.
 * <p>
 * Settings: {@code quartz.scheduler.autoJmxExport} (default {@code true}); a system property of
 * the same name prefixed with {@code selnotec.agent.} overrides it.
 */
public final class Agent
  implements IAgent, com.selnotec.agent.api.IAgent
{
  private static final String SYSTEM_PROPERTY_PREFIX = "selnotec.agent.";

  private static final Agent INSTANCE = new Agent();

  private final Configuration configuration;

  private final JobLoggingInterceptor loggingInterceptor = new JobLoggingInterceptor();

  private final QuartzEventRecorder quartzEventRecorder = new QuartzEventRecorder();

  private Agent()
  {
    Properties settings = new Properties();
    settings.setProperty( "quartz.scheduler.autoJmxExport", "true" );
    for ( String name : System.getProperties().stringPropertyNames() )
    {
      if ( name.startsWith( SYSTEM_PROPERTY_PREFIX ) )
      {
        settings.setProperty( name.substring( SYSTEM_PROPERTY_PREFIX.length() ), System.getProperty( name ) );
      }
    }
    configuration = new Configuration( settings );
    AgentMBeans.register();
    quartzEventRecorder.setFinishedExecutionListener( AgentMBeans.NOTIFICATION_RULES::onFinished );
  }

  public static Agent getInstance()
  {
    return INSTANCE;
  }

  @Override
  public Configuration getConfiguration()
  {
    return configuration;
  }

  @Override
  public IExecutingJobLoggingInterceptor getExecutingJobLoggingInterceptor()
  {
    return loggingInterceptor;
  }

  @Override
  public ILoggingInterceptor getLoggingInterceptor()
  {
    return loggingInterceptor;
  }

  /**
   * @throws IllegalArgumentException for a scheduler type other than Quartz.
   */
  @Override
  @SuppressWarnings( "unchecked" )
  public <E> ISchedulingEventInterceptor<E> getSchedulingEventInterceptor( SchedulerType schedulerType )
  {
    checkQuartz( schedulerType.name() );
    return ( ISchedulingEventInterceptor<E> ) quartzEventRecorder;
  }

  /**
   * @param schedulerType the string form of the scheduler type, {@code QUARTZ} in any case.
   * @throws IllegalArgumentException for a scheduler type other than Quartz.
   */
  @Override
  @SuppressWarnings( "rawtypes" )
  public IJobExecInterceptor getJobExecInterceptor( String schedulerType )
  {
    checkQuartz( schedulerType );
    return quartzEventRecorder;
  }

  /**
   * @return what the Quartz listeners have reported, per scheduler object name.
   */
  public QuartzEventRecorder getQuartzEventRecorder()
  {
    return quartzEventRecorder;
  }

  private static void checkQuartz( String schedulerType )
  {
    if ( !SchedulerType.QUARTZ.name().equalsIgnoreCase( schedulerType ) )
    {
      throw new IllegalArgumentException( "Unsupported scheduler type: " + schedulerType );
    }
  }

  @Override
  public String toString()
  {
    return "SelnoTec agent stand-in";
  }
}
