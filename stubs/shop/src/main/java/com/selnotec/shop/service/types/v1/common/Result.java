/*
 * Stand-in for the maker's licence activation web-service client (not available): the result of
 * an operation.
 */
package com.selnotec.shop.service.types.v1.common;

/**
 * Result of an operation.
 */
public enum Result
{
  SUCCESS,
  ERROR
}
