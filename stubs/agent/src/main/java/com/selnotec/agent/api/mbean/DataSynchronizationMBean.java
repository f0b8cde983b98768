/*
 * Stand-in for the maker's agent (not available): the MBean interface that takes the server's connections,
 * with the members that the server calls.
 */
package com.selnotec.agent.api.mbean;

import javax.management.openmbean.CompositeData;

public interface DataSynchronizationMBean
{
  CompositeData pushConnections( CompositeData[] schedulerConnections, CompositeData[] clusterConnections );
}
