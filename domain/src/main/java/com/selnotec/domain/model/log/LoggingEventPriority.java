package com.selnotec.domain.model.log;

/**
 * Priority (level) of a logging event captured from an executing job.
 */
public enum LoggingEventPriority
{
  TRACE,
  DEBUG,
  INFO,
  WARN,
  ERROR
}
