/*
 * Stand-in for the maker's agent (not available): the kinds of scheduler the agent serves.
 */
package com.selnotec.agent.api.domain.model.scheduler;

public enum SchedulerType
{
  QUARTZ
}
