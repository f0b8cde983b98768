/*
 * Stand-in for the maker's agent (not available): the data synchronization MBean, which takes the
 * connections that the server pushes.
 */
package com.selnotec.agent.mbean;

import com.selnotec.agent.api.mbean.DataSynchronizationMBean;
import com.selnotec.domain.model.system.DataSynchronizationResult;
import com.selnotec.jmx_connector.support.connection.SchedulerConnectionMBeanTypeSupport;
import com.selnotec.jmx_connector.support.system.DataSynchronizationResultMBeanTypeSupport;

import java.util.HashMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;

/**
 * Keeps the last pushed scheduler and cluster connections, by their id, and answers each push with
 * the numbers of connections inserted, updated (other values) and deleted since the previous push.
 */
public class DataSynchronization
  implements DataSynchronizationMBean
{
  private Map<Object, CompositeData> connections = new HashMap<>();

  @Override
  public synchronized CompositeData pushConnections( CompositeData[] schedulerConnections,
                                                     CompositeData[] clusterConnections )
  {
    Map<Object, CompositeData> pushed = new HashMap<>();
    for ( CompositeData[] array : new CompositeData[][] { schedulerConnections, clusterConnections } )
    {
      if ( array != null )
      {
        for ( CompositeData connection : array )
        {
          pushed.put( connection.get( SchedulerConnectionMBeanTypeSupport.ID ), connection );
        }
      }
    }

    int inserted = 0;
    int updated = 0;
    for ( Map.Entry<Object, CompositeData> entry : pushed.entrySet() )
    {
      CompositeData previous = connections.get( entry.getKey() );
      if ( previous == null )
      {
        inserted++;
      }
      else if ( !previous.equals( entry.getValue() ) )
      {
        updated++;
      }
    }
    int deleted = 0;
    for ( Object id : connections.keySet() )
    {
      if ( !pushed.containsKey( id ) )
      {
        deleted++;
      }
    }
    connections = pushed;

    return DataSynchronizationResultMBeanTypeSupport.toCompositeData(
      new DataSynchronizationResult().withInsertedRecords( inserted ).withUpdatedRecords( updated ).withDeletedRecords( deleted ) );
  }
}
