package com.selnotec.jmx_connector.support.agent;

import com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.domain.model.agent.RegisteredSchedulerInfo;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;

/**
 * The composite form of the info of a scheduler registered with the agent (items schedulerName,
 * schedulerInstanceId, schedulerVersion (String), registeredSince (Date)); null when the scheduler
 * is not registered.
 */
public final class RegisteredSchedulerInfoMBeanTypeSupport
{
  private RegisteredSchedulerInfoMBeanTypeSupport()
  {
  }

  /**
   * @return the info, or null for null (a scheduler not registered with the agent).
   */
  public static RegisteredSchedulerInfo fromCompositeData( CompositeData compositeData )
  {
    if ( compositeData == null )
    {
      return null;
    }
    return new RegisteredSchedulerInfo().withSchedulerName( (String) compositeData.get( "schedulerName" ) )
                                        .withSchedulerInstanceId( (String) compositeData.get( "schedulerInstanceId" ) )
                                        .withSchedulerVersion( VersionConverter.INSTANCE.fromString( (String) compositeData.get( "schedulerVersion" ) ) )
                                        .withRegisteredSince( OpenDataUtils.calendar( (Date) compositeData.get( "registeredSince" ), TimeZone.getDefault() ) );
  }
}
