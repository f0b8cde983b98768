package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * An expression that a scheduler agent validates.
 */
public class Expression
  implements Serializable
{
  private static final long serialVersionUID = 1L;
}
