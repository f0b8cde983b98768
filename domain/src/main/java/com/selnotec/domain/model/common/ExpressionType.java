package com.selnotec.domain.model.common;

/**
 * Kind of an {@link Expression}.
 */
public enum ExpressionType
{
  /**
   * A Quartz cron expression, validated by the scheduler's own Quartz.
   */
  QUARTZ_CRON;
}
