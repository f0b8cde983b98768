/*
 * Stand-in for the maker's agent (not available): the priority of a captured log line.
 */
package com.selnotec.agent.api.domain.model.log;

public enum LoggingEventPriority
{
  TRACE,
  DEBUG,
  INFO,
  WARN,
  ERROR
}
