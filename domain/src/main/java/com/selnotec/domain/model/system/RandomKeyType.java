package com.selnotec.domain.model.system;

/**
 * Purpose of a {@link RandomKey}.
 */
public enum RandomKeyType
{
  LICENSE_ACTIVATION,
  LICENSE_CHECK_BROADCAST;
}
