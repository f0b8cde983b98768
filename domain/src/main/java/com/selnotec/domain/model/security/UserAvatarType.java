package com.selnotec.domain.model.security;

/**
 * Kinds of user avatars.
 */
public enum UserAvatarType
{
  NONE,
  EXTERNAL_CUSTOM_URL
}
