package com.selnotec.common.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the application context for code that Spring does not create, such as Quartz jobs and
 * listeners. Declared as a bean, it is set when the context creates it.
 */
public class SpringContext
  implements ApplicationContextAware
{
  private static volatile ApplicationContext current;

  /**
   * Returns the current application context.
   *
   * @throws IllegalStateException if no context has been set.
   */
  public static ApplicationContext getCurrent()
  {
    ApplicationContext context = current;
    if ( context == null )
      throw new IllegalStateException( "Spring application context not set." );
    return context;
  }

  @Override
  public void setApplicationContext( ApplicationContext applicationContext )
    throws BeansException
  {
    current = applicationContext;
  }
}
