/*
 * Queries a remote agent over JMX and checks whether it fits this product. Most query methods open
 * a new connection to the given remote service using the configured connect timeout, build a typed
 * proxy for the agent MBean at the configured object name, convert the composite data it returns
 * into domain objects, and close the connection in a finally block. isAgentReady chains the
 * checks: a registration probe, then an info fetch, then version and edition tests against the
 * product version and licensed edition held by the base class. The MBean name and timeout must be
 * set through their required setters before any call.
 */
package com.selnotec.core;

import com.selnotec.agent.api.mbean.AgentMBean;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.domain.convert.scheduler.SchedulerTypeConverter;
import com.selnotec.domain.model.agent.AgentConfigurationProperty;
import com.selnotec.domain.model.agent.AgentInfo;
import com.selnotec.domain.model.agent.RegisteredSchedulerInfo;
import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.support.agent.AgentInfoMBeanTypeSupport;
import com.selnotec.jmx_connector.support.agent.RegisteredSchedulerInfoMBeanTypeSupport;
import com.selnotec.jmx_connector.support.common.TimeZoneMBeanTypeSupport;
import com.selnotec.jmx_connector.support.common.VersionMBeanTypeSupport;
import com.selnotec.license.v1_0.impl.product.selnotec.ProductEdition;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Default implementation of the product-specific agent service.
 */
public class AgentService
    extends AbstractService
    implements IAgentService
{
  private static final Logger log = LoggerFactory.getLogger( AgentService.class );

  /**
   * Object name used both to build agent proxies and to test whether the agent is registered.
   */
  private ObjectName agentMBeanName;
  /**
   * Handed to JmxConnection.forRemoteService on every connection; its unit is decided there.
   */
  private long jmxConnectTimeout;

  @Override
  public String getAgentEdition( final RemoteJmxService remoteJmxService )
  {
    JmxConnection jmxConnection =
        JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      // JMX.newMBeanProxy makes no remote call itself, so a missing or unreachable MBean only
      // shows up when a proxy method is invoked.
      AgentMBean agentMBean =
          JMX.newMBeanProxy( jmxConnection.getConnection(), agentMBeanName, AgentMBean.class );

      return agentMBean.getAgentEdition();
    }
    finally
    {
      // Closing in finally releases the connection even when the remote call throws.
      jmxConnection.close();
    }
  }

  @Override
  public AgentInfo getAgentInfo( final RemoteJmxService remoteJmxService )
  {
    JmxConnection jmxConnection =
        JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      AgentMBean agentMBean =
          JMX.newMBeanProxy( jmxConnection.getConnection(), agentMBeanName, AgentMBean.class );

      AgentInfo agentInfo = AgentInfoMBeanTypeSupport.fromCompositeData( agentMBean.getAgentInfo() );

      // sort the configuration properties
      Collections.sort( agentInfo.getConfiguration().getProperty(), new Comparator<AgentConfigurationProperty>()
      {
        @Override
        public int compare( AgentConfigurationProperty p1, AgentConfigurationProperty p2 )
        {
          return CommonUtils.safeCompare( p1.getName(), p2.getName() );
        }
      } );

      // The configuration property list is sorted in place by name before return, so properties
      // named "timeout" and "host" come back as "host", "timeout".
      return agentInfo;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  public ObjectName getAgentMBeanName()
  {
    return agentMBeanName;
  }

  @Required
  public void setAgentMBeanName( ObjectName agentMBeanName )
  {
    this.agentMBeanName = agentMBeanName;
  }

  @Override
  public Version getAgentVersion( RemoteJmxService remoteJmxService )
  {
    JmxConnection jmxConnection =
        JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      AgentMBean agentMBean =
          JMX.newMBeanProxy( jmxConnection.getConnection(), agentMBeanName, AgentMBean.class );

      // The agent reports its version as composite data, which is converted here into the domain
      // Version used by isCompatibleAgentVersion.
      return VersionMBeanTypeSupport.fromCompositeData( agentMBean.getAgentVersion() );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<TimeZone> getAvailableTimeZones( RemoteJmxService remoteJmxService, Locale locale )
  {
    JmxConnection jmxConnection =
        JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      AgentMBean agentMBean =
          JMX.newMBeanProxy( jmxConnection.getConnection(), agentMBeanName, AgentMBean.class );

      // The locale is forwarded unchanged to the agent, and the returned composite data array is
      // converted into a list of domain time zones.
      return TimeZoneMBeanTypeSupport.fromCompositeDataArray( agentMBean.getAvailableTimeZones( locale ) );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  public long getJmxConnectTimeout()
  {
    return jmxConnectTimeout;
  }

  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  @Override
  public RegisteredSchedulerInfo getRegisteredSchedulerInfo( RemoteJmxService remoteJmxService,
                                                             SchedulerType schedulerType,
                                                             String schedObjectName )
  {
    JmxConnection jmxConnection =
        JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      AgentMBean agentMBean =
          JMX.newMBeanProxy( jmxConnection.getConnection(), agentMBeanName, AgentMBean.class );

      // The scheduler type is sent in its string form from SchedulerTypeConverter, and the name
      // string is parsed into an ObjectName by JmxUtils before the remote call.
      return RegisteredSchedulerInfoMBeanTypeSupport.fromCompositeData(
          agentMBean.getRegisteredSchedulerInfo(
              SchedulerTypeConverter.INSTANCE.toString( schedulerType ),
              JmxUtils.createObjectName( schedObjectName ) ) );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public boolean isAgentDetected( RemoteJmxService remoteJmxService )
  {
    JmxConnection jmxConnection =
        JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();

      // Only tests that an MBean is registered under the name; version and edition are not checked
      // here.
      return con.isRegistered( agentMBeanName );
    }
    catch ( IOException e )
    {
      log.debug( "I/O error while checking if the SelnoTec Agent MBean is registered.", e );
      // An IOException in this try block is logged at debug level and reported as not detected
      // instead of being thrown; failures while opening the connection happen before the try and
      // are not caught.
      return false;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public boolean isAgentReady( RemoteJmxService remoteJmxService )
  {
    // Detection runs first so an absent agent yields false without fetching info; detection and
    // info each open their own connection.
    boolean detected = isAgentDetected( remoteJmxService );
    if ( detected )
    {
      AgentInfo agentInfo = getAgentInfo( remoteJmxService );

      // The && short-circuits, so the edition is compared only when major and minor versions
      // match.
      return isCompatibleAgentVersion( agentInfo.getVersion() ) && isCompatibleAgentEdition( agentInfo.getEdition() );
    }

    return false;
  }

  @Override
  public boolean isCompatibleAgentEdition( String agentEdition )
  {
    // An agent must be at least the product's edition: a LITE product accepts all three, STANDARD
    // accepts STANDARD or ENTERPRISE, ENTERPRISE accepts only ENTERPRISE. For example, a STANDARD
    // product with a LITE agent returns false.
    String productEdition = getLicensedProductFeatures().getProductEdition();

    if ( ProductEdition.LITE.getValue().equals( productEdition ) )
    {
      return ( ProductEdition.LITE.getValue().equals( agentEdition ) ||
          ProductEdition.STANDARD.getValue().equals( agentEdition ) ||
          ProductEdition.ENTERPRISE.getValue().equals( agentEdition ) );
    }
    else if ( ProductEdition.STANDARD.getValue().equals( productEdition ) )
    {
      return ( ProductEdition.STANDARD.getValue().equals( agentEdition ) ||
          ProductEdition.ENTERPRISE.getValue().equals( agentEdition ) );
    }
    else if ( ProductEdition.ENTERPRISE.getValue().equals( productEdition ) )
    {
      return ProductEdition.ENTERPRISE.getValue().equals( agentEdition );
    }
    else
    {
      // Any other product edition, including null, fails every equals test above and ends here.
      throw new ServiceException( "Unexpected product edition: " + productEdition );
    }
  }

  @Override
  public boolean isCompatibleAgentVersion( Version agentVersion )
  {
    // Only major and minor are compared, so product 2.3 matches agent 2.3 whatever follows, while
    // agent 2.4 does not.
    Version productVersion = getProductVersion();

    return productVersion.getMajor().equals( agentVersion.getMajor() ) &&
        productVersion.getMinor().equals( agentVersion.getMinor() );
  }
}
