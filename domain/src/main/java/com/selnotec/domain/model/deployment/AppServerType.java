package com.selnotec.domain.model.deployment;

/**
 * Type of the application server.
 */
public enum AppServerType
{
  JETTY,
  TOMCAT,
  UNKNOWN;


  public String value()
  {
    return name();
  }
}
