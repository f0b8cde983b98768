/*
 * Extends ConfigEntry with a reference to the Connection that the setting belongs to. It adds
 * with-methods for the inherited name, value, type and default value, so a caller can build an
 * entry in one chain and keep the ConnectionConfigEntry type.
 */
package com.selnotec.domain.model.config;

import com.selnotec.domain.model.common.ValueType;
import com.selnotec.domain.model.connection.Connection;

/**
 * A setting of a connection.
 */
public class ConnectionConfigEntry
  extends ConfigEntry
{
  private static final long serialVersionUID = 1L;

  /**
   * The inherited copyTo copies only name, value, default value and type, so this reference is not
   * carried over to the target.
   */
  private Connection connection;

  public Connection getConnection()
  {
    return connection;
  }

  public void setConnection( Connection value )
  {
    this.connection = value;
  }

  public ConnectionConfigEntry withConnection( Connection value )
  {
    setConnection( value );
    return this;
  }

  public ConnectionConfigEntry withName( String value )
  {
    setName( value );
    return this;
  }

  public ConnectionConfigEntry withValue( String value )
  {
    setValue( value );
    return this;
  }

  public ConnectionConfigEntry withValueType( ValueType value )
  {
    setValueType( value );
    return this;
  }

  public ConnectionConfigEntry withDefaultValue( String value )
  {
    setDefaultValue( value );
    return this;
  }
}
