/*
 * Stand-in for the maker's licence library (not available): an installed licence.
 */
package com.selnotec.license.v1_0.domain;

import java.util.Calendar;

/**
 * A licence: its serial number, type and expiry date.
 */
public class License
{
  private final String serialNumber;
  private final LicenseType type;
  private final Calendar expiryDate;

  public License( String serialNumber, LicenseType type, Calendar expiryDate )
  {
    this.serialNumber = serialNumber;
    this.type = type;
    this.expiryDate = expiryDate;
  }

  public String getSerialNumber()
  {
    return serialNumber;
  }

  public LicenseType getType()
  {
    return type;
  }

  public Calendar getExpiryDate()
  {
    return (Calendar) expiryDate.clone();
  }
}
