package com.selnotec.core.initializer;

import com.selnotec.api.web.initializer.IApplicationInitializer;
import com.selnotec.common.io.IOUtils;
import com.selnotec.core.util.CoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default SelnoTec {@link IApplicationInitializer application initializer} used
 * to initialize the SelnoTec Web Application based on the working directory
 * structure.
 */
public class WorkDirApplicationInitializer implements IApplicationInitializer {

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( WorkDirApplicationInitializer.class );

  /**
   * Name of the global configuration file SelnoTec Web Application looks for
   * in the working directory.
   */
  private static final String APPLICATION_CONFIG_FILE_NAME = "selnotec-web.properties";

  /**
   * Name of the license key file SelnoTec Web Application looks for in the working directory.
   */
  private static final String LICENSE_KEY_FILE_NAME = "license.key";

  /**
   * Name of the Logback logging configuration file SelnoTec Web Application looks for in the working directory.
   */
  private static final String LOGGING_CONFIG_FILE_NAME = "logback.xml";

  /**
   * A flag that indicates whether SelnoTec Web Application was started in
   * one step configuration mode.
   */
  private boolean inOneStepMode;

  /**
   * Working directory.
   */
  private WorkDir workDir;

  /**
   * Creates a new instance of {@code WorkDirApplicationInitializer} class.
   */
  public WorkDirApplicationInitializer() {
  }

  /**
   * Returns SelnoTec Web Application customization directory.
   * <p/>
   * The Web Application customization directory is located in the {@code customization}
   * subfolder of the work directory.
   *
   * @return SelnoTec Web Application customization directory.
   */
  @Override
  public File getCustomizationDir() {
    // All getters here require a successful initialize(); before that workDir is null and they
    // throw NullPointerException.
    return workDir.getCustomizationDir();
  }

  /**
   * Returns SelnoTec Web Application license key input stream
   *
   * @return SelnoTec Web Application license key input stream.
   */
  @Override
  public InputStream getLicenseKey() {
    // Looked up directly in the work directory root; a missing file is an error with no fallback.
    File licenseFile = new File( workDir.getRoot(), LICENSE_KEY_FILE_NAME );
    if ( licenseFile.exists() && licenseFile.isFile() ) {
      log.debug( "Using license key file: {}", licenseFile );
      try {
        // The caller owns the returned stream and must close it.
        return new FileInputStream( licenseFile );
      }
      catch ( FileNotFoundException e ) {
        // Can still occur after the existence check, for example when the file is not readable or
        // is removed in between.
        throw new ApplicationInitializerException( "Error opening license key file: " + licenseFile, e );
      }
    }
    else {
      throw new ApplicationInitializerException( "License key file: " + licenseFile.getAbsolutePath() + " does not " +
          "exist."
      );
    }
  }

  /**
   * Returns Logback logging configuration input stream.
   *
   * @return Logback logging configuration input stream.
   */
  @Override
  public InputStream getLoggingConfig() {
    // Looked up directly in the work directory root; the caller owns the returned stream and must
    // close it.
    File configLocationFile = new File( workDir.getRoot(), LOGGING_CONFIG_FILE_NAME );
    if ( configLocationFile.exists() && configLocationFile.isFile() ) {
      // if the Logback configuration file exists
      if ( configLocationFile.canRead() ) {
        try {
          return new FileInputStream( configLocationFile );
        }
        catch ( FileNotFoundException e ) {
          throw new ApplicationInitializerException( "Error opening Logback configuration file: " +
              configLocationFile, e
          );
        }
      }
      else {
        throw new ApplicationInitializerException( "Cannot read Logback configuration file: " + configLocationFile );
      }
    }
    else {
      throw new ApplicationInitializerException( "Logback configuration file: " + configLocationFile + " not found." );
    }
  }

  /**
   * Returns a map of name/value properties to be added to the {@link ch.qos.logback.classic.LoggerContext Logback
   * logger context}.
   * <p/>
   * The following context properties are set:
   * <ul>
   * <li>{@code logback.config.dir} - absolute path to the SelnoTec working directory</li>
   * </ul>
   * The {@code logback.config.dir} context property can be used in the Logback configuration file when for example
   * configuring {@link ch.qos.logback.core.rolling.RollingFileAppender file appenders} in order to specify
   * the output log file names.
   *
   * @return a map of name/value properties to be added to the Logback {@link ch.qos.logback.classic.LoggerContext}.
   */
  @Override
  public Map<String, String> getLoggingContextProperties() {
    Map<String, String> properties = new HashMap<String, String>();
    // Example: a work directory of /opt/qd gives logback.config.dir=/opt/qd, so a Logback
    // configuration can name log files as ${logback.config.dir}/logs/app.log. A new map is built
    // on every call.
    properties.put( "logback.config.dir", workDir.getRoot().toString() );

    return properties;
  }

  /**
   * Returns properties defined in the SelnoTec global configuration file.
   *
   * @return properties defined in the SelnoTec global configuration file.
   */
  @Override
  public Properties getNonDefaultConfigProperties() {
    File configFile = new File( workDir.getRoot(), APPLICATION_CONFIG_FILE_NAME ).getAbsoluteFile();

    // An existing file is always loaded, even in one step mode; only a missing file is tolerated
    // in that mode.
    if ( configFile.exists() ) {
      InputStream ins = null;
      try {
        ins = new FileInputStream( configFile );

        Properties properties = new Properties();
        properties.load( ins );
        return properties;
      }
      catch ( IOException e ) {
        throw new ApplicationInitializerException(
            "Error reading SelnoTec Web Application configuration file: " +
                configFile, e
        );
      }
      finally {
        // Runs after both a successful load and a wrapped error; ins is still null if the
        // FileInputStream could not be created.
        IOUtils.close( ins );
      }
    }
    else if ( inOneStepMode ) {
      // in one step configuration mode, return an empty properties object
      return new Properties();
    }
    else {
      throw new ApplicationInitializerException(
          "SelnoTec Web Application configuration file: " + configFile + " not found."
      );
    }
  }

  /**
   * <p>
   * Returns SelnoTec Web Application OEM directory.
   * </p>
   * <p>
   * The SelnoTec Web Application OEM directory is located in the {@code oem} subfolder of the work
   * directory.
   * </p>
   *
   * @return SelnoTec Web Application OEM directory.
   */
  @Override
  public File getOemDir() {
    return workDir.getOemDir();
  }

  /**
   * Returns SelnoTec application temporary directory.
   *
   * @return SelnoTec application temporary directory.
   */
  @Override
  public File getTempDir() {
    return workDir.getTempDir();
  }

  /**
   * Initializes a new instance of {@code WorkDirApplicationInitializer}.
   *
   * @param servletContext servlet context associated with the SelnoTec Web Application instance. May be null.
   */
  @Override
  public void initialize( ServletContext servletContext ) {
    // Without a servlet context one step mode stays false, so a missing configuration file is then
    // always an error.
    if ( servletContext != null ) {
      inOneStepMode = CoreUtils.isOneStepModeActive( servletContext );
    }

    try {
      // Any work directory problem becomes an unchecked ApplicationInitializerException, which
      // propagates out of ApplicationInitializerFactoryBean.getObject().
      workDir = new WorkDir( servletContext );
    }
    catch ( IOException e ) {
      throw new ApplicationInitializerException(
          "Error initializing SelnoTec Web Application work directory.", e
      );
    }
  }

}
