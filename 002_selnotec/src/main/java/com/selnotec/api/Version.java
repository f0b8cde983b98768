package com.selnotec.api;

/**
 * Interface constants are compiled into callers, so changing this value requires recompiling them.
 */
public interface Version
{
  /**
   * The API version.
   */
  String VERSION = "1.6.0";
}
