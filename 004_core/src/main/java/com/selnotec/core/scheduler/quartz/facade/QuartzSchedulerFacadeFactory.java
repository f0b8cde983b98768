package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.jmx_connector.scheduler.quartz.IQuartzSchedulerConnector;
import com.selnotec.jmx_connector.scheduler.quartz.QuartzSchedulerConnectorFactory;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Chooses the facade class from each scheduler MBean's Version attribute: "1." prefix gives V1,
 * "2." gives V2, and any other version is ignored.
 */
public class QuartzSchedulerFacadeFactory
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerFacadeFactory.class );

  private long jmxConnectTimeout;

  public long getJmxConnectTimeout()
  {
    return jmxConnectTimeout;
  }

  /**
   * Required by Spring, so a context that does not set it fails at startup. It is passed unchanged
   * to JmxUtils.createJmxConnection.
   */
  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  /**
   * @return a connector to each Quartz scheduler of the service ({@link QuartzSchedulerConnectorFactory}).
   */
  public Collection<IQuartzSchedulerConnector> createSchedulerFacades( RemoteJmxService remoteJmxService )
  {
    return QuartzSchedulerConnectorFactory.createConnectors( remoteJmxService, jmxConnectTimeout );
  }

  /**
   * @return the connector to the scheduler of the connection, or null ({@link QuartzSchedulerConnectorFactory}).
   */
  public IQuartzSchedulerConnector createSchedulerFacade( SchedulerConnection connection )
  {
    return QuartzSchedulerConnectorFactory.createConnector( connection, jmxConnectTimeout );
  }
}
