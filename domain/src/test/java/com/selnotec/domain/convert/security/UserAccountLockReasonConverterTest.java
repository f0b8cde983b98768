package com.selnotec.domain.convert.security;

import com.selnotec.domain.model.security.UserAccountLockReason;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class UserAccountLockReasonConverterTest
{
  @Test
  void reasonsBecomeTheirNamesAndNullStaysNull()
  {
    assertEquals( "MANUAL", UserAccountLockReasonConverter.INSTANCE.toString( UserAccountLockReason.MANUAL ) );
    assertEquals( "AUTO_TOO_MANY_LOGIN_ATTEMPTS",
                  UserAccountLockReasonConverter.INSTANCE.toString( UserAccountLockReason.AUTO_TOO_MANY_LOGIN_ATTEMPTS ) );
    assertNull( UserAccountLockReasonConverter.INSTANCE.toString( null ) );
  }
}
