package com.selnotec.domain.model.scheduler.quartz;

/**
 * States of a Quartz trigger.
 */
public enum TriggerState
{
  NONE,
  NORMAL,
  PAUSED,
  COMPLETE,
  ERROR,
  BLOCKED
}
