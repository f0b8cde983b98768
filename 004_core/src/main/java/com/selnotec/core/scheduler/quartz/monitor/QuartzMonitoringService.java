/*
 * Answers monitoring polls for a remote Quartz scheduler, job or trigger by returning a state enum
 * value instead of throwing for the failures it catches. Job and trigger queries run in a fixed
 * order: license check, URL-decoding of both names, an existence check through
 * quartzSchedulerService, and only then a query to the QuartzMonitoringMBean over a per-call
 * JmxConnection that is closed in finally. The scheduler query uses only quartzSchedulerService,
 * probing connectivity and existence before it maps the scheduler's status. All three setters are
 * @Required and must run before any call.
 */
package com.selnotec.core.scheduler.quartz.monitor;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzMonitoringMBean;
import com.selnotec.common.encoding.URLDecoder;
import com.selnotec.common.encoding.URLDecoderException;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.scheduler.quartz.IQuartzSchedulerService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.Scheduler;
import com.selnotec.domain.model.scheduler.SchedulerStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorJobState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorSchedulerState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorTriggerState;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.license.v1_0.LicenseException;

import java.util.Locale;

import javax.management.JMX;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Service that fetches monitoring states using the remote JMX MBean API.
 */
public class QuartzMonitoringService extends AbstractService implements IQuartzMonitoringService
{
  //---------------------------------------------------------------------------
  // Class variables
  //---------------------------------------------------------------------------

  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger( QuartzMonitoringService.class );

  //---------------------------------------------------------------------------
  // Instance variables
  //---------------------------------------------------------------------------

  /**
   * Connect timeout to use when connecting to a remote JMX service.
   */
  private long jmxConnectTimeout;

  /**
   * Object name of the {@code QuartzMonitoringMBean} API exposed by the
   * {@code SelnoTec} agent embedded in the *remote* Quartz Scheduler instance.
   */
  private ObjectName monitoringMBeanName;

  /**
   * Quartz Scheduler service used to check if a job or a trigger exists before obtaining its monitoring state.
   */
  private IQuartzSchedulerService quartzSchedulerService;

  //---------------------------------------------------------------------------
  // Interface methods
  //---------------------------------------------------------------------------

  @Override
  public QuartzMonitorJobState getJobState( SchedulerConnection schedulerConnection,
                                            String jobGroupName,
                                            String jobName )
  {
    // A refused license ends the call with ERROR_LICENSE before any decoding or remote work.
    try
    {
      getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                   "PollMonitoring",
                                                   true );
    }
    catch ( LicenseException e )
    {
      return QuartzMonitorJobState.ERROR_LICENSE;
    }

    // first URL-decode the specified job group and job name
    try
    {
      // The existence check and the MBean call both receive the decoded names. The group is
      // decoded first, so a bad group name is reported without the job name being looked at.
      jobGroupName = URLDecoder.decode( jobGroupName );
    }
    catch ( URLDecoderException e )
    {
      // a name that cannot be decoded is reported as a job that does not exist
      log.error( "Error decoding job group name: " + jobGroupName, e );
      return QuartzMonitorJobState.JOB_NOT_FOUND;
    }

    try
    {
      jobName = URLDecoder.decode( jobName );
    }
    catch ( URLDecoderException e )
    {
      // a name that cannot be decoded is reported as a job that does not exist
      log.error( "Error decoding job name: " + jobName, e );
      return QuartzMonitorJobState.JOB_NOT_FOUND;
    }

    try
    {
      // Only the null test matters here. A missing job yields JOB_NOT_FOUND without a monitoring
      // connection being opened.
      QuartzJobDetail quartzJobDetail = quartzSchedulerService.getJobDetail( schedulerConnection, jobGroupName, jobName );
      if ( quartzJobDetail == null )
      {
        return QuartzMonitorJobState.JOB_NOT_FOUND;
      }
    }
    catch ( Exception e )
    {
      // Any failure of the lookup, not only a lost connection, is reported as ERROR_CONNECTION.
      log.error( "Error checking that job exists.", e );
      return QuartzMonitorJobState.ERROR_CONNECTION;
    }

    // Opened only after the job is known to exist, so a missing job never costs a monitoring
    // connection.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzMonitoringMBean monitoringMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                 monitoringMBeanName,
                                                                 QuartzMonitoringMBean.class );

      // The MBean answers with a string. The scheduler is named on each call by the connection's
      // object name.
      String stateStr = monitoringMBean.getJobState( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                     jobGroupName,
                                                     jobName );

      // fromValue runs inside the try, so if it throws on a string it does not recognise, the
      // catch below also turns that into ERROR_CONNECTION.
      return QuartzMonitorJobState.fromValue( stateStr );
    }
    catch ( Exception e )
    {
      log.error( "Error obtaining job monitoring state.", e );
      return QuartzMonitorJobState.ERROR_CONNECTION;
    }
    finally
    {
      // Closes the connection on every path after it was created, including the return from the
      // catch.
      jmxConnection.close();
    }
  }

  /**
   * Every check here goes through quartzSchedulerService, and monitoringMBeanName is not used.
   * Example: canConnect true but schedulerExists false gives SCHEDULER_STOPPED, so a reachable
   * server without the scheduler reads as stopped, not as a connection error.
   */
  @Override
  public QuartzMonitorSchedulerState getSchedulerState( SchedulerConnection schedulerConnection )
  {
    try
    {
      getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                   "PollMonitoring",
                                                   true );
    }
    catch ( LicenseException e )
    {
      return QuartzMonitorSchedulerState.ERROR_LICENSE;
    }

    // Reachability is probed first with the same jmxConnectTimeout, so an unreachable server gives
    // ERROR_CONNECTION before existence is checked.
    if ( !quartzSchedulerService.canConnect( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout ) )
    {
      return QuartzMonitorSchedulerState.ERROR_CONNECTION;
    }

    if ( !quartzSchedulerService.schedulerExists( schedulerConnection ) )
    {
      return QuartzMonitorSchedulerState.SCHEDULER_STOPPED;
    }

    Scheduler scheduler;
    try
    {
      // A ServiceException while loading the scheduler is logged and read as stopped. Other
      // exception types are not caught and reach the caller.
      scheduler = quartzSchedulerService.getScheduler( schedulerConnection );
    }
    catch ( ServiceException e )
    {
      log.error( "Error obtaining scheduler monitoring state.", e );
      return QuartzMonitorSchedulerState.SCHEDULER_STOPPED;
    }

    SchedulerStatus status = scheduler.getStatus();

    // A null status would make this switch throw NullPointerException before any case is tested.
    switch ( status )
    {
      case STARTED :
        return QuartzMonitorSchedulerState.SCHEDULER_STARTED;

      case PAUSED :
        return QuartzMonitorSchedulerState.SCHEDULER_PAUSED;

      case STOPPED :
        return QuartzMonitorSchedulerState.SCHEDULER_STOPPED;

      // Maps to ERROR_CONNECTION, the same state that a failed canConnect gives above.
      case UNREACHABLE :
        return QuartzMonitorSchedulerState.ERROR_CONNECTION;

      // Any other SchedulerStatus constant throws ServiceException, unlike the listed cases, which
      // all return a state.
      default :
        throw new ServiceException( "Unexpected scheduler status: " + status );
    }
  }

  /**
   * Follows getJobState step for step, using trigger names and TRIGGER_NOT_FOUND. The same
   * failures map to the same kinds of state.
   */
  @Override
  public QuartzMonitorTriggerState getTriggerState( SchedulerConnection schedulerConnection,
                                                    String triggerGroupName,
                                                    String triggerName )
  {
    try
    {
      getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                   "PollMonitoring",
                                                   true );
    }
    catch ( LicenseException e )
    {
      return QuartzMonitorTriggerState.ERROR_LICENSE;
    }

    // first URL-decode the specified trigger group and trigger name
    try
    {
      triggerGroupName = URLDecoder.decode( triggerGroupName );
    }
    catch ( URLDecoderException e )
    {
      // a name that cannot be decoded is reported as a trigger that does not exist
      log.error( "Error decoding trigger group name: " + triggerGroupName, e );
      return QuartzMonitorTriggerState.TRIGGER_NOT_FOUND;
    }

    try
    {
      triggerName = URLDecoder.decode( triggerName );
    }
    catch ( URLDecoderException e )
    {
      // a name that cannot be decoded is reported as a trigger that does not exist
      log.error( "Error decoding trigger name: " + triggerName, e );
      return QuartzMonitorTriggerState.TRIGGER_NOT_FOUND;
    }

    try
    {
      // The locale is fixed at Locale.US. The returned trigger is only tested against null and
      // then discarded, so the locale does not affect the result.
      QuartzTrigger quartzTrigger = quartzSchedulerService.getTrigger( schedulerConnection, triggerGroupName, triggerName, Locale.US );
      if ( quartzTrigger == null )
      {
        return QuartzMonitorTriggerState.TRIGGER_NOT_FOUND;
      }
    }
    catch ( Exception e )
    {
      // As with jobs, any lookup failure becomes ERROR_CONNECTION.
      log.error( "Error checking that trigger exists.", e );
      return QuartzMonitorTriggerState.ERROR_CONNECTION;
    }

    JmxConnection jmxConnection = JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzMonitoringMBean monitoringMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                 monitoringMBeanName,
                                                                 QuartzMonitoringMBean.class );

      String stateStr = monitoringMBean.getTriggerState( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                         triggerGroupName,
                                                         triggerName );

      // As in getJobState, an exception from fromValue is caught below and returned as
      // ERROR_CONNECTION.
      return QuartzMonitorTriggerState.fromValue( stateStr );
    }
    catch ( Exception e )
    {
      log.error( "Error obtaining trigger monitoring state.", e );
      return QuartzMonitorTriggerState.ERROR_CONNECTION;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  //---------------------------------------------------------------------------
  // Setter methods
  //---------------------------------------------------------------------------

  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    // Used both for the canConnect probe and for opening monitoring connections.
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  @Required
  public void setMonitoringMBeanName( ObjectName monitoringMBeanName )
  {
    // Names the MBean on the remote server. Only the job and trigger queries use it.
    this.monitoringMBeanName = monitoringMBeanName;
  }

  @Required
  public void setQuartzSchedulerService( IQuartzSchedulerService quartzSchedulerService )
  {
    // Supplies the existence checks and all of the scheduler-state logic, so it must be set before
    // any call.
    this.quartzSchedulerService = quartzSchedulerService;
  }
}
