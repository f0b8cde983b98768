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

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The object names of the agent MBeans, and their registration on the platform MBean server. The
 * MBeans do not answer yet: every operation throws {@link UnsupportedOperationException}.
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
    for ( Map.Entry<String, Class<?>> mbean : mbeans.entrySet() )
    {
      try
      {
        ObjectName name = new ObjectName( mbean.getKey() );
        if ( !mbeanServer.isRegistered( name ) )
        {
          mbeanServer.registerMBean( unanswered( mbean.getValue() ), name );
        }
      }
      catch ( Exception e )
      {
        throw new AgentException( "Cannot register agent MBean: " + mbean.getKey(), e );
      }
    }
  }

  private static <T> StandardMBean unanswered( Class<T> mbeanInterface )
    throws Exception
  {
    InvocationHandler handler = ( proxy, method, args ) ->
    {
      if ( method.getDeclaringClass() == Object.class )
      {
        switch ( method.getName() )
        {
          case "equals":
            return proxy == args[ 0 ];
          case "hashCode":
            return System.identityHashCode( proxy );
          default:
            return mbeanInterface.getSimpleName();
        }
      }
      throw new UnsupportedOperationException( mbeanInterface.getSimpleName() + "." + method.getName()
                                               + " is not answered by the agent stand-in yet" );
    };
    T implementation = mbeanInterface.cast( Proxy.newProxyInstance( mbeanInterface.getClassLoader(), new Class<?>[] { mbeanInterface }, handler ) );
    return new StandardMBean( implementation, mbeanInterface );
  }
}
