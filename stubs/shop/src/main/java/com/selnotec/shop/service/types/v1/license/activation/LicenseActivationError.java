/*
 * Stand-in for the maker's licence activation web-service client (not available): why the
 * activation service did not activate a licence.
 */
package com.selnotec.shop.service.types.v1.license.activation;

/**
 * Error of a licence activation.
 */
public enum LicenseActivationError
{
  LICENSE_UNDERLICENSED,
  LICENSE_CANCELED
}
