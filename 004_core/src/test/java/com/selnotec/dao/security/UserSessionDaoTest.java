/*
 * Tests that deleting inactive user sessions removes only the sessions idle past the timeout and
 * returns them with their user. Each step runs in its own transaction from one
 * TransactionTemplate, so each insert and touch is committed before the next step reads it.
 * insertSession backdates a session's last activity, which sets how idle it is without the test
 * having to wait.
 */
package com.selnotec.dao.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserSession;
import com.selnotec.domain.model.security.UserSessionOrigin;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class UserSessionDaoTest
{
  /**
   * Idle limit in milliseconds passed to deleteInactiveUserSessions; sessions are backdated
   * relative to it, so 61 000 ms idle is past it and 50 000 ms is within it.
   */
  private static final long TIMEOUT = 60_000L;

  @Autowired
  private UserDao userDao;

  @Autowired
  private UserSessionDao userSessionDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void inactiveSessionsAreDeletedAndReturnedWithTheirUsers()
  {
    TransactionTemplate tx = new TransactionTemplate( transactionManager );
    Long userId = tx.execute( s -> userDao.insertUser( new User().withUsername( "session-user" )
                                                                 .withSystem( false )
                                                                 .withAccountStatus( UserAccountStatus.ACTIVE ) ) );
    // Idle 61 s against a 60 s timeout, so it must be deleted; its id is kept to match the
    // returned session at 53.
    Long inactiveId = tx.execute( s -> insertSession( userId, "inactive", TIMEOUT + 1_000L ) );
    // Idle 50 s, which leaves a 10 s margin so that the test's own run time cannot push it past
    // the timeout.
    tx.execute( s -> insertSession( userId, "active", TIMEOUT - 10_000L ) );
    // Backdated past the timeout like "inactive"; only the touch at 48 is expected to keep it from
    // being deleted.
    tx.execute( s -> insertSession( userId, "touched", TIMEOUT + 1_000L ) );

    // True for a known token; because "touched" survives the delete at 51, the test also shows
    // that the touch renews its activity.
    assertTrue( (boolean) tx.execute( s -> userSessionDao.touchUserSession( "touched" ) ) );
    // An unknown token gives false rather than an exception.
    assertFalse( (boolean) tx.execute( s -> userSessionDao.touchUserSession( "unknown" ) ) );

    List<UserSession> deleted = tx.execute( s -> userSessionDao.deleteInactiveUserSessions( TIMEOUT ) );
    assertEquals( 1, deleted.size() );
    assertEquals( inactiveId, deleted.get( 0 ).getId() );
    // Read after the transaction of 51 has ended, so the returned session has to carry its user
    // with it.
    assertEquals( "session-user", deleted.get( 0 ).getUser().getUsername() );
    assertFalse( (boolean) tx.execute( s -> userSessionDao.userSessionExists( "inactive" ) ) );
    assertTrue( (boolean) tx.execute( s -> userSessionDao.userSessionExists( "active" ) ) );
    assertNotNull( tx.execute( s -> userSessionDao.getUserSessionByToken( "touched" ) ) );
  }

  /**
   * Must run inside a transaction because it loads the user by id; the id it returns is read from
   * the session after insertUserSession, so the DAO sets it on the object.
   */
  private Long insertSession( Long userId, String token, long idleMillis )
  {
    Calendar lastActivityAt = Calendar.getInstance();
    // Last activity is now minus idleMillis; for example, 61 000 gives 61 s ago.
    lastActivityAt.setTimeInMillis( lastActivityAt.getTimeInMillis() - idleMillis );
    UserSession session = new UserSession().withToken( token )
                                           .withOrigin( UserSessionOrigin.GUI )
                                           .withUser( userDao.getUserById( userId ) )
                                           .withLastActivityAt( lastActivityAt )
                                           .withReauthRequested( false );
    userSessionDao.insertUserSession( session );
    return session.getId();
  }
}
