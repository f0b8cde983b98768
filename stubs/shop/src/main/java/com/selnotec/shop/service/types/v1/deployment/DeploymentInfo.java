/*
 * Stand-in for the maker's licence activation web-service client (not available): where an installation runs.
 */
package com.selnotec.shop.service.types.v1.deployment;

/**
 * Where an installation runs.
 */
public class DeploymentInfo
{
  private AppServerInfo appServerInfo;
  private DatabaseInfo databaseInfo;
  private DatabaseDriverInfo databaseDriverInfo;
  private JvmInfo jvmInfo;
  private OsInfo osInfo;
  private HostInfo hostInfo;

  public void setAppServerInfo( AppServerInfo value )
  {
    this.appServerInfo = value;
  }

  public void setDatabaseInfo( DatabaseInfo value )
  {
    this.databaseInfo = value;
  }

  public void setDatabaseDriverInfo( DatabaseDriverInfo value )
  {
    this.databaseDriverInfo = value;
  }

  public void setJvmInfo( JvmInfo value )
  {
    this.jvmInfo = value;
  }

  public void setOsInfo( OsInfo value )
  {
    this.osInfo = value;
  }

  public void setHostInfo( HostInfo value )
  {
    this.hostInfo = value;
  }
}
