/*
 * Stand-in for the maker's licence library (not available): licence types that the server names.
 */
package com.selnotec.license.v1_0.domain;

/**
 * Type of a licence.
 */
public enum LicenseType
{
  /**
   * A licence that expires, such as a trial.
   */
  TEMPORARY
}
