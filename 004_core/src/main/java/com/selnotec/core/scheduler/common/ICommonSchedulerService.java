package com.selnotec.core.scheduler.common;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.Scheduler;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.List;

/**
 * Common service handling various scheduler-related tasks, such as retrieval of schedulers,
 * starting, pausing or stopping schedulers, etc.
 */
public interface ICommonSchedulerService
  extends IService
{
  /**
   * Returns <code>true</code> if JMX can connect to the specified remote JMX service.
   *
   * @param remoteJmxService  specifies the remote JMX service to check JMX connection for.
   * @param jmxConnectTimeout JMX connect timeout in milliseconds.
   * @return <code>true</code> if given service can be accessed via JMX.
   */
  boolean canConnect( RemoteJmxService remoteJmxService, long jmxConnectTimeout );

  /**
   * Returns a copy of the remote JMX service whose password is hidden, for log and exception messages.
   *
   * @param remoteJmxService a remote JMX service.
   * @return the copy.
   */
  RemoteJmxService blankAuthPassword( RemoteJmxService remoteJmxService );

  /**
   * Checks if a scheduler with given connection exists.
   *
   * @param connection specifies a connection to a scheduler.
   * @return <code>true</code> if the scheduler exists and is currently available, <code>false</code> otherwise.
   */
  boolean schedulerExists( SchedulerConnection connection );

  /**
   * Returns a {@link List} of schedulers on the given remote JMX service.
   *
   * @param schedulerType    specifies the scheduler type to return.
   * @param remoteJmxService remote JMX service to return schedulers for.
   * @return a {@link List} of schedulers on the given remote JMX service.
   */
  List<? extends Scheduler> getSchedulers( SchedulerType schedulerType, RemoteJmxService remoteJmxService );

  /**
   * Returns a scheduler object.
   *
   * @param connection specifies a connection to a scheduler.
   * @return a scheduler object.
   */
  <T extends Scheduler> T getScheduler( SchedulerConnection connection );

  /**
   * Starts the given scheduler.
   *
   * @param connection specifies a connection to a scheduler.
   */
  void startScheduler( SchedulerConnection connection );

  /**
   * Pauses the given scheduler.
   *
   * @param connection specifies a connection to a scheduler.
   */
  void pauseScheduler( SchedulerConnection connection );

  /**
   * Stops the given scheduler.
   *
   * @param connection specifies a connection to a scheduler.
   */
  void stopScheduler( SchedulerConnection connection );

  /**
   * Returns the scheduler host of the remote JMX service: its host, else the host of its service URL.
   *
   * @param remoteJmxService a remote JMX service.
   * @return the host.
   */
  String getSchedulerHost( RemoteJmxService remoteJmxService );

  /**
   * Returns the scheduler port of the remote JMX service: its port, else the port of its service URL.
   *
   * @param remoteJmxService a remote JMX service.
   * @return the port.
   */
  Integer getSchedulerPort( RemoteJmxService remoteJmxService );

  /**
   * Returns the JMX service URL of the remote JMX service: its service URL, else the URL made of its
   * protocol, host and port.
   *
   * @param remoteJmxService a remote JMX service.
   * @return the JMX service URL.
   */
  String getSchedulerJmxServiceUrl( RemoteJmxService remoteJmxService );

  /**
   * Returns the JMX service URL of the remote JMX service, for log messages.
   *
   * @param remoteJmxService a remote JMX service.
   * @return the JMX service URL.
   */
  String getJmxServiceUrl( RemoteJmxService remoteJmxService );
}
