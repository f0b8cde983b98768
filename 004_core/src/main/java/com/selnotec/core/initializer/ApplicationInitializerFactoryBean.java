/*
 * Builds the single application initializer that Spring hands out, choosing its class in a fixed
 * order: a servlet context init parameter first, then a JVM system property of the same name, and
 * otherwise the built-in work-directory initializer. A configured class must be assignable to the
 * initializer interface and pass a method-signature compatibility check before it is instantiated
 * reflectively. The application context injected by Spring is the only source of the servlet
 * context. Whichever initializer is chosen is initialized with that servlet context, which may be
 * null, before it is returned.
 */
package com.selnotec.core.initializer;

import com.selnotec.api.web.initializer.IApplicationInitializer;
import com.selnotec.common.reflection.ReflectionException;
import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.util.reflect.BinaryCompatibilityChecker;

import java.util.Arrays;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

/**
 * Creates a singleton instance of {@link IApplicationInitializer}.
 */
public class ApplicationInitializerFactoryBean implements FactoryBean<IApplicationInitializer>, ApplicationContextAware {

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( ApplicationInitializerFactoryBean.class );

  /**
   * Application context.
   */
  private ApplicationContext applicationContext;

  /**
   * Spring calls this once and caches the result because isSingleton returns true, so the class
   * lookup, instantiation and initialize call each happen once per container.
   */
  @Override
  public IApplicationInitializer getObject() throws Exception {
    IApplicationInitializer applicationInitializer = null;

    // Stays null when the context is not a web application context; the init-parameter lookup is
    // then skipped and the initializer receives null.
    ServletContext servletContext = null;
    if ( applicationContext instanceof WebApplicationContext ) {
      servletContext = ( ( WebApplicationContext ) applicationContext ).getServletContext();
    }

    // A non-blank init parameter that names a bad class throws here instead of falling back to the
    // system property or the default.
    if ( servletContext != null ) {
      // first, check if custom application initializer is registered via
      // a servlet context init parameter

      String strInitializerClass = servletContext.getInitParameter( "selnotec-web.initializer.class" );
      if ( StringUtils.isNotBlank( strInitializerClass ) ) {
        try {
          Class<?> initializerClass = ReflectionUtils.classForName( strInitializerClass );

          // Checked first so a class of the wrong type fails with a clear message before any
          // deeper inspection; this RuntimeException is not a ReflectionException, so it
          // propagates unwrapped past the catch below.
          if ( !IApplicationInitializer.class.isAssignableFrom( initializerClass ) ) {
            throw new RuntimeException(
                "Application initializer class: " + strInitializerClass + " specified in the " +
                    "selnotec-web.initializer.class" + " servlet context init parameter does not implement: " +
                    IApplicationInitializer.class.getName()
            );
          }

          // A non-empty array of missing signatures means the class does not provide every
          // interface method, so it is rejected and the signatures are listed in the message.
          BinaryCompatibilityChecker checker = new BinaryCompatibilityChecker( initializerClass );
          String[] missingMethodSignatures = checker.checkImplements( IApplicationInitializer.class );
          if ( missingMethodSignatures.length > 0 ) {
            throw new RuntimeException(
                "Application initializer class: " + strInitializerClass + " specified in the " +
                    "selnotec-web.initializer.class" + " servlet context init parameter does not " +
                    "implement: " + IApplicationInitializer.class.getName() + " does not implement the following " +
                    "methods: " + Arrays.deepToString( missingMethodSignatures )
            );
          }

          // Reflection failures from loading or instantiating the class surface as
          // ReflectionException and are wrapped with the parameter name for context.
          applicationInitializer = ( IApplicationInitializer ) ReflectionUtils.newInstance( initializerClass );
        }
        catch ( ReflectionException e ) {
          throw new RuntimeException( "Error creating application initializer instance using class: " +
              strInitializerClass + " specified in the " + "selnotec-web.initializer.class" +
              " servlet context init parameter.", e
          );
        }
      }
    }

    // Reached with a null initializer only when there was no servlet context or the init parameter
    // was blank; the system property goes through the same checks.
    if ( applicationInitializer == null ) {
      // second, check JVM system property
      String strInitializerClass = System.getProperty( "selnotec-web.initializer.class" );
      if ( StringUtils.isNotBlank( strInitializerClass ) ) {
        try {
          Class<?> initializerClass = ReflectionUtils.classForName( strInitializerClass );

          if ( !IApplicationInitializer.class.isAssignableFrom( initializerClass ) ) {
            throw new RuntimeException(
                "Application initializer class: " + strInitializerClass + " specified in the " +
                    "selnotec-web.initializer.class" + " JVM system property does not implement: " +
                    IApplicationInitializer.class.getName()
            );
          }

          BinaryCompatibilityChecker checker = new BinaryCompatibilityChecker( initializerClass );
          String[] missingMethodSignatures = checker.checkImplements( IApplicationInitializer.class );
          if ( missingMethodSignatures.length > 0 ) {
            throw new RuntimeException(
                "Application initializer class: " + strInitializerClass + " specified in the " +
                    "selnotec-web.initializer.class" + " JVM system property does not " +
                    "implement: " + IApplicationInitializer.class.getName() + " does not implement the following " +
                    "methods: " + Arrays.deepToString( missingMethodSignatures )
            );
          }

          applicationInitializer = ( IApplicationInitializer ) ReflectionUtils.newInstance( initializerClass );
        }
        catch ( ReflectionException e ) {
          throw new RuntimeException( "Error creating application initializer instance using class: " +
              strInitializerClass + " specified in the " + "selnotec-web.initializer.class" +
              " JVM system property.", e
          );
        }
      }
    }

    // With neither setting present, the default initializer is used and resolves its work
    // directory during initialize.
    if ( applicationInitializer == null ) {
      // finally, use the default work directory based initializer

      applicationInitializer = new WorkDirApplicationInitializer();
    }

    // Any exception from initialize propagates out of getObject, so bean creation fails instead of
    // exposing an uninitialized initializer.
    applicationInitializer.initialize( servletContext );
    return applicationInitializer;
  }

  /**
   * Returns the {@link IApplicationInitializer} class.
   *
   * @return the {@link IApplicationInitializer} class.
   */
  @Override
  public Class<?> getObjectType() {
    // Lets Spring match the bean by the interface type before getObject has run.
    return IApplicationInitializer.class;
  }

  /**
   * Always returns {@code true} as we only want a single instance of {@link IApplicationInitializer}
   * to be instantiated.
   *
   * @return {@code true} as we only want a single instance of {@link IApplicationInitializer}
   * to be instantiated.
   */
  @Override
  public boolean isSingleton() {
    return true;
  }

  @Override
  public void setApplicationContext( ApplicationContext applicationContext ) throws BeansException {
    // Stored for getObject; Spring sets it before the factory is asked for its object.
    this.applicationContext = applicationContext;
  }

}
