/*
 * Stand-in for the maker's licence activation web-service client (not available): the answer to
 * a licence activation request.
 */
package com.selnotec.shop.service.license.activation.v1_0;

import com.selnotec.shop.service.types.v1.license.activation.LicenseActivationOperationResult;

/**
 * Answer to a licence activation request.
 */
public class LicenseActivationResponse
{
  private LicenseActivationOperationResult result;

  public LicenseActivationOperationResult getResult()
  {
    return result;
  }
}
