/*
 * Part of the stand-in host: a trigger listener that vetoes the firings of one trigger.
 */
package com.selnotec.host;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.quartz.Scheduler;
import org.quartz.TriggerListener;

/**
 * Vetoes every firing of the triggers named "veto". The listener is a proxy and is registered by
 * reflection, because the listener and trigger types of Quartz 1.8 and 2.x differ.
 */
final class VetoTriggerListener
{
  private static final String VETOED_TRIGGER_NAME = "veto";

  private VetoTriggerListener()
  {
  }

  /**
   * Adds the listener to the scheduler, for every trigger.
   */
  static void register( Scheduler scheduler )
    throws ReflectiveOperationException
  {
    Object listener = Proxy.newProxyInstance( TriggerListener.class.getClassLoader(), new Class<?>[] { TriggerListener.class },
                                              ( proxy, method, args ) ->
                                              {
                                                switch ( method.getName() )
                                                {
                                                  case "getName":
                                                  case "toString":
                                                    return "veto";
                                                  case "vetoJobExecution":
                                                    return VETOED_TRIGGER_NAME.equals( args[ 0 ].getClass().getMethod( "getName" ).invoke( args[ 0 ] ) );
                                                  case "hashCode":
                                                    return System.identityHashCode( proxy );
                                                  case "equals":
                                                    return proxy == args[ 0 ];
                                                  default:
                                                    return null;
                                                }
                                              } );
    if ( "1".equals( org.quartz.core.QuartzScheduler.getVersionMajor() ) )
    {
      Scheduler.class.getMethod( "addGlobalTriggerListener", TriggerListener.class ).invoke( scheduler, listener );
    }
    else
    {
      Object listenerManager = Scheduler.class.getMethod( "getListenerManager" ).invoke( scheduler );
      // An empty matcher list means every trigger.
      Method add = listenerManager.getClass().getMethod( "addTriggerListener", TriggerListener.class, List.class );
      add.invoke( listenerManager, listener, Collections.emptyList() );
    }
  }
}
