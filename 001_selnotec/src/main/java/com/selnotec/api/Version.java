package com.selnotec.api;

/**
 * Versions of the various SelnoTec source code artifacts.
 */
public interface Version
{
  /**
   * Single version string shared by all SelnoTec source code artifacts.
   */
  String VERSION = "2.7.1";
}
