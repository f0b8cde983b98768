/*
 * Reports three record counts from a data synchronization as primitive ints, so a fresh instance
 * reads 0 for each until set. Setters overwrite rather than add: new
 * DataSynchronizationResult().withInsertedRecords(3).withInsertedRecords(2).withDeletedRecords(1)
 * ends with 2 inserted, 0 updated and 1 deleted, so totals over several runs have to be summed
 * from the getters.
 */
package com.selnotec.domain.model.system;

import java.io.Serializable;

/**
 * Counts of the records that a data synchronization inserted, updated and deleted.
 */
public class DataSynchronizationResult
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int insertedRecords;
  private int updatedRecords;
  private int deletedRecords;

  public int getInsertedRecords()
  {
    return insertedRecords;
  }


  public void setInsertedRecords( int value )
  {
    this.insertedRecords = value;
  }


  public DataSynchronizationResult withInsertedRecords( int value )
  {
    setInsertedRecords( value );
    return this;
  }


  public int getUpdatedRecords()
  {
    return updatedRecords;
  }


  public void setUpdatedRecords( int value )
  {
    this.updatedRecords = value;
  }


  public DataSynchronizationResult withUpdatedRecords( int value )
  {
    setUpdatedRecords( value );
    return this;
  }


  public int getDeletedRecords()
  {
    return deletedRecords;
  }


  public void setDeletedRecords( int value )
  {
    this.deletedRecords = value;
  }


  public DataSynchronizationResult withDeletedRecords( int value )
  {
    setDeletedRecords( value );
    return this;
  }
}
