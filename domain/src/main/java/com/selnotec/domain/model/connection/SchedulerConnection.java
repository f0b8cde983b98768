/*
 * Adds to the common connection fields what is needed to reach one scheduler: its type, the
 * scheduler object name as a string, and the remote JMX service to connect through. Each is held
 * exactly as given through a plain setter.
 */
package com.selnotec.domain.model.connection;

import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;

/**
 * A connection to one scheduler through its remote JMX service.
 */
public class SchedulerConnection
  extends Connection
{
  private static final long serialVersionUID = 1L;

  private SchedulerType schedulerType;
  private String schedulerObjectName;
  private RemoteJmxService remoteJmxService;

  public SchedulerType getSchedulerType()
  {
    return schedulerType;
  }

  public void setSchedulerType( SchedulerType value )
  {
    this.schedulerType = value;
  }

  public String getSchedulerObjectName()
  {
    return schedulerObjectName;
  }

  public void setSchedulerObjectName( String value )
  {
    this.schedulerObjectName = value;
  }

  public RemoteJmxService getRemoteJmxService()
  {
    return remoteJmxService;
  }

  public void setRemoteJmxService( RemoteJmxService value )
  {
    this.remoteJmxService = value;
  }
}
