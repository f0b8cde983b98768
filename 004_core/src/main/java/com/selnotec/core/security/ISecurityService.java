package com.selnotec.core.security;

import com.selnotec.core.IService;
import com.selnotec.domain.model.security.LoginOperationRequest;
import com.selnotec.domain.model.security.LoginOperationResult;
import com.selnotec.domain.model.security.LogoutOperationResult;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserProfile;
import com.selnotec.domain.security.UserNotAuthenticatedException;
import com.selnotec.domain.security.UserNotAuthorizedException;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Set;

/**
 * This interface is a security layer facade. It handles user authentication and authorization.
 */
public interface ISecurityService
    extends IService {

    /**
     * Changes user's password for a locally authenticated user account.
     * <p/>
     * System users cannot change their passwords using this method.
     *
     * @param username    the username of the account whose password will be changed.
     * @param oldPassword the current password of the account; if this password does not match
     *                    the password stored in the system, UserCredentialsMismatchException will be thrown.
     * @param newPassword the account's new password (in clear text form).
     */
    void changePassword(String username, String oldPassword, String newPassword);

    /**
     * Verifies if the user associated with the specified sessionToken
     * is granted the specified set of permissions.
     * <p/>
     * The allPermissions and anyPermissions parameters are mutually exclusive;
     * only one may be specified (not both).
     *
     * @param sessionToken   the session token identifying the user.
     * @param allPermissions a set of permissions; the user must be permitted
     *                       all of these permissions (if any).
     * @param anyPermissions a set of permissions; the user must be
     *                       permitted any of these permissions (if any).
     *
     * @throws com.selnotec.domain.security.UserNotAuthenticatedException
     *                             if the user is not authenticated.
     * @throws com.selnotec.domain.security.UserNotAuthorizedException
     *                             if the user does not have all required permissions.
     * @throws IllegalArgumentException if both allPermissions and anyPermissions parameters are specified.
     */
    void checkAuthenticatedUserPermissions(String sessionToken,
                                           Set<Permission> allPermissions,
                                           Set<Permission> anyPermissions)
        throws UserNotAuthenticatedException,
               UserNotAuthorizedException;

    /**
     * Verifies if the authenticated user is granted sufficient permissions
     * to invoke the specified method on a service bean.
     *
     * @param method          method reflection object.
     * @param targetClass     target service bean class.
     * @param authenticatedUser the authenticated user or null if the user is not authenticated.
     *
     * @throws com.selnotec.domain.security.UserNotAuthenticatedException
     *                             if the authenticated user identity cannot be established.
     * @throws com.selnotec.domain.security.UserNotAuthorizedException
     *                             if the authenticated user does not have
     *                             sufficient permissions to invoke the method.
     */
    void checkMethodAccess(Method method, Class<?> targetClass, String authenticatedUser)
        throws UserNotAuthenticatedException,
               UserNotAuthorizedException;

    /**
     * Creates an encrypted security token for the specified principal name.
     * <p/>
     * The contents of the security token is implementation specific
     * but always enclosed in a tamper-proof signature AND MAY be:
     * <ul>
     *    <li>compressed</li>
     *    <li>encrypted</li>
     * </ul>
     *
     * @param principalName the principal name to include in the security token
     *                      (for example a username); {@code null} is included as an empty name.
     * @return a base-64 encoded encrypted security token including the specified principal name.
     */
    String createEncryptedSecurityToken(String principalName);

    /**
     * Returns the profile of the user which authenticated with the specified session token.
     *
     * @param sessionToken the user's session token.
     *
     * @return the profile of the user which authenticated with the specified session token.
     *
     * @throws UserNotAuthenticatedException if the user with the specified session token
     *                                       is not authenticated or authorized to access selnotec.
     */
    UserProfile getAuthenticatedUserProfile(String sessionToken);

    /**
     * Returns the user profile of the user with the specified e-mail.
     * <p/>
     * This method only works for local users with verified e-mail addresses.
     *
     * @param email the e-mail address of the user to return profile for.
     *
     * @return the user profile or {@code null} if no user with the specified e-mail exist.
     */
    UserProfile getUserProfileByEmail(String email);

    /**
     * Returns the user profile of the user with the specified username.
     *
     * @param username the username of the user to return profile for.
     *
     * @return the profile for the user with the specified username or {@code null} if no such user exists.
     */
    UserProfile getUserProfileByUsername(String username);

    /**
     * Returns {@code true} if the specified user is authenticated.
     *
     * @param sessionToken the user's session token.
     *
     * @return {@code true} if the specified user is authenticated; {@code false} otherwise.
     */
    boolean isUserAuthenticated(String sessionToken);

    /**
     * Locks the account of the user with the specified username.
     *
     * @param username   the username of the user whose account will be locked.
     * @param lockReason the reason for locking the account.
     * @param lockExpirationDate lock expiration date and time or {@code null} if the lock is permanent.
     */
    void lockAccount(String username, UserAccountLockReason lockReason, Calendar lockExpirationDate);

    /**
     * Authenticates the user specified by the login request.
     * <p/>
     * If the user represented by the login request is not a system user,
     * (i.e. a normal unprivileged user), it must be already existing in the system,
     * its account must exist and be active and it must have at least one permission.
     *
     * @param loginOperationRequest the login operation request.
     *
     * @return the login operation result.
     *
     * @throws UserCredentialsMismatchException if the username-password pair of the login request
     *                                          does not match any known system or unprivileged user.
     * @throws UserNotAuthorizedException       if the user does not have any permissions to access selnotec.
     * @throws UserAccountDisabledException     if the selnotec account is disabled.
     * @throws UserAccountExpiredException      if the selnotec account has expired.
     * @throws UserAccountLockedException       if the selnotec account is locked.
     * @throws UserAccountInactiveException     if the selnotec account is inactive.
     * @throws PasswordResetRequiredException   if the user must reset their password.
     */
    LoginOperationResult login(LoginOperationRequest loginOperationRequest);

    /**
     * Logs out the user with the specified session token.
     *
     * @param sessionToken the session token of the user to log out.
     *
     * @return the logout operation result.
     */
    LogoutOperationResult logout(String sessionToken);

    /**
     * Completes the password reset operation by resetting the account's password.
     *
     * @param passwordResetToken the password reset token (cannot be blank).
     * @param passwordReset      the account's new password; if reset through UI, this password
     *                           needs to be confirmed by the user.
     */
    void resetPasswordFinish(String passwordResetToken, String passwordReset);

    /**
     * Initializes the password reset operation. A password reset URL will be sent to the user's e-mail address
     * upon successful return from this method.
     * <p/>
     * System users cannot reset their passwords using this method.
     *
     * @param username      the username of the account whose password will be reset (cannot be blank).
     * @param targetBaseUrl target base URL (in the form of http(s)://&lt;server&gt;:&lt;port&gt;).
     */
    void resetPasswordInit(String username, String targetBaseUrl);

    /**
     * Unlocks the account of the user with the specified username.
     *
     * @param username the username of the user whose account will be unlocked.
     */
    void unlockAccount(String username);
}
