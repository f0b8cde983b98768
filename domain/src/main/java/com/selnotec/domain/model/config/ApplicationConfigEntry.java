package com.selnotec.domain.model.config;

/**
 * A setting of the application.
 */
public class ApplicationConfigEntry
  extends ConfigEntry
{
  private static final long serialVersionUID = 1L;
}
