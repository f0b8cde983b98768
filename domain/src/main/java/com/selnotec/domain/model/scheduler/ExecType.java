package com.selnotec.domain.model.scheduler;

/**
 * How a job execution was started by the platform.
 */
public enum ExecType
{
  QD_MANUAL,
  QD_WEB_SERVICE
}
