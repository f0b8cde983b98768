package com.selnotec.domain.model.deployment;

/**
 * Type of the database.
 */
public enum DatabaseType
{
  H2,
  MYSQL,
  POSTGRESQL,
  ORACLE,
  MSSQL,
  UNKNOWN;


  public String value()
  {
    return name();
  }
}
