package com.selnotec.domain.model.scheduler;

/**
 * Outcome of a job execution.
 */
public enum ExecStatus
{
  SUCCESS,
  ERROR,
  VETO
}
