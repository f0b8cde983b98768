/*
 * Converts a data synchronization result to and from a composite of three Integer counts: the
 * inserted, updated and deleted records. The composite type is built once at class load and kept
 * private, so only this class creates composites of it. The public item names let readers fetch
 * the counts.
 */
package com.selnotec.jmx_connector.support.system;

import com.selnotec.domain.model.system.DataSynchronizationResult;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-type (CompositeData) form of a {@link DataSynchronizationResult} in which an agent answers
 * a data synchronization: the integer items <code>insertedRecords</code>, <code>updatedRecords</code>
 * and <code>deletedRecords</code>.
 */
public final class DataSynchronizationResultMBeanTypeSupport
{
  public static final String INSERTED_RECORDS = "insertedRecords";
  public static final String UPDATED_RECORDS = "updatedRecords";
  public static final String DELETED_RECORDS = "deletedRecords";

  /**
   * Used both as item names and as descriptions; the position must match the three INTEGER types
   * and the value array in toCompositeData.
   */
  private static final String[] ITEMS = { INSERTED_RECORDS, UPDATED_RECORDS, DELETED_RECORDS };

  private static final CompositeType DATA_SYNCHRONIZATION_RESULT_TYPE;

  /**
   * The constructor throws the checked OpenDataException, so it is wrapped; a failure makes this
   * class unusable.
   */
  static
  {
    try
    {
      DATA_SYNCHRONIZATION_RESULT_TYPE = new CompositeType( "DataSynchronizationResult", "Data synchronization result",
                                                            ITEMS, ITEMS, new OpenType<?>[] { SimpleType.INTEGER,
                                                                                              SimpleType.INTEGER,
                                                                                              SimpleType.INTEGER } );
    }
    catch ( OpenDataException e )
    {
      throw new ExceptionInInitializerError( e );
    }
  }

  private DataSynchronizationResultMBeanTypeSupport()
  {
  }

  /**
   * @param result a result.
   * @return its composite form.
   */
  public static CompositeData toCompositeData( DataSynchronizationResult result )
  {
    try
    {
      // Each getter's value must be an Integer, boxed if primitive, or CompositeDataSupport throws
      // OpenDataException.
      return new CompositeDataSupport( DATA_SYNCHRONIZATION_RESULT_TYPE, ITEMS,
                                       new Object[] { result.getInsertedRecords(), result.getUpdatedRecords(),
                                                      result.getDeletedRecords() } );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalArgumentException( "Cannot convert data synchronization result", e );
    }
  }

  /**
   * @param compositeData the composite form of a result.
   * @return the result.
   */
  public static DataSynchronizationResult fromCompositeData( CompositeData compositeData )
  {
    // Reads by name: a null argument throws NullPointerException, and a composite lacking one of
    // the names throws InvalidKeyException from get.
    return new DataSynchronizationResult()
      .withInsertedRecords( (Integer) compositeData.get( INSERTED_RECORDS ) )
      .withUpdatedRecords( (Integer) compositeData.get( UPDATED_RECORDS ) )
      .withDeletedRecords( (Integer) compositeData.get( DELETED_RECORDS ) );
  }
}
