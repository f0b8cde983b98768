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

  private AgentMBeans()
  {
  }

  /**
   * Registers every agent MBean that is not registered yet.
   */
  public static void register()
  {
    MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
    register( mbeanServer, AGENT, new AgentMBeanImpl(), AgentMBean.class );
    register( mbeanServer, DATA_SYNCHRONIZATION, new DataSynchronization(), DataSynchronizationMBean.class );
    register( mbeanServer, QUARTZ_EXEC_HISTORY, new QuartzExecHistoryMBeanImpl(), QuartzExecHistoryMBean.class );
    register( mbeanServer, QUARTZ_EXEC_NOTIFICATION_RULE, NOTIFICATION_RULES, QuartzExecNotificationRuleMBean.class );
    register( mbeanServer, QUARTZ_EXEC_STATISTICS, new QuartzExecStatisticsMBeanImpl(), QuartzExecStatisticsMBean.class );
    register( mbeanServer, QUARTZ_JOB_CHAIN, new QuartzJobChainMBeanImpl(), QuartzJobChainMBean.class );
    register( mbeanServer, QUARTZ_MISFIRED_TRIGGER, new QuartzMisfiredTriggerMBeanImpl(), QuartzMisfiredTriggerMBean.class );
    register( mbeanServer, QUARTZ_MONITORING, new QuartzMonitoringMBeanImpl(), QuartzMonitoringMBean.class );
    register( mbeanServer, MESSAGE, new MessageMBeanImpl( NOTIFICATION_RULES ), MessageMBean.class );
  }

  private static <T> void register( MBeanServer mbeanServer, String name, T implementation, Class<T> mbeanInterface )
  {
    try
    {
      ObjectName objectName = new ObjectName( name );
      if ( !mbeanServer.isRegistered( objectName ) )
      {
        mbeanServer.registerMBean( new StandardMBean( implementation, mbeanInterface ), objectName );
      }
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot register agent MBean: " + name, e );
    }
  }
}
