/*
 * Stand-in for the maker's agent (not available): what the agent's Quartz MBeans share.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.Agent;
import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.jmx_connector.support.common.TimePeriodMBeanTypeSupport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * The rules that the agent's Quartz MBeans share: a period keeps what starts within it (a missing
 * bound is open), a filter keeps what contains its text (in any case) in one of its names, lists
 * come newest first and are cut at the maximum (none for {@code null} or less than 1).
 */
final class AgentQuartzData
{
  static final TimeZone UTC = TimeZone.getTimeZone( "UTC" );

  private AgentQuartzData()
  {
  }

  static boolean inPeriod( Calendar time, CompositeData period )
  {
    TimePeriod timePeriod = TimePeriodMBeanTypeSupport.fromCompositeData( period );
    if ( timePeriod == null )
    {
      return true;
    }
    long millis = time.getTimeInMillis();
    return ( timePeriod.getFrom() == null || millis >= timePeriod.getFrom().getTimestamp() )
           && ( timePeriod.getTo() == null || millis <= timePeriod.getTo().getTimestamp() );
  }

  static boolean matches( String filterQuery, String... names )
  {
    if ( filterQuery == null || filterQuery.trim().isEmpty() )
    {
      return true;
    }
    String text = filterQuery.trim().toLowerCase( Locale.ROOT );
    for ( String name : names )
    {
      if ( name != null && name.toLowerCase( Locale.ROOT ).contains( text ) )
      {
        return true;
      }
    }
    return false;
  }

  static <T> List<T> newestFirst( List<T> items, Comparator<T> byTime, Integer maxSize )
  {
    List<T> result = new ArrayList<>( items );
    result.sort( byTime.reversed() );
    return maxSize == null || maxSize < 1 || result.size() <= maxSize ? result : new ArrayList<>( result.subList( 0, maxSize ) );
  }

  /**
   * @return the finished executions of the scheduler that pass the test.
   */
  static List<QuartzJobExecution> finishedExecutions( ObjectName schedulerObjectName, Predicate<QuartzJobExecution> test )
  {
    List<QuartzJobExecution> result = new ArrayList<>();
    for ( QuartzJobExecution execution : Agent.getInstance().getQuartzEventRecorder().getJobExecutions( schedulerObjectName ) )
    {
      if ( execution.getExecStatus() != null && test.test( execution ) )
      {
        result.add( execution );
      }
    }
    return result;
  }

  static long duration( QuartzJobExecution execution )
  {
    return execution.getFinishedAt() == null ? 0 : execution.getFinishedAt().getTimeInMillis() - execution.getStartedAt().getTimeInMillis();
  }

  static ExecStatus execStatus( QuartzJobExecution execution )
  {
    return execution.getExecStatus() == null ? null : ExecStatus.valueOf( execution.getExecStatus().name() );
  }

  static QuartzJobDataMap jobDataMap( Map<String, String> map )
  {
    if ( map == null )
    {
      return null;
    }
    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    map.forEach( ( name, value ) -> jobDataMap.withEntry( new QuartzJobDataMapEntry().withName( name ).withValue( value ) ) );
    return jobDataMap;
  }

  /**
   * @return the execution as an execution history record.
   */
  static QuartzExecHistory toExecHistory( QuartzJobExecution e )
  {
    ObjectName name = e.getSchedulerObjectName();
    String error = null;
    if ( e.getException() != null )
    {
      StringWriter stackTrace = new StringWriter();
      e.getException().printStackTrace( new PrintWriter( stackTrace ) );
      error = stackTrace.toString();
    }
    return new QuartzExecHistory().withId( e.getId() )
                                  .withStartedAt( e.getStartedAt() )
                                  .withFinishedAt( e.getFinishedAt() )
                                  .withDuration( duration( e ) )
                                  .withExecStatus( execStatus( e ) )
                                  .withSchedulerName( name.getKeyProperty( "name" ) )
                                  .withSchedulerInstanceId( name.getKeyProperty( "instance" ) )
                                  .withSchedulerObjectName( name.toString() )
                                  .withJobGroupName( e.getJobGroupName() )
                                  .withJobName( e.getJobName() )
                                  .withJobClassName( e.getJobClassName() )
                                  .withJobDataMap( jobDataMap( e.getJobDataMap() ) )
                                  .withJobExecutionId( e.getJobExecutionId() )
                                  .withTriggerGroupName( e.getTriggerGroupName() )
                                  .withTriggerName( e.getTriggerName() )
                                  .withCalendarName( e.getCalendarName() )
                                  .withResultNull( e.getResult() == null )
                                  .withError( error )
                                  .withUserDataNull( e.getUserData() == null )
                                  .withLogNull( e.getLoggingEvents() == null || e.getLoggingEvents().isEmpty() )
                                  .withHostName( hostName() )
                                  .withJvmPid( String.valueOf( ProcessHandle.current().pid() ) )
                                  .withJvmName( ManagementFactory.getRuntimeMXBean().getVmName() )
                                  .withJvmVendor( System.getProperty( "java.vendor" ) )
                                  .withJvmVersion( System.getProperty( "java.version" ) )
                                  .withJvmRuntimeVersion( System.getProperty( "java.runtime.version" ) )
                                  .withOsName( System.getProperty( "os.name" ) )
                                  .withOsVersion( System.getProperty( "os.version" ) )
                                  .withOsArch( System.getProperty( "os.arch" ) );
  }

  private static String hostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch ( Exception e )
    {
      return null;
    }
  }
}
