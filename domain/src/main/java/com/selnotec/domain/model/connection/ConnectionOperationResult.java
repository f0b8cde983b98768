/*
 * Reports the outcome of one operation on one connection: the connection's id, name and path, a
 * Result and a detail text. Every field has a setter and a with-method that returns this, so a
 * result is built in one chain. It holds only copied id, name and path values, not the Connection
 * itself, so it still reads the same after that connection changes.
 */
package com.selnotec.domain.model.connection;

import com.selnotec.domain.model.common.Result;

/**
 * The result of an operation on one connection of a folder.
 */
public class ConnectionOperationResult
{
  private Long connectionId;
  private String connectionName;
  private String connectionPath;
  private Result result;
  /**
   * Free text; nothing here requires it for ERROR or forbids it for SUCCESS.
   */
  private String resultDetail;

  public Long getConnectionId()
  {
    return connectionId;
  }

  public void setConnectionId( Long value )
  {
    this.connectionId = value;
  }

  public ConnectionOperationResult withConnectionId( Long value )
  {
    setConnectionId( value );
    return this;
  }

  public String getConnectionName()
  {
    return connectionName;
  }

  public void setConnectionName( String value )
  {
    this.connectionName = value;
  }

  public ConnectionOperationResult withConnectionName( String value )
  {
    setConnectionName( value );
    return this;
  }

  public String getConnectionPath()
  {
    return connectionPath;
  }

  public void setConnectionPath( String value )
  {
    this.connectionPath = value;
  }

  public ConnectionOperationResult withConnectionPath( String value )
  {
    setConnectionPath( value );
    return this;
  }

  public Result getResult()
  {
    return result;
  }

  public void setResult( Result value )
  {
    this.result = value;
  }

  public ConnectionOperationResult withResult( Result value )
  {
    setResult( value );
    return this;
  }

  public String getResultDetail()
  {
    return resultDetail;
  }

  public void setResultDetail( String value )
  {
    this.resultDetail = value;
  }

  public ConnectionOperationResult withResultDetail( String value )
  {
    setResultDetail( value );
    return this;
  }
}
