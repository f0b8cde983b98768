package com.selnotec.domain.convert.security;

import com.selnotec.domain.model.security.UserAccountLockReason;

/**
 * Converts user account lock reasons to the text that the audit trail records.
 */
public final class UserAccountLockReasonConverter
{
  public static final UserAccountLockReasonConverter INSTANCE = new UserAccountLockReasonConverter();

  private UserAccountLockReasonConverter()
  {
  }

  /**
   * @return the name of the reason, {@code null} for {@code null}.
   */
  public String toString( UserAccountLockReason reason )
  {
    return reason == null ? null : reason.name();
  }
}
