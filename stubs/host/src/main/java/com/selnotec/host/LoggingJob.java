/*
 * Part of the stand-in host: a job that writes a log line.
 */
package com.selnotec.host;

import java.lang.reflect.Method;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs one line and sets a result and user data ({@code USER_DATA}). The context is reached by
 * reflection, because it is a class in Quartz 1.8 and an interface in 2.x.
 */
public class LoggingJob
  implements Job
{
  private static final Logger log = LoggerFactory.getLogger( LoggingJob.class );

  @Override
  public void execute( JobExecutionContext context )
  {
    log.info( "LoggingJob ran" );
    try
    {
      ( ( Object ) context ).getClass().getMethod( "setResult", Object.class ).invoke( context, "done" );
      Method put = ( ( Object ) context ).getClass().getMethod( "put", Object.class, Object.class );
      put.invoke( context, "USER_DATA", "user data" );
    }
    catch ( ReflectiveOperationException e )
    {
      throw new IllegalStateException( e );
    }
  }
}
