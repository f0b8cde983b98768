package com.selnotec.domain.model.scheduler;

/**
 * Kinds of job chain targets.
 */
public enum JobChainTargetType
{
  REMOTE
}
