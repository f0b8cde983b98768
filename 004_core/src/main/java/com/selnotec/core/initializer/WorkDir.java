package com.selnotec.core.initializer;

import com.selnotec.common.text.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents SelnoTec Web Application working directory.<br/>
 * <br/>
 * The children directories of the working directory may not exist. However,
 * the working directory must exist when this class is instantiated, otherwise, this means
 * SelnoTec Web Application is not configured properly.<br/>
 * <br/>
 * The working directory is obtained from the {@code selnotec-web.work.dir} JVM system
 * property, unless overridden using the {@code selnotec-web.work.dir} servlet context
 * initialization parameter.
 */
class WorkDir {

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( WorkDir.class );

  /**
   * Working directory.
   */
  private File root;

  /**
   * Creates a new instance of {@code WorkDir} class.
   *
   * @param servletContext servlet context. Nullable.
   * @throws IOException if the {@link #root working directory} is not specified or does not exist.
   */
  protected WorkDir( ServletContext servletContext ) throws IOException {
    // A non-blank init parameter takes precedence, and the system property is then never read,
    // even if the parameter names a missing directory.
    if ( servletContext != null ) {
      // check if an override exists in the servlet context
      String strWorkDir = servletContext.getInitParameter( "selnotec-web.work.dir" );

      if ( StringUtils.isNotBlank( strWorkDir ) ) {
        File foundWorkDir = new File( strWorkDir );
        // isDirectory() is false both for missing paths and for regular files, so either case
        // raises the "does not exist" error.
        if ( foundWorkDir.isDirectory() ) {
          // A relative path is resolved against the current user.dir now, so every child path
          // built from root is absolute.
          root = foundWorkDir.getAbsoluteFile();
          return;
        }
        else {
          throw new IOException( "SelnoTec work directory: " + foundWorkDir + " specified in the " +
              "selnotec-web.work.dir" + " servlet context init parameter does not exist."
          );
        }
      }
    }

    String workDirSystemProperty = System.getProperty( "selnotec-web.work.dir" );

    if ( StringUtils.isNotBlank( workDirSystemProperty ) ) {
      File foundWorkDir = new File( workDirSystemProperty );
      if ( foundWorkDir.isDirectory() ) {
        root = foundWorkDir.getAbsoluteFile();
        return;
      }
      else {
        throw new IOException( "SelnoTec work directory: " + foundWorkDir + " specified in the " +
            "selnotec-web.work.dir" + " JVM system property does not exist."
        );
      }
    }

    // No default location is assumed when both sources are unset or blank.
    throw new IOException(
        "Cannot obtain SelnoTec Web Application work directory. It must be specified either in the " +
            "selnotec-web.work.dir servlet context init parameter or in the selnotec-web.work.dir" +
            " JVM system property."
    );
  }

  /**
   * Returns the customization directory.
   *
   * @return the customization directory.
   */
  public File getCustomizationDir() {
    // Child directories are neither created nor checked here; the returned path may not exist.
    return new File( root, "customization" ).getAbsoluteFile();
  }

  /**
   * Returns the OEM directory.
   *
   * @return the OEM directory.
   */
  public File getOemDir() {
    return new File( root, "oem" ).getAbsoluteFile();
  }

  /**
   * Returns the root work directory.
   *
   * @return the root work directory.
   */
  public File getRoot() {
    return root;
  }

  /**
   * Returns the temporary directory.
   * <p/>
   * The temporary directory is located in the {@code tmp} subfolder
   * of the work directory.
   *
   * @return the temporary directory.
   */
  public File getTempDir() {
    return new File( root, "tmp" ).getAbsoluteFile();
  }

  /**
   * Returns the absolute path of this {@code WorkDir}.
   *
   * @return the absolute path of this {@code WorkDir}.
   */
  @Override
  public String toString() {
    return root.getAbsolutePath();
  }
}
