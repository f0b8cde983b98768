package com.selnotec.domain.model.system;

import java.io.Serializable;

/**
 * Result of purging large objects: the number of purged rows and the size of the purged data
 * in bytes.
 */
public class LobPurgeResult
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int purgedRowCount;
  private long purgedDataSize;

  public int getPurgedRowCount()
  {
    return purgedRowCount;
  }


  public void setPurgedRowCount( int value )
  {
    this.purgedRowCount = value;
  }


  public LobPurgeResult withPurgedRowCount( int value )
  {
    setPurgedRowCount( value );
    return this;
  }


  public long getPurgedDataSize()
  {
    return purgedDataSize;
  }


  public void setPurgedDataSize( long value )
  {
    this.purgedDataSize = value;
  }


  public LobPurgeResult withPurgedDataSize( long value )
  {
    setPurgedDataSize( value );
    return this;
  }
}
