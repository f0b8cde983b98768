/*
 * Runs the injected startup tasks in list order once the root Spring application context has been
 * refreshed. Before and after each task it logs the task's class, identity hash, critical flag and
 * description, and after a successful run the elapsed time as well. A failing critical task is
 * logged as an error and its exception is rethrown, which stops the remaining tasks. A failing
 * non-critical task is logged as a warning, and the loop moves on to the next task.
 */
package com.selnotec.core.system.startup;

import com.selnotec.common.CommonConst;
import com.selnotec.common.debug.StopWatch;
import com.selnotec.common.text.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class StartupTaskManager implements ApplicationListener<ContextRefreshedEvent>
{
  private static final Logger log = LoggerFactory.getLogger( StartupTaskManager.class );

  private List<IStartupTask> tasks;

  public void onApplicationEvent( ContextRefreshedEvent event )
  {
    ApplicationContext appCtx = event.getApplicationContext();

    // only execute tasks from the root application context
    if ( appCtx.getParent() == null )
    {
      if ( tasks.isEmpty() )
      {
        log.info( "Found no SelnoTec Web Application startup tasks." );
      }
      else
      {
        log.info( "Found SelnoTec Web Application startup tasks:{}{}", CommonConst.NL,
                  dumpTaskList( tasks ) );

        for ( IStartupTask task : tasks )
        {
          log.info( "Executing task: {}", dumpTask( task ) );

          try
          {
            StopWatch sw = new StopWatch().start();
            task.execute();
            sw.stop();

            log.info( "Finished executing task: {}. Time taken: {}", dumpTask( task ), sw.getFormattedElapsedTime() );
          }
          catch ( Exception e )
          {
            if ( task.isCritical() )
            {
              log.error( "Critical error executing task: " + dumpTask( task ), e );

              // Rethrown unchanged; execute declares only the unchecked StartupTaskException, so
              // this compiles and propagates out of the event handler.
              throw e;
            }
            else
            {
              log.warn( "Non-critical error executing task: " + dumpTask( task ) + ". Ignoring this error and continuing with following tasks.", e );
            }
          }
        }
      }
    }
  }

  @Required
  public void setTasks( List<IStartupTask> tasks )
  {
    this.tasks = tasks;
  }

  private String dumpTask( IStartupTask task )
  {
    StringBuilder sb = new StringBuilder();
    // Follows Object's default toString form, class name then '@' and the hex identity hash,
    // followed by e.g. [critical=true, description=Starts the internal Quartz scheduler
    // instance.].
    sb.append( task.getClass().getName() ).append( '@' ).append( Integer.toHexString( System.identityHashCode( task ) ) ).append( '[' )
      .append( "critical=" ).append( task.isCritical() )
      .append( ", description=" ).append( StringUtils.condenseSpaces( StringUtils.replaceEOLs( task.getDescription().trim(), "" ) ) )
      .append( ']' );
    return sb.toString();
  }

  private String dumpTaskList( List<IStartupTask> tasks )
  {
    StringBuilder sb = new StringBuilder();
    for ( Iterator<IStartupTask> i = tasks.iterator(); i.hasNext(); )
    {
      IStartupTask task = i.next();

      sb.append( dumpTask( task ) );
      if ( i.hasNext() )
      {
        sb.append( CommonConst.NL );
      }
    }
    return sb.toString();
  }
}
