package com.selnotec.jmx_connector.support.agent;

import com.selnotec.domain.model.agent.RegisteredSchedulerInfo;

import javax.management.openmbean.CompositeData;

/**
 * The composite form of the info of a scheduler registered with the agent (items schedulerType,
 * schedulerObjectName); null when the scheduler is not registered.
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
    return compositeData == null ? null : new RegisteredSchedulerInfo();
  }
}
