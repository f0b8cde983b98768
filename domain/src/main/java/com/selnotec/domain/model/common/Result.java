package com.selnotec.domain.model.common;

/**
 * Outcome of an operation.
 */
public enum Result
{
  SUCCESS,
  ERROR;
}
