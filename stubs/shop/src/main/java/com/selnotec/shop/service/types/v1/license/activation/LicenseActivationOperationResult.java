/*
 * Stand-in for the maker's licence activation web-service client (not available): the result of
 * a licence activation.
 */
package com.selnotec.shop.service.types.v1.license.activation;

import com.selnotec.shop.service.types.v1.common.Result;

/**
 * Result of a licence activation: the result, the error and its detail (for an under-licensed
 * licence, CSV rows of the other installations).
 */
public class LicenseActivationOperationResult
{
  private Result result;
  private LicenseActivationError error;
  private String resultDetail;

  public Result getResult()
  {
    return result;
  }

  public LicenseActivationError getError()
  {
    return error;
  }

  public String getResultDetail()
  {
    return resultDetail;
  }
}
