/*
 * Stand-in for the maker's agent (not available): the agent's own MBean interface, with the members that the
 * server calls.
 */
package com.selnotec.agent.api.mbean;

import java.util.Locale;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface AgentMBean
{
  String getAgentEdition();

  CompositeData getAgentInfo();

  CompositeData getAgentVersion();

  CompositeData[] getAvailableTimeZones( Locale locale );

  CompositeData getRegisteredSchedulerInfo( String schedulerType, ObjectName schedulerObjectName );
}
