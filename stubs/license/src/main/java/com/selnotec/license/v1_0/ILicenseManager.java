/*
 * Stand-in for the maker's licence library (not available): the licence manager interface, with
 * the members that the server calls.
 */
package com.selnotec.license.v1_0;

/**
 * Gives the installed licence and the product features it grants.
 *
 * @param <L> the licence type.
 */
public interface ILicenseManager<L>
{
  L getLicense();

  ILicensedProductFeatures getLicensedFeatures( String productId, ProductVersion productVersion );

  String getPrintableLicenceInfo();
}
