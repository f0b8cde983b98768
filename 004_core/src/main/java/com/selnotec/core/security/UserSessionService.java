/*
 * Provides user-session operations, each passed straight to UserSessionDao, except for
 * deleteInactiveUserSessions. That method removes sessions idle longer than the configured
 * timeout, writes one logout audit entry per removed session when the licensed AuditTrail feature
 * is on, and returns the removed tokens. The container must inject the DAO, the audit service and
 * the timeout through the @Required setters before any call.
 */
package com.selnotec.core.security;

import com.selnotec.core.AbstractService;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.dao.security.UserSessionDao;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Implements the <code>IUserSessionService</code> service interface.
 */
public class UserSessionService extends AbstractService
  implements IUserSessionService
{
  // -------------------------------------------------------------------------
  // Logging
  // -------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( UserSessionService.class );

  private IAuditTrailService auditTrailService;

  private UserSessionDao userSessionDao;

  /**
   * Passed unchanged to the DAO as the inactivity threshold; this class applies no unit or range
   * check.
   */
  private long userSessionTimeout;

  // -------------------------------------------------------------------------
  // IUserSessionService Interface
  // -------------------------------------------------------------------------

  @Override
  public UserSession addUserSession( UserSession userSession )
  {
    userSessionDao.insertUserSession( userSession );
    // Returns the same instance it was given, carrying whatever insertUserSession set on it, not a
    // reloaded copy.
    return userSession;
  }

  @Override
  public List<String> deleteInactiveUserSessions()
  {
    // Read once per call, so every session removed in one purge gets the same audit decision.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // The DAO deletes and returns the removed sessions in one step; the list is iterated below, so
    // it must not be null.
    List<UserSession> deletedSessions = userSessionDao.deleteInactiveUserSessions( userSessionTimeout );

    // Sized to the removed count, since exactly one token is added per session, in the DAO's
    // order.
    List<String> deletedSessionsTokens = new ArrayList<>( deletedSessions.size() );

    for ( UserSession deletedSession : deletedSessions )
    {
      User user = deletedSession.getUser();

      // The session's user must be non-null here, because its id and username become the audit
      // target. Example: with the flag on, three expired sessions give three LOGOUT entries and
      // three tokens; with it off, no entries and the same three tokens.
      if ( updateAuditTrail )
      {
        // store an audit trail entry
        auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_AUTHENTICATION, AuditTrailEntryType.LOGOUT )
                                             .withTargetObjectId( user.getId().toString() )
                                             .withTargetObjectName( user.getUsername() )
                                             .withBeforeDetails( null )
                                             .withAfterDetails( "SESSION_EXPIRED" ) );
      }

      // Collected whether or not auditing is on.
      deletedSessionsTokens.add( deletedSession.getToken() );
    }

    return deletedSessionsTokens;
  }

  @Override
  public void deleteUserSession( Long userSessionId )
  {
    userSessionDao.deleteUserSession( userSessionId );
  }

  @Override
  public UserSession getUserSessionById( Long userSessionId )
  {
    return userSessionDao.getUserSessionById( userSessionId );
  }

  @Override
  public UserSession getUserSessionByToken( String sessionToken )
  {
    return userSessionDao.getUserSessionByToken( sessionToken );
  }

  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  @Required
  public void setUserSessionDao( UserSessionDao userSessionDao )
  {
    this.userSessionDao = userSessionDao;
  }

  @Required
  public void setUserSessionTimeout( long userSessionTimeout )
  {
    this.userSessionTimeout = userSessionTimeout;
  }

  @Override
  public boolean touchUserSession( String sessionToken )
  {
    return userSessionDao.touchUserSession( sessionToken );
  }

  @Override
  public void updateUserSession( UserSession userSession )
  {
    userSessionDao.updateUserSession( userSession );
  }

  @Override
  public boolean userSessionExists( String sessionToken )
  {
    return userSessionDao.userSessionExists( sessionToken );
  }
}
