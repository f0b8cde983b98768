package com.selnotec.jmx_connector.scheduler.quartz;

import com.selnotec.core.scheduler.quartz.facade.QuartzSchedulerFacadeFactory;
import com.selnotec.core.scheduler.quartz.facade.v1.QuartzSchedulerFacadeV1;
import com.selnotec.core.scheduler.quartz.facade.v2.QuartzSchedulerFacadeV2;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.jmx_connector.JmxException;

import java.util.Collection;

/**
 * Hands out the connectors (the version-specific facades) to the Quartz schedulers of a remote
 * JMX service: {@link QuartzSchedulerFacadeV1} for Quartz 1.x scheduler MBeans,
 * {@link QuartzSchedulerFacadeV2} for 2.x, as {@link QuartzSchedulerFacadeFactory} chooses them.
 * Every connector holds a JMX connection of its own, which its
 * {@link IQuartzSchedulerConnector#release()} closes.
 */
public final class QuartzSchedulerConnectorFactory
{
  private QuartzSchedulerConnectorFactory()
  {
  }

  /**
   * @return the connector to the scheduler of the connection, or null if the service has no Quartz
   *         scheduler MBean of a supported version under that object name.
   * @throws JmxException if the service cannot be reached.
   */
  public static IQuartzSchedulerConnector createConnector( SchedulerConnection connection, long jmxConnectTimeout )
  {
    return createFacadeFactory( jmxConnectTimeout ).createSchedulerFacade( connection );
  }

  /**
   * @return a connector to each Quartz scheduler MBean of a supported version in the service.
   * @throws JmxException if the service cannot be reached.
   */
  public static Collection<IQuartzSchedulerConnector> createConnectors( RemoteJmxService remoteJmxService, long jmxConnectTimeout )
  {
    return createFacadeFactory( jmxConnectTimeout ).createSchedulerFacades( remoteJmxService );
  }

  private static QuartzSchedulerFacadeFactory createFacadeFactory( long jmxConnectTimeout )
  {
    QuartzSchedulerFacadeFactory facadeFactory = new QuartzSchedulerFacadeFactory();
    facadeFactory.setJmxConnectTimeout( jmxConnectTimeout );
    return facadeFactory;
  }
}
