/*
 * Exports items of type T to a file as a table of named columns, with one row of column values per
 * item.
 */
package com.selnotec.core.export;

import java.io.File;
import java.util.List;

public interface ITabularDataExporter<T>
{
  void export ( List<T> items, File outputFile ) throws DataExportException;

  List<String> getColumnNames ();

  List<?> getColumnValues ( T dataObject ) throws DataExportException;
}
