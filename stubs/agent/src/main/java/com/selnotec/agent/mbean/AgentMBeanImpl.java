/*
 * Stand-in for the maker's agent (not available): the agent MBean, answered from the agent and the
 * Quartz schedulers of this JVM.
 */
package com.selnotec.agent.mbean;

import com.selnotec.agent.Agent;
import com.selnotec.agent.api.mbean.AgentMBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import org.quartz.CronExpression;
import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.impl.SchedulerRepository;

/**
 * The agent MBean. The agent's version is {@link #VERSION}; its edition is the setting
 * {@code edition} (system property {@code selnotec.agent.edition}), ENTERPRISE by default. A
 * scheduler is registered with the agent when it lives in this JVM.
 */
public class AgentMBeanImpl
  implements AgentMBean
{
  public static final String VERSION = "3.5.0";

  private static final String QUARTZ = "QUARTZ";

  private static final String QUARTZ_CRON = "QUARTZ_CRON";

  private static final NestedOpenTypes TYPES = new NestedOpenTypes();

  private String[] jobClassNames;

  @Override
  public String getAgentEdition()
  {
    return Agent.getInstance().getConfiguration().getProperties().getProperty( "edition", "ENTERPRISE" );
  }

  @Override
  public CompositeData getAgentInfo()
  {
    Properties properties = Agent.getInstance().getConfiguration().getProperties();
    List<String> names = new ArrayList<>( properties.stringPropertyNames() );
    String[] values = new String[ names.size() ];
    for ( int i = 0; i < values.length; i++ )
    {
      values[ i ] = properties.getProperty( names.get( i ) );
    }
    return composite( "AgentInfo", new String[] { "version", "edition", "propertyNames", "propertyValues" },
                      new OpenType<?>[] { TYPES.version, SimpleType.STRING, TYPES.strings, TYPES.strings },
                      new Object[] { getAgentVersion(), getAgentEdition(), names.toArray( new String[ 0 ] ), values } );
  }

  @Override
  public CompositeData getAgentVersion()
  {
    String[] parts = VERSION.split( "\\." );
    return composite( "Version", new String[] { "major", "minor", "maintenance", "qualifier" },
                      new OpenType<?>[] { SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.STRING },
                      new Object[] { Integer.valueOf( parts[ 0 ] ), Integer.valueOf( parts[ 1 ] ), Integer.valueOf( parts[ 2 ] ), null } );
  }

  @Override
  public CompositeData[] getAvailableTimeZones( Locale locale )
  {
    String[] ids = TimeZone.getAvailableIDs();
    Arrays.sort( ids );
    long now = System.currentTimeMillis();
    CompositeData[] timeZones = new CompositeData[ ids.length ];
    for ( int i = 0; i < ids.length; i++ )
    {
      TimeZone timeZone = TimeZone.getTimeZone( ids[ i ] );
      boolean daylight = timeZone.inDaylightTime( new java.util.Date( now ) );
      timeZones[ i ] = composite( "TimeZone", new String[] { "id", "isoAbbr", "displayName", "offset" },
                                  new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER },
                                  new Object[] { timeZone.getID(), timeZone.getDisplayName( daylight, TimeZone.SHORT, locale ),
                                                 timeZone.getDisplayName( daylight, TimeZone.LONG, locale ), timeZone.getOffset( now ) } );
    }
    return timeZones;
  }

  @Override
  public CompositeData getRegisteredSchedulerInfo( String schedulerType, ObjectName schedulerObjectName )
  {
    Scheduler scheduler = QUARTZ.equals( schedulerType ) ? findScheduler( schedulerObjectName ) : null;
    if ( scheduler == null )
    {
      return null;
    }
    try
    {
      SchedulerMetaData metaData = scheduler.getMetaData();
      return composite( "RegisteredSchedulerInfo", new String[] { "schedulerName", "schedulerInstanceId", "schedulerVersion", "registeredSince" },
                        new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.DATE },
                        new Object[] { metaData.getSchedulerName(), metaData.getSchedulerInstanceId(), metaData.getVersion(),
                                       metaData.getRunningSince() } );
    }
    catch ( SchedulerException e )
    {
      throw new IllegalStateException( e );
    }
  }

  @Override
  public synchronized String[] getAvailableJobClassNames( ObjectName schedulerObjectName )
  {
    scheduler( schedulerObjectName );
    if ( jobClassNames == null )
    {
      jobClassNames = scanJobClassNames();
    }
    return jobClassNames.clone();
  }

  @Override
  public Map<String, String> getJobListeners( ObjectName schedulerObjectName )
  {
    return namedListeners( scheduler( schedulerObjectName ), "getJobListeners", "getGlobalJobListeners", "getJobListenerNames", "getJobListener" );
  }

  @Override
  public Map<String, String> getTriggerListeners( ObjectName schedulerObjectName )
  {
    return namedListeners( scheduler( schedulerObjectName ), "getTriggerListeners", "getGlobalTriggerListeners", "getTriggerListenerNames",
                           "getTriggerListener" );
  }

  @Override
  public String[] getSchedulerListeners( ObjectName schedulerObjectName )
  {
    Scheduler scheduler = scheduler( schedulerObjectName );
    // 2.x: the listener manager; 1.8: the scheduler itself
    Object owner = hasMethod( scheduler, "getListenerManager" ) ? call( scheduler, "getListenerManager" ) : scheduler;
    List<String> classNames = new ArrayList<>();
    for ( Object listener : ( Collection<?> ) call( owner, "getSchedulerListeners" ) )
    {
      classNames.add( listener.getClass().getName() );
    }
    return classNames.toArray( new String[ 0 ] );
  }

  @Override
  public CompositeData getExecutingJobThreadInfo( ObjectName schedulerObjectName, String fireInstanceId )
  {
    Scheduler scheduler = scheduler( schedulerObjectName );
    for ( Thread thread : Thread.getAllStackTraces().keySet() )
    {
      Object runnable = field( thread, "runnable" );
      Object context = runnable == null ? null : field( runnable, "jec" );
      if ( context == null || call( context, "getScheduler" ) != scheduler )
      {
        continue;
      }
      // 2.x: the context's fire instance id; 1.8: the trigger's
      Object id = hasMethod( context, "getFireInstanceId" ) ? call( context, "getFireInstanceId" )
                                                            : call( call( context, "getTrigger" ), "getFireInstanceId" );
      if ( fireInstanceId.equals( id ) )
      {
        return composite( "ThreadInfo", new String[] { "threadId", "threadName", "threadGroupName", "threadPriority", "threadState" },
                          new OpenType<?>[] { SimpleType.LONG, SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING },
                          new Object[] { thread.getId(), thread.getName(), thread.getThreadGroup() == null ? null : thread.getThreadGroup().getName(),
                                         thread.getPriority(), thread.getState().name() } );
      }
    }
    return null;
  }

  @Override
  public CompositeData validateExpression( String schedulerType, ObjectName schedulerObjectName, String expressionType, String expression )
  {
    scheduler( schedulerObjectName );
    String error = null;
    if ( !QUARTZ_CRON.equals( expressionType ) )
    {
      error = "Unknown expression type: " + expressionType;
    }
    else if ( expression == null || expression.trim().isEmpty() )
    {
      error = "The expression is blank.";
    }
    else
    {
      try
      {
        // the Quartz that the scheduler was found in (SchedulerRepository): the scheduler's own
        new CronExpression( expression );
      }
      catch ( ParseException e )
      {
        error = e.getMessage();
      }
    }
    return composite( "ExpressionValidationOperationResult", new String[] { "result", "resultDetail" },
                      new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING }, new Object[] { error == null ? "SUCCESS" : "ERROR", error } );
  }

  /**
   * @return the scheduler of this JVM whose MBean has the object name (name and instance keys), or null.
   */
  static Scheduler findScheduler( ObjectName schedulerObjectName )
  {
    String name = unquote( schedulerObjectName.getKeyProperty( "name" ) );
    String instance = unquote( schedulerObjectName.getKeyProperty( "instance" ) );
    try
    {
      for ( Object candidate : SchedulerRepository.getInstance().lookupAll() )
      {
        Scheduler scheduler = ( Scheduler ) candidate;
        if ( scheduler.getSchedulerName().replaceAll( ":|=|\n", "." ).equals( name ) && scheduler.getSchedulerInstanceId().equals( instance ) )
        {
          return scheduler;
        }
      }
      return null;
    }
    catch ( SchedulerException e )
    {
      throw new IllegalStateException( e );
    }
  }

  private static Scheduler scheduler( ObjectName schedulerObjectName )
  {
    Scheduler scheduler = findScheduler( schedulerObjectName );
    if ( scheduler == null )
    {
      throw new IllegalArgumentException( "No scheduler registered with the agent: " + schedulerObjectName );
    }
    return scheduler;
  }

  private static String unquote( String value )
  {
    return value != null && value.startsWith( "\"" ) ? ObjectName.unquote( value ) : value;
  }

  private static Map<String, String> namedListeners( Scheduler scheduler, String listenersMethod, String globalListenersMethod,
                                                     String namesMethod, String byNameMethod )
  {
    List<Object> listeners = new ArrayList<>();
    if ( hasMethod( scheduler, "getListenerManager" ) )
    {
      listeners.addAll( ( Collection<?> ) call( call( scheduler, "getListenerManager" ), listenersMethod ) );
    }
    else
    {
      listeners.addAll( ( Collection<?> ) call( scheduler, globalListenersMethod ) );
      for ( Object listenerName : ( Collection<?> ) call( scheduler, namesMethod ) )
      {
        listeners.add( call( scheduler, byNameMethod, listenerName ) );
      }
    }
    Map<String, String> result = new LinkedHashMap<>();
    for ( Object listener : listeners )
    {
      result.put( ( String ) call( listener, "getName" ), listener.getClass().getName() );
    }
    return result;
  }

  private static String[] scanJobClassNames()
  {
    TreeSet<String> names = new TreeSet<>();
    ClassLoader loader = AgentMBeanImpl.class.getClassLoader();
    for ( String entry : System.getProperty( "java.class.path" ).split( File.pathSeparator ) )
    {
      File file = new File( entry );
      List<String> classNames = new ArrayList<>();
      if ( file.isDirectory() )
      {
        collect( file, "", classNames );
      }
      else if ( file.isFile() && entry.endsWith( ".jar" ) )
      {
        try ( JarFile jar = new JarFile( file ) )
        {
          for ( Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); )
          {
            String name = entries.nextElement().getName();
            if ( name.endsWith( ".class" ) && !name.startsWith( "META-INF" ) )
            {
              classNames.add( name.substring( 0, name.length() - 6 ).replace( '/', '.' ) );
            }
          }
        }
        catch ( IOException e )
        {
          continue;
        }
      }
      for ( String className : classNames )
      {
        if ( className.indexOf( '$' ) >= 0 || className.endsWith( "-info" ) )
        {
          continue;
        }
        try
        {
          Class<?> type = Class.forName( className, false, loader );
          if ( Job.class.isAssignableFrom( type ) && Modifier.isPublic( type.getModifiers() ) && !type.isInterface()
               && !Modifier.isAbstract( type.getModifiers() ) )
          {
            names.add( className );
          }
        }
        catch ( Throwable e )
        {
          // not loadable here: not a job that can be scheduled
        }
      }
    }
    return names.toArray( new String[ 0 ] );
  }

  private static void collect( File dir, String prefix, List<String> classNames )
  {
    File[] files = dir.listFiles();
    if ( files == null )
    {
      return;
    }
    for ( File file : files )
    {
      if ( file.isDirectory() )
      {
        collect( file, prefix + file.getName() + ".", classNames );
      }
      else if ( file.getName().endsWith( ".class" ) )
      {
        classNames.add( prefix + file.getName().substring( 0, file.getName().length() - 6 ) );
      }
    }
  }

  private static boolean hasMethod( Object target, String name )
  {
    for ( Method method : target.getClass().getMethods() )
    {
      if ( method.getName().equals( name ) )
      {
        return true;
      }
    }
    return false;
  }

  private static Object call( Object target, String name, Object... args )
  {
    try
    {
      for ( Method method : target.getClass().getMethods() )
      {
        if ( method.getName().equals( name ) && method.getParameterCount() == args.length )
        {
          method.setAccessible( true );
          return method.invoke( target, args );
        }
      }
      throw new NoSuchMethodException( name );
    }
    catch ( ReflectiveOperationException e )
    {
      throw new IllegalStateException( "Cannot call " + name + " on " + target.getClass().getName(), e );
    }
  }

  private static Object field( Object target, String name )
  {
    for ( Class<?> type = target.getClass(); type != null; type = type.getSuperclass() )
    {
      try
      {
        Field field = type.getDeclaredField( name );
        field.setAccessible( true );
        return field.get( target );
      }
      catch ( NoSuchFieldException e )
      {
        // look in the superclass
      }
      catch ( ReflectiveOperationException | RuntimeException e )
      {
        return null;
      }
    }
    return null;
  }

  private static CompositeData composite( String typeName, String[] names, OpenType<?>[] types, Object[] values )
  {
    try
    {
      return new CompositeDataSupport( new CompositeType( typeName, typeName, names, names, types ), names, values );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalStateException( e );
    }
  }

  /**
   * The open types that the composites nest.
   */
  private static final class NestedOpenTypes
  {
    private final javax.management.openmbean.ArrayType<String[]> strings;

    private final CompositeType version;

    NestedOpenTypes()
    {
      try
      {
        strings = javax.management.openmbean.ArrayType.getArrayType( SimpleType.STRING );
        String[] names = { "major", "minor", "maintenance", "qualifier" };
        version = new CompositeType( "Version", "Version", names, names,
                                     new OpenType<?>[] { SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.STRING } );
      }
      catch ( OpenDataException e )
      {
        throw new IllegalStateException( e );
      }
    }
  }
}
