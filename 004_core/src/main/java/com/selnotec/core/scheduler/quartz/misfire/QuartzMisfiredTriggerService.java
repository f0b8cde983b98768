/*
 * Fetches and purges misfired-trigger records by delegating each call to a
 * QuartzMisfiredTriggerMBean exposed in the remote scheduler's JVM. Every method opens its own
 * JmxConnection to the connection's remote JMX service with jmxConnectTimeout, builds a typed
 * proxy for misfiredTriggerMBeanName, names the target scheduler by its object name on the call,
 * and closes the connection in a finally block. The three fetch methods first pass a license
 * check. They then send the TimePeriod as CompositeData and turn the returned CompositeData array
 * back into domain objects. Both setters are @Required and must run before any call, because every
 * method reads both fields.
 */
package com.selnotec.core.scheduler.quartz.misfire;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzMisfiredTriggerMBean;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.QuartzMisfiredTrigger;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.scheduler.quartz.support.QuartzMisfiredTriggerMBeanTypeSupport;
import com.selnotec.jmx_connector.support.common.TimePeriodMBeanTypeSupport;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Service that fetches misfired triggers using the remote JMX MBean API.
 */
public class QuartzMisfiredTriggerService extends AbstractService implements IQuartzMisfiredTriggerService
{
  //---------------------------------------------------------------------------
  // Class variables
  //---------------------------------------------------------------------------

  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger(QuartzMisfiredTriggerService.class);

  //---------------------------------------------------------------------------
  // Instance variables
  //---------------------------------------------------------------------------

  /**
   * Connect timeout to use when connecting to a remote JMX service.
   */
  private long jmxConnectTimeout;

  /**
   * Object name of the {@code QuartzMisfiredTriggerMBean} API exposed by the
   * {@code SelnoTec} agent embedded in the *remote* Quartz Scheduler instance.
   */
  private ObjectName misfiredTriggerMBeanName;

  //---------------------------------------------------------------------------
  // Interface methods
  //---------------------------------------------------------------------------

  @Override
  public List<QuartzMisfiredTrigger> getMisfiredTriggersForJob( SchedulerConnection schedulerConnection,
                                                                String jobGroupName,
                                                                String jobName,
                                                                TimePeriod fetchPeriod,
                                                                Integer maxFetchSize,
                                                                String filterQuery,
                                                                TimeZone timeZone )
  {
    // Runs before the connection is opened, so a refused license throws without any network work.
    // The exception is not caught here and reaches the caller.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                 "MisfiredTriggers",
                                                 true );

    // Each call creates its own connection, and the finally block below releases it. The
    // connection is created outside the try, so if creation throws there is nothing to close.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      // JMX.newMBeanProxy makes no remote call itself. Each method invoked on the proxy becomes an
      // invocation over the MBeanServerConnection, so connection or MBean lookup failures surface
      // at the call below.
      QuartzMisfiredTriggerMBean misfiredTriggerMBean =
        JMX.newMBeanProxy( jmxConnection.getConnection(),
                           misfiredTriggerMBeanName,
                           QuartzMisfiredTriggerMBean.class );

      // The scheduler's object name string is turned into an ObjectName on each call, so the one
      // agent MBean is told which scheduler to read. fetchPeriod is sent as CompositeData, an open
      // type the remote side can read without shared domain classes.
      CompositeData[] misfiredTriggersData =
        misfiredTriggerMBean.getMisfiredTriggersForJob( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                        jobGroupName,
                                                        jobName,
                                                        TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                        maxFetchSize,
                                                        filterQuery );

      // The remote side returns raw CompositeData. timeZone goes to the local converter rather
      // than to the MBean, so it only affects how the results are built here.
      return QuartzMisfiredTriggerMBeanTypeSupport.fromCompositeDataArray( misfiredTriggersData, timeZone );
    }
    finally
    {
      // Runs on success and on any exception from the proxy or the converter, so a failed remote
      // call still releases the connection.
      jmxConnection.close();
    }
  }

  /**
   * Same sequence as the job variant but without group and job name, so the MBean is asked for
   * misfires across the whole scheduler.
   */
  @Override
  public List<QuartzMisfiredTrigger> getMisfiredTriggersForScheduler( SchedulerConnection schedulerConnection,
                                                                      TimePeriod fetchPeriod,
                                                                      Integer maxFetchSize,
                                                                      String filterQuery,
                                                                      TimeZone timeZone )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                 "MisfiredTriggers",
                                                 true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzMisfiredTriggerMBean misfiredTriggerMBean =
        JMX.newMBeanProxy( jmxConnection.getConnection(),
                           misfiredTriggerMBeanName,
                           QuartzMisfiredTriggerMBean.class );

      CompositeData[] misfiredTriggersData =
        misfiredTriggerMBean.getMisfiredTriggersForScheduler( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                              TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                              maxFetchSize,
                                                              filterQuery );

      // Whatever CompositeData array the remote side returns, an empty one included, goes to the
      // converter unchanged, and its list is returned as is.
      return QuartzMisfiredTriggerMBeanTypeSupport.fromCompositeDataArray( misfiredTriggersData, timeZone );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Same sequence as the job variant, except that the two names identify a trigger rather than a
   * job.
   */
  @Override
  public List<QuartzMisfiredTrigger> getMisfiredTriggersForTrigger( SchedulerConnection schedulerConnection,
                                                                    String triggerGroupName,
                                                                    String triggerName,
                                                                    TimePeriod fetchPeriod,
                                                                    Integer maxFetchSize,
                                                                    String filterQuery,
                                                                    TimeZone timeZone )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                 "MisfiredTriggers",
                                                 true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzMisfiredTriggerMBean misfiredTriggerMBean =
        JMX.newMBeanProxy( jmxConnection.getConnection(),
                           misfiredTriggerMBeanName,
                           QuartzMisfiredTriggerMBean.class );

      CompositeData[] misfiredTriggersData =
        misfiredTriggerMBean.getMisfiredTriggersForTrigger( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                            triggerGroupName,
                                                            triggerName,
                                                            TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                            maxFetchSize,
                                                            filterQuery );

      return QuartzMisfiredTriggerMBeanTypeSupport.fromCompositeDataArray( misfiredTriggersData, timeZone );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Returns the remote MBean's Integer directly. olderThanDate and maxBatchSize go over the wire
   * without conversion, since Date is a type JMX can carry as it is.
   */
  @Override
  public Integer purgeOldMisfiredTriggers( SchedulerConnection schedulerConnection,
                                           Date olderThanDate,
                                           Integer maxBatchSize )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzMisfiredTriggerMBean misfiredTriggerMBean =
        JMX.newMBeanProxy( jmxConnection.getConnection(),
                           misfiredTriggerMBeanName,
                           QuartzMisfiredTriggerMBean.class );

      return misfiredTriggerMBean.purgeOldMisfiredTriggers( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                            olderThanDate,
                                                            maxBatchSize );
    }
    finally
    {
      // Closes the connection even when the purge call throws.
      jmxConnection.close();
    }
  }

  //---------------------------------------------------------------------------
  // Setter methods
  //---------------------------------------------------------------------------

  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    // Read on every call when a connection is opened, so a new value applies from the next call
    // on.
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  @Required
  public void setMisfiredTriggerMBeanName( ObjectName misfiredTriggerMBeanName )
  {
    // Names the MBean on the remote server, not the scheduler. The scheduler is named separately
    // on each call, from the SchedulerConnection.
    this.misfiredTriggerMBeanName = misfiredTriggerMBeanName;
  }
}
