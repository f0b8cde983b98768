package com.selnotec.domain.model.security;

/**
 * Permissions that users and groups are granted. The code names no permission (checks take the
 * required permissions from annotations and from the database), so no constant is declared;
 * {@link com.selnotec.domain.convert.security.PermissionConverter} gives each constant its number.
 */
public enum Permission
{
}
