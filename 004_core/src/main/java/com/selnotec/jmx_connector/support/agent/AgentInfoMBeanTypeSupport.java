package com.selnotec.jmx_connector.support.agent;

import com.selnotec.domain.model.agent.AgentConfiguration;
import com.selnotec.domain.model.agent.AgentConfigurationProperty;
import com.selnotec.domain.model.agent.AgentInfo;
import com.selnotec.jmx_connector.support.common.VersionMBeanTypeSupport;

import javax.management.openmbean.CompositeData;

/**
 * The composite form of the agent info that the agent MBean answers: items version (a version
 * composite), edition (String), and the configuration as propertyNames and propertyValues (String
 * arrays of one length).
 */
public final class AgentInfoMBeanTypeSupport
{
  private AgentInfoMBeanTypeSupport()
  {
  }

  public static AgentInfo fromCompositeData( CompositeData compositeData )
  {
    String[] names = (String[]) compositeData.get( "propertyNames" );
    String[] values = (String[]) compositeData.get( "propertyValues" );
    AgentConfiguration configuration = new AgentConfiguration();
    for ( int i = 0; i < names.length; i++ )
    {
      configuration.getProperty().add( new AgentConfigurationProperty().withName( names[ i ] ).withValue( values[ i ] ) );
    }
    return new AgentInfo().withVersion( VersionMBeanTypeSupport.fromCompositeData( (CompositeData) compositeData.get( "version" ) ) )
                          .withEdition( (String) compositeData.get( "edition" ) )
                          .withConfiguration( configuration );
  }
}
