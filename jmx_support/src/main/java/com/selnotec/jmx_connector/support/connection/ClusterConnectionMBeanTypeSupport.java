package com.selnotec.jmx_connector.support.connection;

import com.selnotec.domain.model.connection.ClusterConnection;

import java.util.List;

import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-type (CompositeData) form in which the server pushes its cluster connections to an agent
 * (<code>DataSynchronizationMBean.pushConnections</code>): the connection's id and name, and its
 * members in the form of {@link SchedulerConnectionMBeanTypeSupport}.
 */
public final class ClusterConnectionMBeanTypeSupport
{
  public static final String ID = "id";
  public static final String NAME = "name";
  public static final String MEMBERS = "members";

  private static final String[] ITEMS = { ID, NAME, MEMBERS };

  /**
   * The composite type of a cluster connection.
   */
  public static final CompositeType CLUSTER_CONNECTION_TYPE;

  static
  {
    try
    {
      CLUSTER_CONNECTION_TYPE = new CompositeType( "ClusterConnection", "Cluster connection", ITEMS, ITEMS,
                                                   new OpenType<?>[] { SimpleType.LONG, SimpleType.STRING,
                                                                       ArrayType.getArrayType( SchedulerConnectionMBeanTypeSupport.SCHEDULER_CONNECTION_TYPE ) } );
    }
    catch ( OpenDataException e )
    {
      throw new ExceptionInInitializerError( e );
    }
  }

  private ClusterConnectionMBeanTypeSupport()
  {
  }

  /**
   * @param connection a cluster connection.
   * @return its composite form.
   */
  public static CompositeData toCompositeData( ClusterConnection connection )
  {
    Object[] values = {
      connection.getId(),
      connection.getName(),
      SchedulerConnectionMBeanTypeSupport.toCompositeDataArray( connection.getMember() )
    };

    try
    {
      return new CompositeDataSupport( CLUSTER_CONNECTION_TYPE, ITEMS, values );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalArgumentException( "Cannot convert cluster connection: " + connection.getName(), e );
    }
  }

  /**
   * @param connections cluster connections.
   * @return their composite forms, in the same order.
   */
  public static CompositeData[] toCompositeDataArray( List<ClusterConnection> connections )
  {
    CompositeData[] result = new CompositeData[ connections.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      result[ i ] = toCompositeData( connections.get( i ) );
    }
    return result;
  }
}
