package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * Result of validating an {@link Expression}.
 */
public class ExpressionValidationOperationResult
  implements Serializable
{
  private static final long serialVersionUID = 1L;
}
