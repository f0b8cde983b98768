/*
 * Answers the scheduler questions of IAgentJmxConnector by calling the agent MBean of a remote JVM
 * through a typed proxy, then turning its plain JMX results (strings, string maps, composite data)
 * into domain model objects. Every method goes through agent(), so the first call on a fresh
 * JmxConnection is the one that connects. This class never closes the connection.
 */
package com.selnotec.jmx_connector;

import com.selnotec.agent.api.mbean.AgentMBean;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.domain.convert.scheduler.SchedulerTypeConverter;
import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.Expression;
import com.selnotec.domain.model.common.ExpressionType;
import com.selnotec.domain.model.common.ExpressionValidationOperationResult;
import com.selnotec.domain.model.common.Result;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzSchedulerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * {@link IAgentJmxConnector} over a JMX connection that the caller owns, through the agent MBean
 * {@link #AGENT_MBEAN_NAME}.
 */
public class AgentJmxConnector
  implements IAgentJmxConnector
{
  public static final String AGENT_MBEAN_NAME = "com.selnotec.agent:type=Agent";

  private final JmxConnection jmxConnection;

  public AgentJmxConnector( JmxConnection jmxConnection )
  {
    this.jmxConnection = jmxConnection;
  }

  /**
   * A new local proxy is built on each call; building it is cheap, but getConnection() may connect
   * here and throw JmxException on timeout or failure.
   */
  private AgentMBean agent()
  {
    return JMX.newMBeanProxy( jmxConnection.getConnection(), JmxUtils.createObjectName( AGENT_MBEAN_NAME ), AgentMBean.class );
  }

  @Override
  public ExpressionValidationOperationResult validateExpression( SchedulerType schedulerType, ObjectName schedulerObjectName,
                                                                 ExpressionType type, Expression expression )
  {
    // The scheduler type goes to the agent as its converter string and the expression type as its
    // enum name, null staying null, so only open types cross JMX; expression itself must not be
    // null, since getText() is called on it.
    CompositeData result = agent().validateExpression( SchedulerTypeConverter.INSTANCE.toString( schedulerType ), schedulerObjectName,
                                                       type == null ? null : type.name(), expression.getText() );
    // Result.valueOf throws IllegalArgumentException if the agent's "result" item is not the name
    // of a Result constant.
    return new ExpressionValidationOperationResult().withResult( Result.valueOf( (String) result.get( "result" ) ) )
                                                    .withResultDetail( (String) result.get( "resultDetail" ) );
  }

  @Override
  public List<ClassDesc> getAvailableJobClasses( ObjectName schedulerObjectName )
  {
    // The agent's class names are copied into a new list, so the caller may change the result.
    List<ClassDesc> jobClasses = new ArrayList<ClassDesc>();
    for ( String className : agent().getAvailableJobClassNames( schedulerObjectName ) )
    {
      jobClasses.add( new ClassDesc().withClassName( className ) );
    }
    return jobClasses;
  }

  @Override
  public List<QuartzJobListener> getJobListeners( ObjectName schedulerObjectName )
  {
    List<QuartzJobListener> listeners = new ArrayList<QuartzJobListener>();
    // Each map key is a listener name and each value its class name; the list follows the map's
    // iteration order.
    for ( Map.Entry<String, String> listener : agent().getJobListeners( schedulerObjectName ).entrySet() )
    {
      listeners.add( new QuartzJobListener().withName( listener.getKey() ).withClassName( listener.getValue() ) );
    }
    return listeners;
  }

  @Override
  public List<QuartzTriggerListener> getTriggerListeners( ObjectName schedulerObjectName )
  {
    List<QuartzTriggerListener> listeners = new ArrayList<QuartzTriggerListener>();
    for ( Map.Entry<String, String> listener : agent().getTriggerListeners( schedulerObjectName ).entrySet() )
    {
      listeners.add( new QuartzTriggerListener().withName( listener.getKey() ).withClassName( listener.getValue() ) );
    }
    return listeners;
  }

  @Override
  public List<QuartzSchedulerListener> getSchedulerListeners( ObjectName schedulerObjectName )
  {
    List<QuartzSchedulerListener> listeners = new ArrayList<QuartzSchedulerListener>();
    // Scheduler listeners arrive as class names only, so no name is set on them.
    for ( String className : agent().getSchedulerListeners( schedulerObjectName ) )
    {
      listeners.add( new QuartzSchedulerListener().withClassName( className ) );
    }
    return listeners;
  }

  @Override
  public ThreadInfo getExecutingJobThreadInfo( ObjectName schedulerObjectName, String fireInstanceId )
  {
    // A null result means no thread runs that fire instance now; otherwise each item is cast to
    // its expected type, and a differing type fails with ClassCastException.
    CompositeData thread = agent().getExecutingJobThreadInfo( schedulerObjectName, fireInstanceId );
    return thread == null ? null : new ThreadInfo().withThreadId( (Long) thread.get( "threadId" ) )
                                                   .withThreadName( (String) thread.get( "threadName" ) )
                                                   .withThreadGroupName( (String) thread.get( "threadGroupName" ) )
                                                   .withThreadPriority( (Integer) thread.get( "threadPriority" ) )
                                                   .withThreadState( (String) thread.get( "threadState" ) );
  }
}
