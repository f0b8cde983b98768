/*
 * Stand-in for the maker's agent (not available): the outcome of a job execution.
 */
package com.selnotec.agent.api.domain.model.scheduler;

public enum ExecStatus
{
  SUCCESS,
  ERROR,
  VETO
}
