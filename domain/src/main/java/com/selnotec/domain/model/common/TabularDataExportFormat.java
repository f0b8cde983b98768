package com.selnotec.domain.model.common;

/**
 * Format of exported tabular data.
 */
public enum TabularDataExportFormat
{
  CSV;
}
