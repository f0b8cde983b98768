/*
 * Stand-in for the maker's agent (not available): the agent adds operations to Quartz's scheduler
 * MBean in place; this wrapper shows Quartz's MBean with those operations added.
 */
package com.selnotec.agent.quartz;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;

/**
 * Quartz's scheduler MBean ({@code org.quartz.core.QuartzSchedulerMBeanImpl}: its class name,
 * attributes, operations and notifications) with one {@code $}-prefixed operation for each public
 * method of the line's {@code QuartzSchedulerMBeanImplExtensions}, with that method's parameter
 * types.
 */
class InstrumentedQuartzSchedulerMBean
  implements DynamicMBean, NotificationEmitter
{
  private static final String PREFIX = "$";

  private final DynamicMBean schedulerMBean;

  private final Object extensions;

  private final MBeanInfo mbeanInfo;

  InstrumentedQuartzSchedulerMBean( DynamicMBean schedulerMBean, Object extensions )
  {
    this.schedulerMBean = schedulerMBean;
    this.extensions = extensions;

    MBeanInfo info = schedulerMBean.getMBeanInfo();
    List<MBeanOperationInfo> operations = new ArrayList<>( Arrays.asList( info.getOperations() ) );
    for ( Method method : extensionMethods() )
    {
      Class<?>[] types = method.getParameterTypes();
      MBeanParameterInfo[] parameters = new MBeanParameterInfo[ types.length ];
      for ( int i = 0; i < types.length; i++ )
      {
        parameters[ i ] = new MBeanParameterInfo( "p" + ( i + 1 ), types[ i ].getName(), null );
      }
      operations.add( new MBeanOperationInfo( PREFIX + method.getName(), "Added by the SelnoTec agent", parameters,
                                              method.getReturnType().getName(), MBeanOperationInfo.UNKNOWN ) );
    }
    mbeanInfo = new MBeanInfo( info.getClassName(), info.getDescription(), info.getAttributes(), info.getConstructors(),
                               operations.toArray( new MBeanOperationInfo[ 0 ] ), info.getNotifications() );
  }

  @Override
  public MBeanInfo getMBeanInfo()
  {
    return mbeanInfo;
  }

  @Override
  public Object invoke( String actionName, Object[] params, String[] signature )
    throws MBeanException, ReflectionException
  {
    if ( !actionName.startsWith( PREFIX ) )
    {
      return schedulerMBean.invoke( actionName, params, signature );
    }
    Method method = findExtensionMethod( actionName.substring( PREFIX.length() ), signature );
    try
    {
      return method.invoke( extensions, params );
    }
    catch ( InvocationTargetException e )
    {
      Throwable cause = e.getCause();
      if ( cause instanceof RuntimeException )
      {
        throw new RuntimeMBeanException( ( RuntimeException ) cause, cause.getMessage() );
      }
      if ( cause instanceof Error )
      {
        throw new RuntimeErrorException( ( Error ) cause, cause.getMessage() );
      }
      throw new MBeanException( ( Exception ) cause, cause.getMessage() );
    }
    catch ( IllegalAccessException | IllegalArgumentException e )
    {
      throw new ReflectionException( new IllegalArgumentException( "Cannot invoke " + actionName, e ) );
    }
  }

  private Method findExtensionMethod( String name, String[] signature )
    throws ReflectionException
  {
    for ( Method method : extensionMethods() )
    {
      if ( method.getName().equals( name ) && Arrays.equals( signature == null ? new String[ 0 ] : signature,
                                                             Arrays.stream( method.getParameterTypes() ).map( Class::getName ).toArray() ) )
      {
        return method;
      }
    }
    throw new ReflectionException( new NoSuchMethodException( PREFIX + name + Arrays.toString( signature ) ) );
  }

  private List<Method> extensionMethods()
  {
    List<Method> methods = new ArrayList<>();
    for ( Method method : extensions.getClass().getDeclaredMethods() )
    {
      if ( Modifier.isPublic( method.getModifiers() ) && !Modifier.isStatic( method.getModifiers() ) )
      {
        methods.add( method );
      }
    }
    return methods;
  }

  @Override
  public Object getAttribute( String attribute )
    throws AttributeNotFoundException, MBeanException, ReflectionException
  {
    return schedulerMBean.getAttribute( attribute );
  }

  @Override
  public void setAttribute( Attribute attribute )
    throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
  {
    schedulerMBean.setAttribute( attribute );
  }

  @Override
  public AttributeList getAttributes( String[] attributes )
  {
    return schedulerMBean.getAttributes( attributes );
  }

  @Override
  public AttributeList setAttributes( AttributeList attributes )
  {
    return schedulerMBean.setAttributes( attributes );
  }

  @Override
  public void addNotificationListener( NotificationListener listener, NotificationFilter filter, Object handback )
  {
    ( ( NotificationEmitter ) schedulerMBean ).addNotificationListener( listener, filter, handback );
  }

  @Override
  public void removeNotificationListener( NotificationListener listener )
    throws ListenerNotFoundException
  {
    ( ( NotificationEmitter ) schedulerMBean ).removeNotificationListener( listener );
  }

  @Override
  public void removeNotificationListener( NotificationListener listener, NotificationFilter filter, Object handback )
    throws ListenerNotFoundException
  {
    ( ( NotificationEmitter ) schedulerMBean ).removeNotificationListener( listener, filter, handback );
  }

  @Override
  public MBeanNotificationInfo[] getNotificationInfo()
  {
    return ( ( NotificationEmitter ) schedulerMBean ).getNotificationInfo();
  }
}
