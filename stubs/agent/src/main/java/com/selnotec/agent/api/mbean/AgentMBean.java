/*
 * Stand-in for the maker's agent (not available): the agent's own MBean interface, with the members that the
 * server calls.
 */
package com.selnotec.agent.api.mbean;

import java.util.Locale;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface AgentMBean
{
  String getAgentEdition();

  CompositeData getAgentInfo();

  CompositeData getAgentVersion();

  CompositeData[] getAvailableTimeZones( Locale locale );

  /**
   * @return the info of the scheduler registered with the agent, or null if it is not registered
   *         (items: schedulerName, schedulerInstanceId, schedulerVersion, registeredSince: the Date
   *         the scheduler started, null before).
   */
  CompositeData getRegisteredSchedulerInfo( String schedulerType, ObjectName schedulerObjectName );

  /**
   * @return the names of the job classes on the class path of the scheduler's JVM: public, concrete
   *         classes that implement the Quartz job interface.
   */
  String[] getAvailableJobClassNames( ObjectName schedulerObjectName );

  /**
   * @return the scheduler's job listeners: name to class name.
   */
  Map<String, String> getJobListeners( ObjectName schedulerObjectName );

  /**
   * @return the scheduler's trigger listeners: name to class name.
   */
  Map<String, String> getTriggerListeners( ObjectName schedulerObjectName );

  /**
   * @return the class names of the scheduler's listeners.
   */
  String[] getSchedulerListeners( ObjectName schedulerObjectName );

  /**
   * @return the thread that runs the job execution with the fire instance id, or null if none runs it
   *         now (items: threadId, threadName, threadGroupName, threadPriority, threadState).
   */
  CompositeData getExecutingJobThreadInfo( ObjectName schedulerObjectName, String fireInstanceId );

  /**
   * @return the result of the validation of an expression of the type for the scheduler (items: result,
   *         SUCCESS or ERROR; resultDetail, the reason of an error).
   */
  CompositeData validateExpression( String schedulerType, ObjectName schedulerObjectName, String expressionType, String expression );
}
