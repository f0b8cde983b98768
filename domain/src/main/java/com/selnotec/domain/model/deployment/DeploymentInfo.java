/*
 * Gathers six descriptions of the running environment (application server, database, JDBC driver,
 * JVM, operating system and host) into one serializable object. Each part is stored by reference:
 * the setters do not copy, so changing a part after setting it changes what this object reports,
 * and one part may be shared by several DeploymentInfo objects. Each wither calls its setter and
 * returns this instance, so the object can be built in one chain. Any part left unset stays null,
 * which readers must allow for.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;

/**
 * Where the application runs: application server, database, JVM, operating system and host.
 */
public class DeploymentInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private AppServerInfo appServerInfo;
  private DatabaseInfo databaseInfo;
  private DatabaseDriverInfo databaseDriverInfo;
  private JvmInfo jvmInfo;
  private OsInfo osInfo;
  /**
   * Serializing this object also serializes every non-null part, so each part type must stay
   * Serializable.
   */
  private HostInfo hostInfo;

  public AppServerInfo getAppServerInfo()
  {
    return appServerInfo;
  }


  public void setAppServerInfo( AppServerInfo value )
  {
    this.appServerInfo = value;
  }


  public DeploymentInfo withAppServerInfo( AppServerInfo value )
  {
    setAppServerInfo( value );
    return this;
  }


  public DatabaseInfo getDatabaseInfo()
  {
    return databaseInfo;
  }


  public void setDatabaseInfo( DatabaseInfo value )
  {
    this.databaseInfo = value;
  }


  public DeploymentInfo withDatabaseInfo( DatabaseInfo value )
  {
    setDatabaseInfo( value );
    return this;
  }


  public DatabaseDriverInfo getDatabaseDriverInfo()
  {
    return databaseDriverInfo;
  }


  public void setDatabaseDriverInfo( DatabaseDriverInfo value )
  {
    this.databaseDriverInfo = value;
  }


  public DeploymentInfo withDatabaseDriverInfo( DatabaseDriverInfo value )
  {
    setDatabaseDriverInfo( value );
    return this;
  }


  public JvmInfo getJvmInfo()
  {
    return jvmInfo;
  }


  public void setJvmInfo( JvmInfo value )
  {
    this.jvmInfo = value;
  }


  public DeploymentInfo withJvmInfo( JvmInfo value )
  {
    setJvmInfo( value );
    return this;
  }


  public OsInfo getOsInfo()
  {
    return osInfo;
  }


  public void setOsInfo( OsInfo value )
  {
    this.osInfo = value;
  }


  public DeploymentInfo withOsInfo( OsInfo value )
  {
    setOsInfo( value );
    return this;
  }


  public HostInfo getHostInfo()
  {
    return hostInfo;
  }


  public void setHostInfo( HostInfo value )
  {
    this.hostInfo = value;
  }


  public DeploymentInfo withHostInfo( HostInfo value )
  {
    setHostInfo( value );
    return this;
  }
}
