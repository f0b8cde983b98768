package com.selnotec.domain.model.config;

/**
 * A master setting of the application.
 */
public class ApplicationMasterConfigEntry
  extends MasterConfigEntry
{
  private static final long serialVersionUID = 1L;
}
