package com.selnotec.api.web.initializer;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Prepares the web application's environment before its services start: the directories, the
 * licence key, the logging configuration and the settings that differ from the defaults.
 */
public interface IApplicationInitializer
{
  /**
   * Initializes this initializer.
   *
   * @param servletContext the servlet context, or null outside a web application.
   */
  void initialize( ServletContext servletContext );

  File getCustomizationDir();

  File getOemDir();

  File getTempDir();

  InputStream getLicenseKey();

  InputStream getLoggingConfig();

  Map<String, String> getLoggingContextProperties();

  Properties getNonDefaultConfigProperties();
}
