package com.selnotec.domain.model.net;

/**
 * Protocol of a {@link Packet}.
 */
public enum Protocol
{
  LICENSECHECK;
}
