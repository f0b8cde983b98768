/*
 * Defines the eleven-item composite type of a scheduler connection. It flattens a connection, with
 * its optional remote JMX service and that service's optional authentication, into one flat
 * composite. The type is built once at class load. ClusterConnectionMBeanTypeSupport nests arrays
 * of this type, so a failure here also stops that class from loading. Lists are converted element
 * by element into an array of the same length and order.
 */
package com.selnotec.jmx_connector.support.connection;

import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.Authentication;
import com.selnotec.domain.model.jmx.RemoteJmxService;

import java.util.List;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-type (CompositeData) form in which the server pushes its scheduler connections to an agent
 * (<code>DataSynchronizationMBean.pushConnections</code>): the connection's id, name, scheduler type
 * and object name, and its remote JMX service (protocol, host, port, service URL, credentials, secure
 * flag). Enum values travel as their names; absent values as null.
 */
public final class SchedulerConnectionMBeanTypeSupport
{
  /**
   * Public so that readers of the composite can fetch each item by the same key it was stored
   * under.
   */
  public static final String ID = "id";
  public static final String NAME = "name";
  public static final String SCHEDULER_TYPE = "schedulerType";
  public static final String SCHEDULER_OBJECT_NAME = "schedulerObjectName";
  public static final String JMX_PROTOCOL = "jmxProtocol";
  public static final String JMX_HOST = "jmxHost";
  public static final String JMX_PORT = "jmxPort";
  public static final String JMX_SERVICE_URL = "jmxServiceUrl";
  public static final String JMX_USERNAME = "jmxUsername";
  public static final String JMX_PASSWORD = "jmxPassword";
  public static final String JMX_SECURE = "jmxSecure";

  /**
   * Also passed as the item descriptions; the order here must match the type array below and the
   * values array in toCompositeData, since both are paired by position.
   */
  private static final String[] ITEMS = { ID, NAME, SCHEDULER_TYPE, SCHEDULER_OBJECT_NAME, JMX_PROTOCOL, JMX_HOST,
                                          JMX_PORT, JMX_SERVICE_URL, JMX_USERNAME, JMX_PASSWORD, JMX_SECURE };

  /**
   * The composite type of a scheduler connection.
   */
  public static final CompositeType SCHEDULER_CONNECTION_TYPE;

  /**
   * CompositeType's constructor throws the checked OpenDataException, which a static field
   * initializer cannot throw, so the type is built in this block.
   */
  static
  {
    try
    {
      SCHEDULER_CONNECTION_TYPE = new CompositeType( "SchedulerConnection", "Scheduler connection", ITEMS, ITEMS,
                                                     new OpenType<?>[] { SimpleType.LONG, SimpleType.STRING,
                                                                         SimpleType.STRING, SimpleType.STRING,
                                                                         SimpleType.STRING, SimpleType.STRING,
                                                                         SimpleType.INTEGER, SimpleType.STRING,
                                                                         SimpleType.STRING, SimpleType.STRING,
                                                                         SimpleType.BOOLEAN } );
    }
    catch ( OpenDataException e )
    {
      // Makes class loading fail, so later uses of this class get NoClassDefFoundError instead of
      // a null type.
      throw new ExceptionInInitializerError( e );
    }
  }

  private SchedulerConnectionMBeanTypeSupport()
  {
  }

  /**
   * @param connection a scheduler connection.
   * @return its composite form.
   */
  public static CompositeData toCompositeData( SchedulerConnection connection )
  {
    RemoteJmxService jmx = connection.getRemoteJmxService();
    // Both stay null when absent, so every JMX item below can be guarded with one check instead of
    // failing.
    Authentication authentication = jmx == null ? null : jmx.getAuthentication();

    // A missing JMX service nulls all six of its items; a missing authentication nulls only the
    // username and password. Enum values are sent by name, and the port and secure flag as boxed
    // Integer and Boolean.
    Object[] values = {
      connection.getId(),
      connection.getName(),
      connection.getSchedulerType() == null ? null : connection.getSchedulerType().name(),
      connection.getSchedulerObjectName(),
      jmx == null || jmx.getProtocol() == null ? null : jmx.getProtocol().name(),
      jmx == null ? null : jmx.getHost(),
      jmx == null ? null : jmx.getPort(),
      jmx == null ? null : jmx.getServiceUrl(),
      authentication == null ? null : authentication.getUsername(),
      authentication == null ? null : authentication.getPassword(),
      jmx == null ? null : jmx.isSecure()
    };

    try
    {
      // CompositeDataSupport checks each value against its item's open type and throws
      // OpenDataException on a mismatch.
      return new CompositeDataSupport( SCHEDULER_CONNECTION_TYPE, ITEMS, values );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalArgumentException( "Cannot convert scheduler connection: " + connection.getName(), e );
    }
  }

  /**
   * @param connections scheduler connections.
   * @return their composite forms, in the same order.
   */
  public static CompositeData[] toCompositeDataArray( List<SchedulerConnection> connections )
  {
    // An empty list yields an empty array.
    CompositeData[] result = new CompositeData[ connections.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      result[ i ] = toCompositeData( connections.get( i ) );
    }
    return result;
  }
}
