package com.selnotec.domain.model.scheduler.quartz;

/**
 * States of a Quartz trigger group.
 */
public enum TriggerGroupState
{
  NORMAL,
  PAUSED
}
