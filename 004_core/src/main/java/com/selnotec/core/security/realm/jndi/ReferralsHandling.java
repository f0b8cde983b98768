package com.selnotec.core.security.realm.jndi;

/**
 * Referrals handling methods.
 */
enum ReferralsHandling
{
  /**
   * Follow referrals automatically.
   */
  FOLLOW,

  /**
   * Ignore referrals.
   */
  IGNORE,

  /**
   * Throw {@code ReferralException} when a referral is encountered.
   */
  THROW;
}
