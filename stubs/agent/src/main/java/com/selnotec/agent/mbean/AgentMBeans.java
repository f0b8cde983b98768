/*
 * Stand-in for the maker's agent (not available): registration of the agent MBeans that the
 * server calls.
 */
package com.selnotec.agent.mbean;

import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.mbean.AgentMBean;
import com.selnotec.agent.api.mbean.DataSynchronizationMBean;
import com.selnotec.agent.api.mbean.scheduler.MessageMBean;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecHistoryMBean;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecNotificationRuleMBean;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecStatisticsMBean;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzJobChainMBean;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzMisfiredTriggerMBean;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzMonitoringMBean;
import com.selnotec.agent.mbean.quartz.MessageMBeanImpl;
import com.selnotec.agent.mbean.quartz.QuartzExecHistoryMBeanImpl;
import com.selnotec.agent.mbean.quartz.QuartzExecNotificationRuleMBeanImpl;
import com.selnotec.agent.mbean.quartz.QuartzExecStatisticsMBeanImpl;
import com.selnotec.agent.mbean.quartz.QuartzJobChainMBeanImpl;
import com.selnotec.agent.mbean.quartz.QuartzMisfiredTriggerMBeanImpl;
import com.selnotec.agent.mbean.quartz.QuartzMonitoringMBeanImpl;

import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The object names of the agent MBeans, and their registration on the platform MBean server.
 */
public final class AgentMBeans
{
  public static final String AGENT = "com.selnotec.agent:type=Agent";

  public static final String DATA_SYNCHRONIZATION = "com.selnotec.agent:type=DataSynchronization";

  public static final String MESSAGE = "com.selnotec.agent:type=Message";

  public static final String QUARTZ_EXEC_HISTORY = "com.selnotec.agent:type=QuartzExecHistory";

  public static final String QUARTZ_EXEC_NOTIFICATION_RULE = "com.selnotec.agent:type=QuartzExecNotificationRule";

  public static final String QUARTZ_EXEC_STATISTICS = "com.selnotec.agent:type=QuartzExecStatistics";

  public static final String QUARTZ_JOB_CHAIN = "com.selnotec.agent:type=QuartzJobChain";

  public static final String QUARTZ_MISFIRED_TRIGGER = "com.selnotec.agent:type=QuartzMisfiredTrigger";

  public static final String QUARTZ_MONITORING = "com.selnotec.agent:type=QuartzMonitoring";

  /** The notification rules, which also queue the messages of finished executions. */
  public static final QuartzExecNotificationRuleMBeanImpl NOTIFICATION_RULES = new QuartzExecNotificationRuleMBeanImpl();

  /** The implementations of the agent MBeans, by object name. */
  private static final Map<String, Object> IMPLEMENTATIONS = new LinkedHashMap<>();

  static
  {
    IMPLEMENTATIONS.put( AGENT, new AgentMBeanImpl() );
    IMPLEMENTATIONS.put( DATA_SYNCHRONIZATION, new DataSynchronization() );
    IMPLEMENTATIONS.put( QUARTZ_EXEC_HISTORY, new QuartzExecHistoryMBeanImpl() );
    IMPLEMENTATIONS.put( QUARTZ_EXEC_NOTIFICATION_RULE, NOTIFICATION_RULES );
    IMPLEMENTATIONS.put( QUARTZ_EXEC_STATISTICS, new QuartzExecStatisticsMBeanImpl() );
    IMPLEMENTATIONS.put( QUARTZ_JOB_CHAIN, new QuartzJobChainMBeanImpl() );
    IMPLEMENTATIONS.put( QUARTZ_MISFIRED_TRIGGER, new QuartzMisfiredTriggerMBeanImpl() );
    IMPLEMENTATIONS.put( QUARTZ_MONITORING, new QuartzMonitoringMBeanImpl() );
    IMPLEMENTATIONS.put( MESSAGE, new MessageMBeanImpl( NOTIFICATION_RULES ) );
  }

  private AgentMBeans()
  {
  }

  /**
   * Registers every agent MBean that is not registered yet.
   */
  public static void register()
  {
    Map<String, Class<?>> mbeans = new LinkedHashMap<>();
    mbeans.put( AGENT, AgentMBean.class );
    mbeans.put( DATA_SYNCHRONIZATION, DataSynchronizationMBean.class );
    mbeans.put( MESSAGE, MessageMBean.class );
    mbeans.put( QUARTZ_EXEC_HISTORY, QuartzExecHistoryMBean.class );
    mbeans.put( QUARTZ_EXEC_NOTIFICATION_RULE, QuartzExecNotificationRuleMBean.class );
    mbeans.put( QUARTZ_EXEC_STATISTICS, QuartzExecStatisticsMBean.class );
    mbeans.put( QUARTZ_JOB_CHAIN, QuartzJobChainMBean.class );
    mbeans.put( QUARTZ_MISFIRED_TRIGGER, QuartzMisfiredTriggerMBean.class );
    mbeans.put( QUARTZ_MONITORING, QuartzMonitoringMBean.class );

    MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
    for ( Map.Entry<String, Object> implementation : IMPLEMENTATIONS.entrySet() )
    {
      try
      {
        ObjectName name = new ObjectName( implementation.getKey() );
        if ( !mbeanServer.isRegistered( name ) )
        {
          mbeanServer.registerMBean( implemented( implementation.getValue(), mbeans.get( implementation.getKey() ) ), name );
        }
      }
      catch ( Exception e )
      {
        throw new AgentException( "Cannot register agent MBean: " + implementation.getKey(), e );
      }
    }
  }

  private static <T> StandardMBean implemented( Object implementation, Class<T> mbeanInterface )
    throws Exception
  {
    return new StandardMBean( mbeanInterface.cast( implementation ), mbeanInterface );
  }
}
