package com.selnotec.core;

import com.selnotec.domain.model.agent.AgentInfo;
import com.selnotec.domain.model.agent.RegisteredSchedulerInfo;
import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.List;
import java.util.Locale;

/**
 * Product specific interface of the agent service.
 */
public interface IAgentService
    extends IService
{
  /**
   * Returns SelnoTec Agent edition for the specified remote JMX service.
   *
   * @param remoteJmxService The remote JMX service.
   * @return SelnoTec Agent edition.
   */
  public String getAgentEdition( RemoteJmxService remoteJmxService );

  /**
   * Returns the information about SelnoTec Agent for the specified remote JMX service.
   *
   * @param remoteJmxService The remote JMX service.
   * @return SelnoTec Agent information.
   */
  public AgentInfo getAgentInfo( RemoteJmxService remoteJmxService );

  /**
   * Returns the SelnoTec Agent version for the specified remote JMX service.
   *
   * @param remoteJmxService The remote JMX service.
   * @return SelnoTec Agent version.
   */
  public Version getAgentVersion( RemoteJmxService remoteJmxService );

  /**
   * Returns available time zones for the specified remote JMX service.
   *
   * @param remoteJmxService The remote JMX service.
   * @param locale           The locale.
   * @return The available time zones.
   */
  public List<TimeZone> getAvailableTimeZones( RemoteJmxService remoteJmxService, Locale locale );

  /**
   * Returns information about a scheduler registered with the SelnoTec Agent.
   *
   * @param remoteJmxService The remote JMX service.
   * @param schedulerType    The type of the scheduler.
   * @param schedObjectName  JMX object name of a registered scheduler.
   * @return The registered scheduler info.
   */
  public RegisteredSchedulerInfo getRegisteredSchedulerInfo( RemoteJmxService remoteJmxService,
                                                             SchedulerType schedulerType,
                                                             String schedObjectName );

  /**
   * Checks whether the SelnoTec Agent is registered on the MBeanServer accessed via the specified remote
   * JMX service.
   *
   * @param remoteJmxService The remote JMX service.
   * @return <tt>true</tt> if the SelnoTec Agent is registered on the MBeanServer, <tt>false</tt> otherwise.
   */
  public boolean isAgentDetected( RemoteJmxService remoteJmxService );

  /**
   * Checks to ensure that the SelnoTec Agent is registered on the MBeanServer accessed via the specified remote
   * JMX service and that the agent version/edition is compatible with the current version/edition.
   *
   * @param remoteJmxService The remote JMX service.
   * @return <tt>true</tt> if the SelnoTec Agent has been detected and the agent version/edition is compatible,
   *         <tt>false</tt> otherwise.
   */
  public boolean isAgentReady( RemoteJmxService remoteJmxService );

  /**
   * Checks to ensure that the SelnoTec Agent edition is compatible with the SelnoTec Web edition.
   *
   * @param agentEdition The SelnoTec Agent edition to check.
   * @return <tt>true</tt> if the specified SelnoTec Agent edition code is compatible with the current
   *         SelnoTec Web edition code, <tt>false</tt> otherwise.
   */
  public boolean isCompatibleAgentEdition( String agentEdition );

  /**
   * Checks to ensure that the SelnoTec Agent version is compatible with the SelnoTec Web version.
   *
   * @param agentVersion The SelnoTec Agent version to check.
   * @return <tt>true</tt> if the specified SelnoTec Agent version is compatible with the current
   *         SelnoTec Web version, <tt>false</tt> otherwise.
   */
  public boolean isCompatibleAgentVersion( Version agentVersion );
}
