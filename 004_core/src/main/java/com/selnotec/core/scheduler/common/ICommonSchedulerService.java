package com.selnotec.core.scheduler.common;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.Scheduler;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.server.Server;

import java.util.List;

/**
 * Common service handling various scheduler-related tasks, such as retrieval of schedulers,
 * starting, pausing or stopping schedulers, etc.
 */
public interface ICommonSchedulerService
  extends IService
{
  /**
   * Returns <code>true</code> if JMX can connect to the specified server.
   *
   * @param server          specifies server to check JMX connection for.
   * @param jmxConnectTimeout JMX connect timeout in milliseconds.
   * @return <code>true</code> if given server can be accessed via JMX.
   */
  boolean canConnect( Server server, long jmxConnectTimeout );

  /**
   * Checks if a scheduler with given connection exists.
   *
   * @param connection specifies a connection to a scheduler.
   * @return <code>true</code> if the scheduler exists and is currently available, <code>false</code> otherwise.
   */
  boolean schedulerExists( SchedulerConnection connection );

  /**
   * Returns a {@link List} of schedulers on the given server.
   *
   * @param schedulerType specifies the scheduler type to return.
   * @param server        server to return schedulers for.
   * @return a {@link List} of schedulers on the given server.
   */
  List<? extends Scheduler> getSchedulers( SchedulerType schedulerType, Server server );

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
}
