package com.selnotec.core.security;

import com.selnotec.core.IService;
import com.selnotec.domain.model.security.UserSession;

import java.util.List;

/**
 * This interface represents a user session service. It manages user sessions in the system.
 */
public interface IUserSessionService
    extends IService {

    /**
     * Inserts a new user session into the system.
     *
     * @param userSession the user session to add.
     *
     * @return the user session which was actually inserted (which is the input user session
     *         or another user session if none was inserted).
     */
    UserSession addUserSession(UserSession userSession);

    /**
     * Deletes inactive user sessions from the system.
     * <p>
     * Every active user session is touched with the new last active
     * date and time before the check for its inactivity is performed.
     *
     * @return a list of session tokens of deleted user sessions.
     */
    List<String> deleteInactiveUserSessions();

    /**
     * Deletes the user session with the specified ID.
     *
     * @param userSessionId the ID of the user session to delete.
     */
    void deleteUserSession(Long userSessionId);

    /**
     * Gets the user session with the specified ID from the system.
     *
     * @param userSessionId the ID of the user session which to get.
     *
     * @return the user session with the specified ID from the system.
     */
    UserSession getUserSessionById(Long userSessionId);

    /**
     * Gets the user session with the specified session token from the system.
     *
     * @param sessionToken the session token of the user session which to get.
     *
     * @return the user session with the specified session token from the system.
     */
    UserSession getUserSessionByToken(String sessionToken);

    /**
     * Touches a user session with the specified session token. The last active
     * date and time of the user session is updated to the current date and time.
     *
     * @param sessionToken the session token of the user session to touch.
     *
     * @return {@code true} if a user session was actually touched,
     *         {@code false} if no user session with the specified
     *         session token exists.
     */
    boolean touchUserSession(String sessionToken);

    /**
     * Updates an existing user session.
     *
     * @param userSession the user session to use for update; user session ID is examined to
     *                    find out the user session to update.
     */
    void updateUserSession(UserSession userSession);

    /**
     * Checks if a user session with the specified session token exists in the system.
     *
     * @param sessionToken the session token of the user session to check.
     *
     * @return {@code true} if a user session with the specified session token exists in the system,
     *         {@code false} otherwise.
     */
    boolean userSessionExists(String sessionToken);
}
