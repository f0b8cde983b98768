/*
 * Stand-in for the maker's agent (not available): the agent instruments Quartz's
 * StdSchedulerFactory; this subclass does the same for the applications that create their
 * scheduler with it.
 */
package com.selnotec.agent.quartz;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A {@link StdSchedulerFactory} that is configured through the factory extensions and whose
 * schedulers are instrumented by the agent ({@link QuartzInstrumentation}).
 */
public class AgentStdSchedulerFactory
  extends StdSchedulerFactory
{
  public AgentStdSchedulerFactory()
  {
  }

  public AgentStdSchedulerFactory( Properties props )
    throws SchedulerException
  {
    super( props );
  }

  @Override
  public void initialize( Properties props )
    throws SchedulerException
  {
    super.initialize( QuartzInstrumentation.checkAndModifyConfigProperties( this, props ) );
  }

  @Override
  public Scheduler getScheduler()
    throws SchedulerException
  {
    Scheduler scheduler = super.getScheduler();
    QuartzInstrumentation.instrument( scheduler );
    return scheduler;
  }
}
