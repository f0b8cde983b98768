package com.selnotec.domain.model.common.jvm;

import java.io.Serializable;

/**
 * Information about a thread in a JVM.
 */
public class ThreadInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;
}
