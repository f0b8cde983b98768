package com.selnotec.jmx_connector.scheduler.quartz;

/**
 * A connector to one monitored Quartz scheduler that holds its own JMX connection until
 * {@link #release()}; it also starts, stops and pauses the scheduler.
 */
public interface IQuartzSchedulerConnector
  extends IQuartzSchedulerJmxConnector
{
  // scheduler

  void start();

  void stop();

  void pause();
}
