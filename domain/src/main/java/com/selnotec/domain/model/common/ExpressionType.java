package com.selnotec.domain.model.common;

/**
 * Kind of an {@link Expression}.
 */
public enum ExpressionType
{
  ;
}
