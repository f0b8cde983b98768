/*
 * Carries the outcome of a validation as a Result value plus a free-text detail. Each field has a
 * setter and a with-method that sets it and returns this, so a whole result can be built in one
 * chain.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * Result of validating an {@link Expression}.
 */
public class ExpressionValidationOperationResult
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Result result;
  private String resultDetail;

  public Result getResult()
  {
    return result;
  }


  public void setResult( Result value )
  {
    this.result = value;
  }


  public ExpressionValidationOperationResult withResult( Result value )
  {
    setResult( value );
    return this;
  }


  public String getResultDetail()
  {
    return resultDetail;
  }


  public void setResultDetail( String value )
  {
    this.resultDetail = value;
  }


  public ExpressionValidationOperationResult withResultDetail( String value )
  {
    setResultDetail( value );
    return this;
  }
}
