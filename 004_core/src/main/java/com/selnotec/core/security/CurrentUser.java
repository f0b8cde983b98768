package com.selnotec.core.security;

import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.UserProfile;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.domain.security.RequiresAllPermissionsException;
import com.selnotec.domain.security.RequiresAnyPermissionsException;
import com.selnotec.domain.security.UserNotAuthenticatedException;
import com.selnotec.domain.security.UserNotAuthorizedException;

import java.util.List;

/**
 * This class provides information about the authenticated system user.
 */
public class CurrentUser {

    /**
     * Holds one details object per thread. Pooled threads keep their value, so every initialize
     * must be paired with cleanup on the same thread; a leftover value makes the next initialize
     * on that thread throw.
     */
    private static final ThreadLocal<CurrentUserDetails> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * A class containing details about the current user.
     */
    public static class CurrentUserDetails {

        /**
         * Independent of userProfile. Permission checks require both this flag and a non-null
         * profile.
         */
        private boolean authenticated;

        private String sessionHttpClientHost; //user's web browser or proxy host
        private String sessionHttpServerHost; //HTTP server host
        private String sessionLocalHost; //user's desktop PC host
        private UserSessionOrigin sessionOrigin; //user's session origin
        private String sessionToken; //user's session token

        private UserProfile userProfile;

        public void setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
        }

        public void setSessionHttpClientHost(String sessionHttpClientHost) {
            this.sessionHttpClientHost = sessionHttpClientHost;
        }

        public void setSessionHttpServerHost(String sessionHttpServerHost) {
            this.sessionHttpServerHost = sessionHttpServerHost;
        }

        public void setSessionLocalHost(String sessionLocalHost) {
            this.sessionLocalHost = sessionLocalHost;
        }

        public void setSessionOrigin(UserSessionOrigin sessionOrigin) {
            this.sessionOrigin = sessionOrigin;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public void setUserProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
        }

        /**
         * The with* methods change this instance and return it for chaining; no copy is made.
         */
        public CurrentUserDetails withAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
            return this;
        }

        public CurrentUserDetails withSessionHttpClientHost(String sessionHttpClientHost) {
            this.sessionHttpClientHost = sessionHttpClientHost;
            return this;
        }

        public CurrentUserDetails withSessionHttpServerHost(String sessionHttpServerHost) {
            this.sessionHttpServerHost = sessionHttpServerHost;
            return this;
        }

        public CurrentUserDetails withSessionLocalHost(String sessionLocalHost) {
            this.sessionLocalHost = sessionLocalHost;
            return this;
        }

        public CurrentUserDetails withSessionOrigin(UserSessionOrigin sessionOrigin) {
            this.sessionOrigin = sessionOrigin;
            return this;
        }

        public CurrentUserDetails withSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public CurrentUserDetails withUserProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
            return this;
        }
    }

    private CurrentUser() {}

    /**
     * Checks if the authenticated user is granted all of the specified permissions.
     *
     * @param permissions the required permissions to check.
     * @throws UserNotAuthenticatedException if the authenticated user is not logged in.
     * @throws UserNotAuthorizedException if the authenticated user does not have all of the specified permissions.
     */
    public static void checkAllPermissions(Permission... permissions)
        throws UserNotAuthenticatedException, UserNotAuthorizedException {

        // Authentication is checked first so that an anonymous caller gets
        // UserNotAuthenticatedException; hasAllPermissions alone would just return false and
        // produce a permissions error instead.
        checkAuthenticated();

        if (!hasAllPermissions(permissions)) {
            throw new RequiresAllPermissionsException("User not authorized.", permissions);
        }
    }

    /**
     * Checks if the authenticated user is granted any of the specified permissions.
     *
     * @param permissions the required permissions to check.
     *
     * @throws UserNotAuthenticatedException if the authenticated user is not logged in.
     * @throws UserNotAuthorizedException if the authenticated user does not have any of the specified permissions.
     */
    public static void checkAnyPermissions(Permission... permissions)
        throws UserNotAuthenticatedException, UserNotAuthorizedException {

        // Same ordering as checkAllPermissions: authentication failure takes precedence over
        // authorization failure.
        checkAuthenticated();

        if (!hasAnyPermissions(permissions)) {
            throw new RequiresAnyPermissionsException("User not authorized.", permissions);
        }
    }

    /**
     * Checks if the current user is authenticated.
     *
     * @throws UserNotAuthenticatedException if the user is not authenticated.
     */
    public static void checkAuthenticated()
        throws UserNotAuthenticatedException {

        if (!isAuthenticated()) {
            throw new UserNotAuthenticatedException("User not authenticated.");
        }
    }

    /**
     * Throws when nothing is set, so calling it twice, or without initialize, is an error rather
     * than a no-op.
     */
    public static void cleanup() {
        CurrentUserDetails cud = THREAD_LOCAL.get();
        if (cud != null) {
            THREAD_LOCAL.remove();
        } else {
            throw new IllegalStateException("Current user details not set.");
        }
    }

    /**
     * All getters and isAuthenticated go through here. Calling them outside an initialize/cleanup
     * bracket throws IllegalStateException instead of returning null or false.
     */
    private static CurrentUserDetails getCurrentUserDetails() {
        CurrentUserDetails cud = THREAD_LOCAL.get();
        if (cud != null) {
            return cud;
        } else {
            throw new IllegalStateException("Current user details not set.");
        }
    }

    /**
     * Returns the host name of the HTTP client.
     *
     * @return the host name of the HTTP client or {@code null} if not available.
     */
    public static String getSessionHttpClientHost() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.sessionHttpClientHost;
    }

    /**
     * Returns the host name of the HTTP server.
     *
     * @return the host name of the HTTP server or {@code null} if not available.
     */
    public static String getSessionHttpServerHost() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.sessionHttpServerHost;
    }

    /**
     * Returns local host name of the user's desktop PC.
     *
     * @return local host name of the user's desktop PC or {@code null} if not available.
     */
    public static String getSessionLocalHost() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.sessionLocalHost;
    }

    /**
     * Returns the origin of the authenticated user's session.
     *
     * @return the origin of the authenticated user's session.
     */
    public static UserSessionOrigin getSessionOrigin() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.sessionOrigin;
    }

    /**
     * Returns the authenticated user's session token.
     *
     * @return the authenticated user's session token or {@code null} if the user is not authenticated.
     */
    public static String getSessionToken() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.sessionToken;
    }

    /**
     * Returns the authenticated user's profile.
     *
     * @return the authenticated user's profile or {@code null} if the user is not authenticated.
     */
    public static UserProfile getUserProfile() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.userProfile;
    }

    /**
     * Checks if the authenticated user has all of the specified permissions.
     *
     * @param permissions the required permissions to check.
     *
     * @return <code>true</code> if the user is authenticated and has all the required permissions,
     *         <code>false</code> otherwise.
     */
    public static boolean hasAllPermissions(Permission... permissions) {

        boolean result = false;

        if (isAuthenticated()) {
            CurrentUserDetails cud = getCurrentUserDetails();

            UserProfile up = cud.userProfile;
            if (up != null) {
                // Starts true, so an empty permissions array passes for any authenticated user
                // with a profile. A missing profile always yields false.
                result = true;

                List<Permission> effPermissions = up.getEffectivePermission();

                for (Permission permission : permissions) {
                    // Stops at the first missing permission; e.g. effective [A, B] checked against
                    // (A, C) fails at C.
                    if (effPermissions.indexOf(permission) == -1) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks if the authenticated user has any of the specified permissions.
     *
     * @param permissions the required permissions to check.
     *
     * @return <code>true</code> if the user is authenticated and has any of the required permissions,
     *         <code>false</code> otherwise.
     */
    public static boolean hasAnyPermissions(Permission... permissions) {

        // Starts false, so an empty permissions array never passes.
        boolean result = false;

        if (isAuthenticated()) {
            CurrentUserDetails cud = getCurrentUserDetails();

            UserProfile up = cud.userProfile;
            if (up != null) {
                List<Permission> effPermissions = up.getEffectivePermission();

                for (Permission permission : permissions) {
                    if (effPermissions.indexOf(permission) != -1) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks if the authenticated user has the specified permission.
     *
     * @param permission the required permission to check.
     *
     * @return <code>true</code> if the user is authenticated and has the required permission,
     *         <code>false</code> otherwise.
     */
    public static boolean hasPermission(Permission permission) {
        // Equivalent to hasAnyPermissions with a single element; for example, (A) passes if A is
        // among the effective permissions.
        return isAuthenticated() && hasAnyPermissions(permission);
    }

    /**
     * Refuses to overwrite existing details so that nested or leaked set-ups are caught early; use
     * update to replace the details within a bracket.
     */
    public static void initialize(CurrentUserDetails currentUserDetails) {
        CurrentUserDetails cud = THREAD_LOCAL.get();
        if (cud == null) {
            THREAD_LOCAL.set(currentUserDetails);
        } else {
            throw new IllegalStateException("Current user details already set.");
        }
    }

    /**
     * Check if current user is authenticated.
     *
     * @return <code>true</code> if the current user is authenticated, <code>false</code> otherwise.
     */
    public static boolean isAuthenticated() {
        CurrentUserDetails cud = getCurrentUserDetails();
        return cud.authenticated;
    }

    /**
     * Only replaces details that are already set. Passing null leaves the thread as if cleanup had
     * run, so later getters throw and initialize is allowed again.
     */
    public static void update(CurrentUserDetails currentUserDetails) {
        CurrentUserDetails cud = THREAD_LOCAL.get();
        if (cud != null) {
            THREAD_LOCAL.set(currentUserDetails);
        } else {
            throw new IllegalStateException("Current user details not set.");
        }
    }
}
