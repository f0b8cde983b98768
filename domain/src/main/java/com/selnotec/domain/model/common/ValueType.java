package com.selnotec.domain.model.common;

/**
 * Type of a configuration entry value.
 */
public enum ValueType
{
  STRING,
  INTEGER,
  DOUBLE,
  BOOLEAN,
  TIME_ZONE;
}
