package com.selnotec.core.security;

import com.selnotec.core.IService;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserProfile;
import com.selnotec.domain.model.security.UserStub;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * This interface is a user service. It manages users in the system.
 */
public interface IUserService
    extends IService {

    /**
     * Inserts a new user into the system.
     * <p/>
     * The following constraints apply:
     * <ul>
     *    <li>system users cannot be added programmatically</li>
     *    <li>username cannot be blank</li>
     *    <li>username must be unique</li>
     *    <li>e-mail cannot be blank</li>
     *    <li>e-mail must be unique</li>
     *    <li>user status must be LOCAL, DISABLED or PENDING_ACTIVATION</li>
     *    <li>first name or last name (or both) must be specified</li>
     *    <li>LDAP configuration must be specified if user status is EXTERNAL</li>
     *    <li>user domain user configuration must be specified if user status is EXTERNAL</li>
     * </ul>
     *
     * @param user the user to add.
     *
     * @return the ID of the newly added user.
     */
    Long addUser(User user);

    /**
     * Creates a password placeholder.
     * <p/>
     * The placeholder only contains digits derived from the specified password.
     * The generated digits are deterministic, that is, for the same clear password, the
     * same digits (and placeholder) will be generated.
     *
     * @param password the clear password to create placeholder for.
     *
     * @return a placeholder for the password containing a suffix of digits derived from the specified password.
     */
    String createPasswordPlaceholder(String password);

    /**
     * Deletes the user with the specified ID from the system.
     *
     * @param userId the ID of the user to delete.
     * @param logical logical delete flag; if {@code true}, the user is kept but marked as deleted: the account status
     *                is set to DELETED, the username is prefixed with "DELETED-" and a timestamp, and the user's
     *                permissions and groups are cleared; otherwise, the user is physically deleted.
     */
    void deleteUser(Long userId, boolean logical);

    /**
     * Returns the collection of all effective permissions for the user with the specified ID.
     *
     * @param userId the ID of the user to return permissions for.
     *
     * @return the collection of all effective permissions for the user with the specified ID.
     */
    List<EffectiveUserPermission> getEffectivePermissions(Long userId);

    /**
     * Returns the user with the specified ID or null if such a user does not exist.
     *
     * @param userId the ID of the user to return.
     * @return the user with the specified ID or null if such a user does not exist.
     */
    User getUserById(Long userId);

    /**
     * Returns the user with the specified username or null if such a user does not exist.
     *
     * @param username the username of the user to return.
     * @return the user with the specified username or null if such a user does not exist.
     */
    User getUserByUsername(String username);

    /**
     * Returns user properties (defaults).
     *
     * @return user properties (defaults).
     */
    User getUserDefaults();

    /**
     * Returns profile of the user with the specified ID.
     *
     * @param userId the ID of the user to return profile for.
     * @return the profile of the user with the specified ID.
     */
    UserProfile getUserProfile(Long userId);

    /**
     * Returns the user profile of the specified user.
     *
     * @param user the user to return profile for.
     * @return the profile of the specified user.
     */
    UserProfile getUserProfile(User user);

    /**
     * Returns user stubs for the specified user statuses.
     *
     * @param userStatuses    the allowed user statuses; if at least one status is specified,
     *                        the resulting list will only contain user stubs that have status
     *                        which is one of the specified statuses; if empty set is specified,
     *                        all user stubs are returned.
     * @param filterQuery a filter query to filter user stubs; may be {@code null} in which case no filtering takes place.
     *
     * @return user stubs for the specified user statuses.
     */
    List<UserStub> getUserStubs(Set<UserAccountStatus> userStatuses, String filterQuery);

    /**
     * Returns {@code true} if the specified user is external, i.e. the user represents a user account in the system domain.
     *
     * @param user the user to check.
     *
     * @return {@code true} if the specified user is external, i.e. the user represents a user account in the system domain;
     *         {@code false} otherwise.
     */
    boolean isExternalUser(User user);

    /**
     * Returns {@code true} if the specified user is a system user.
     *
     * @param user the user to check.
     *
     * @return {@code true} if the specified user is a system user; {@code false} otherwise.
     */
    boolean isSystemUser(User user);

    /**
     * Locks the user with the specified ID.
     *
     * @param userId     the ID of the user to lock.
     * @param lockReason the user account lock reason.
     */
    void lockUser(Long userId, UserAccountLockReason lockReason);

    /**
     * Locks the user with the specified ID.
     *
     * @param userId             the ID of the user to lock.
     * @param lockReason         the user account lock reason.
     * @param lockExpirationDate lock expiration date and time or {@code null} if the lock is permanent.
     */
    void lockUser(Long userId, UserAccountLockReason lockReason, Calendar lockExpirationDate);

    /**
     * Unlocks the user with the specified ID.
     *
     * @param userId the ID of the user to unlock.
     */
    void unlockUser(Long userId);

    /**
     * Unlocks all user accounts with lock expiration dates before the current date and time.
     *
     * @return a list of IDs of unlocked user accounts.
     */
    List<Long> unlockUserAccountsWithExpiredLocks();

    /**
     * Updates the user with the specified ID.
     * <p/>
     * The following constraints apply:
     * <ul>
     *    <li>username cannot be changed programmatically</li>
     *    <li>username cannot be blank</li>
     *    <li>username must be unique</li>
     *    <li>e-mail cannot be blank</li>
     *    <li>e-mail must be unique</li>
     *    <li>first name and last name cannot be changed programmatically (changed on the profile page only)</li>
     *    <li>first name or last name (or both) must be specified</li>
     *    <li>unique ID cannot be changed programmatically</li>
     *    <li>user domain user configuration cannot be changed programmatically</li>
     * </ul>
     *
     * @param user           the user to update; username, name, selnotec user profile and user domain user configuration
     *                       cannot be updated if the user is a system user which can happen if this method is called programmatically.
     * @param isAudited      audit trail flag; if {@code true}, the changes are recorded in the audit trail (provided the
     *                       audit trail feature is licensed); otherwise, no audit trail entries are written.
     */
    void updateUser(User user, boolean isAudited);

    /**
     * Updates user's set of permission to the set of specified permissions.
     *
     * @param userId    the ID of the user to update.
     * @param permissions the new set of permissions for the user with the ID specified above.
     */
    void updateUserPermissions(Long userId, Set<Permission> permissions);

    /**
     * Updates the user's profile.
     *
     * @param user         the user with updated profile (first name, last name and e-mail only).
     */
    void updateUserProfile(User user);
}
