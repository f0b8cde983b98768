package com.selnotec.jmx_connector.support.common;

import com.selnotec.domain.model.common.Version;

import javax.management.openmbean.CompositeData;

/**
 * The composite form of a version that the agent MBean answers: items major, minor, maintenance
 * (Integer) and qualifier (String).
 */
public final class VersionMBeanTypeSupport
{
  private VersionMBeanTypeSupport()
  {
  }

  /**
   * @return the version, or null for null.
   */
  public static Version fromCompositeData( CompositeData compositeData )
  {
    if ( compositeData == null )
    {
      return null;
    }
    return new Version().withMajor( (Integer) compositeData.get( "major" ) )
                        .withMinor( (Integer) compositeData.get( "minor" ) )
                        .withMaintenance( (Integer) compositeData.get( "maintenance" ) )
                        .withQualifier( (String) compositeData.get( "qualifier" ) );
  }
}
