package com.selnotec.domain.model.gui;

/**
 * Type of a command that the server sends to the GUI.
 */
public enum ControlCommandType
{
  LOCK_LICENSE_CANCELLED,
  LOCK_LICENSE_EXPIRED,
  LOCK_UNDERLICENSED,
  LOCK_TRIAL_ABUSED;
}
