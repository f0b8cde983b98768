package com.selnotec.domain.model.gui;

import java.io.Serializable;

/**
 * A notification message shown in the GUI.
 */
public class NotificationMessage
  implements Serializable
{
  private static final long serialVersionUID = 1L;
}
