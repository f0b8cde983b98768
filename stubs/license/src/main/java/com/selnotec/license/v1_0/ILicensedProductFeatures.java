/*
 * Stand-in for the maker's licence library (not available): the licensed features of a product,
 * with the members that the server calls.
 */
package com.selnotec.license.v1_0;

/**
 * The features that a licence grants to one product version, addressed by feature set and id.
 */
public interface ILicensedProductFeatures
{
  Boolean getFeatureValueBoolean( String featureSetId, String featureId );

  Integer getFeatureValueInteger( String featureSetId, String featureId );

  /**
   * Throws {@link LicenseException} if the licensed value of the boolean feature is not the
   * requested one.
   */
  void checkFeatureBoolean( String featureSetId, String featureId, boolean requestedValue );

  String getProductEdition();

  String getProductName();

  ProductVersion getProductVersion();

  String getPrintableFeaturesInfo();
}
