/*
 * Replaces Logback's running configuration while the Spring context starts. In the bean factory
 * post-processing phase the logger context is reset, filled with the initializer's properties and
 * then configured from the initializer's configuration stream. The stream is closed whether or not
 * this succeeds. The initializer must be injected before that phase, and a bad configuration stops
 * startup with ApplicationInitializerException.
 */
package com.selnotec.core.initializer;

import com.selnotec.api.web.initializer.IApplicationInitializer;
import com.selnotec.common.io.IOUtils;

import java.io.InputStream;
import java.util.Map;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.PriorityOrdered;

/**
 * Configures Logback from the {@link IApplicationInitializer#getLoggingConfig() logging configuration}
 * and the {@link IApplicationInitializer#getLoggingContextProperties() context properties} of the
 * application initializer. Runs before the other bean factory post-processors, so that what they
 * log goes through that configuration.
 */
public class LogbackConfigurer
  implements BeanFactoryPostProcessor, PriorityOrdered
{
  private IApplicationInitializer applicationInitializer;

  @Required
  public void setApplicationInitializer( IApplicationInitializer applicationInitializer )
  {
    this.applicationInitializer = applicationInitializer;
  }

  @Override
  public void postProcessBeanFactory( ConfigurableListableBeanFactory beanFactory )
  {
    // The cast holds only when Logback is the SLF4J binding; with any other binding it throws
    // ClassCastException.
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    InputStream config = applicationInitializer.getLoggingConfig();
    try
    {
      // Reset drops the current appenders and properties. The properties are put in before
      // doConfigure so that references to them in the configuration resolve.
      loggerContext.reset();
      for ( Map.Entry<String, String> property : applicationInitializer.getLoggingContextProperties().entrySet() )
        loggerContext.putProperty( property.getKey(), property.getValue() );

      JoranConfigurator configurator = new JoranConfigurator();
      configurator.setContext( loggerContext );
      configurator.doConfigure( config );
    }
    catch ( JoranException e )
    {
      throw new ApplicationInitializerException( "Error configuring Logback.", e );
    }
    finally
    {
      // Closed in finally so that the stream is released even when Joran fails.
      IOUtils.close( config );
    }
  }

  @Override
  public int getOrder()
  {
    // HIGHEST_PRECEDENCE puts this before the other ordered post-processors, so their logging
    // already uses the new configuration.
    return HIGHEST_PRECEDENCE;
  }
}
