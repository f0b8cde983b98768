package com.selnotec.domain.model.system;

import java.io.Serializable;

/**
 * The profile of the database that upgrade tasks run against.
 */
public class DatabaseProfile
  implements Serializable
{
  private static final long serialVersionUID = 1L;
}
