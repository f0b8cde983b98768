/*
 * Unit of startup work; isCritical decides whether its failure aborts startup.
 */
package com.selnotec.core.system.startup;

public interface IStartupTask
{
  void execute() throws StartupTaskException;

  String getDescription();

  boolean isCritical();
}
