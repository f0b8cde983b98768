package com.selnotec.dao.security;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.security.UserSession;

import java.util.Calendar;
import java.util.List;

/**
 * Sessions of logged-in users.
 */
public class UserSessionDao
  extends AbstractDao
{
  /**
   * Inserts the session and sets its ID.
   */
  public void insertUserSession( UserSession userSession )
  {
    getSession().save( userSession );
  }

  /**
   * Deletes the sessions with no activity in the last {@code timeout} milliseconds.
   *
   * @return the deleted sessions.
   */
  public List<UserSession> deleteInactiveUserSessions( long timeout )
  {
    Calendar inactiveSince = Calendar.getInstance();
    inactiveSince.setTimeInMillis( inactiveSince.getTimeInMillis() - timeout );

    List<UserSession> sessions = getSession().createQuery(
        "from UserSession s where s.lastActivityAt < :inactiveSince", UserSession.class )
                                             .setParameter( "inactiveSince", inactiveSince )
                                             .list();
    for ( UserSession session : sessions )
    {
      getSession().delete( session );
    }
    return sessions;
  }

  public void deleteUserSession( Long userSessionId )
  {
    UserSession userSession = getUserSessionById( userSessionId );
    if ( userSession != null )
    {
      getSession().delete( userSession );
    }
  }

  public UserSession getUserSessionById( Long userSessionId )
  {
    return getSession().get( UserSession.class, userSessionId );
  }

  public UserSession getUserSessionByToken( String sessionToken )
  {
    return getSession().createQuery( "from UserSession s where s.token = :token", UserSession.class )
                       .setParameter( "token", sessionToken )
                       .uniqueResult();
  }

  /**
   * Sets the last activity of the session with the token to now.
   *
   * @return {@code false} if no session has the token.
   */
  public boolean touchUserSession( String sessionToken )
  {
    UserSession userSession = getUserSessionByToken( sessionToken );
    if ( userSession == null )
    {
      return false;
    }
    userSession.setLastActivityAt( Calendar.getInstance() );
    return true;
  }

  public void updateUserSession( UserSession userSession )
  {
    getSession().merge( userSession );
  }

  public boolean userSessionExists( String sessionToken )
  {
    return getSession().createQuery( "select count(s) from UserSession s where s.token = :token", Long.class )
                       .setParameter( "token", sessionToken )
                       .uniqueResult() > 0;
  }
}
