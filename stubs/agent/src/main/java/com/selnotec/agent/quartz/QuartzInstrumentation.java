/*
 * Stand-in for the maker's agent (not available): what the agent's instrumentation of Quartz does
 * when a scheduler factory is configured and when a scheduler is created.
 */
package com.selnotec.agent.quartz;

import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.domain.convert.VersionConverter;
import com.selnotec.agent.api.domain.model.common.Version;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Properties;
import java.util.Set;

import javax.management.DynamicMBean;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.quartz.Scheduler;
import org.quartz.core.QuartzScheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Calls the agent-side classes of the Quartz line that is loaded (1.8, 2.0, 2.1 or 2.2 and later):
 * {@code StdSchedulerFactoryExtensions} on the factory's properties, then, once per scheduler,
 * {@code QuartzApiUtils.registerInternalListeners} and the {@code $} operations of
 * {@code QuartzSchedulerMBeanImplExtensions} on the scheduler's MBean.
 * <p>
 * The agent-side classes are compiled per Quartz line against the agent, so they are reached by
 * name. Only Quartz members that are alike in every line are used directly.
 */
public final class QuartzInstrumentation
{
  private static final String AGENT_SIDE_PACKAGE = "com.selnotec.api.agent.scheduler.quartz.";

  private static final Set<QuartzScheduler> INSTRUMENTED = Collections.newSetFromMap( new IdentityHashMap<>() );

  private QuartzInstrumentation()
  {
  }

  /**
   * @return the properties that the factory is to be initialized with.
   */
  public static Properties checkAndModifyConfigProperties( StdSchedulerFactory factory, Properties props )
  {
    String line = line( QuartzScheduler.getVersionMajor() + "." + QuartzScheduler.getVersionMinor() );
    try
    {
      Object extensions = agentSideClass( line, "StdSchedulerFactoryExtensions" ).getConstructor( StdSchedulerFactory.class ).newInstance( factory );
      return ( Properties ) extensions.getClass().getMethod( "checkAndModifyConfigProperties", Properties.class ).invoke( extensions, props );
    }
    catch ( ReflectiveOperationException e )
    {
      throw new AgentException( "Cannot apply the scheduler factory extensions of Quartz line " + line, e );
    }
  }

  /**
   * Registers the internal listeners on the scheduler and adds the {@code $} operations to its MBean,
   * if the scheduler exports one; does nothing for a scheduler done before.
   */
  public static synchronized void instrument( Scheduler scheduler )
  {
    QuartzScheduler quartzScheduler = ( QuartzScheduler ) readField( scheduler, "sched" );
    if ( !INSTRUMENTED.add( quartzScheduler ) )
    {
      return;
    }
    String line = line( quartzScheduler.getVersion() );
    try
    {
      Class<?> apiUtils = agentSideClass( line, "QuartzApiUtils" );
      apiUtils.getMethod( "registerInternalListeners", QuartzScheduler.class ).invoke( null, quartzScheduler );

      Object schedulerMBean = readField( quartzScheduler, "jmxBean" );
      if ( schedulerMBean != null )
      {
        ObjectName name = ( ObjectName ) apiUtils.getMethod( "getSchedulerObjectName", QuartzScheduler.class ).invoke( null, quartzScheduler );
        Object extensions = agentSideClass( line, "jmx.QuartzSchedulerMBeanImplExtensions" ).getConstructor( QuartzScheduler.class )
                                                                                            .newInstance( quartzScheduler );
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        mbeanServer.unregisterMBean( name );
        mbeanServer.registerMBean( new InstrumentedQuartzSchedulerMBean( ( DynamicMBean ) schedulerMBean, extensions ), name );
      }
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot instrument Quartz scheduler " + quartzScheduler.getSchedulerName() + " of line " + line, e );
    }
  }

  /**
   * @return the package of the agent-side classes for a Quartz version, e.g. {@code v2_1_x} for 2.1.7.
   */
  static String line( String quartzVersion )
  {
    Version version = VersionConverter.INSTANCE.fromString( quartzVersion );
    if ( version.getMajor() == 1 )
    {
      return "v1_8_x";
    }
    if ( version.getMajor() == 2 && version.getMinor() <= 1 )
    {
      return "v2_" + version.getMinor() + "_x";
    }
    return "v2_2_x";
  }

  private static Class<?> agentSideClass( String line, String name )
    throws ClassNotFoundException
  {
    return Class.forName( AGENT_SIDE_PACKAGE + line + "." + name, true, QuartzInstrumentation.class.getClassLoader() );
  }

  private static Object readField( Object target, String name )
  {
    try
    {
      Field field = target.getClass().getDeclaredField( name );
      field.setAccessible( true );
      return field.get( target );
    }
    catch ( ReflectiveOperationException e )
    {
      throw new AgentException( "Cannot read field " + name + " of " + target, e );
    }
  }
}
