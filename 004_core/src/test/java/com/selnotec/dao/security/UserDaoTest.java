/*
 * Checks the user and group DAOs against the database of the shared Spring test context. Each step
 * runs in its own transaction from tx(), so an object returned by one step is detached in the
 * next. The checks cover the seeded admin, the lifting of expired locks, stub queries and their
 * order, and membership changes from either side. They also cover one object per row, changes
 * written at commit, and lazy loading. Users come from insert with names unique to each check, and
 * the admin password is set back after it has been changed.
 */
package com.selnotec.dao.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.common.security.crypto.MessageDigest;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPasswordHashAlgorithm;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.LazyInitializationException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class UserDaoTest
{
  @Autowired
  private UserDao userDao;

  @Autowired
  private GroupDao groupDao;

  @Autowired
  private DataSource dataSource;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void adminIsAddedOnceWithPasswordAdmin()
    throws Exception
  {
    // The admin row comes from the security data script.
    User admin = tx().execute( s -> userDao.getUserByUsername( "admin" ) );
    assertTrue( admin.isSystem() );
    assertEquals( UserAccountStatus.ACTIVE, admin.getAccountStatus() );
    assertEquals( UserPasswordHashAlgorithm.SHA_256, admin.getPasswordHashAlgorithm() );
    // The stored password is the Base64 text of the SHA-256 digest of "admin", computed here with
    // the project's MessageDigest.
    byte[] digest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 ).getDigest( "admin" );
    assertEquals( Base64.getEncoder().encodeToString( digest ), admin.getPassword() );

    // a later start keeps a changed password
    tx().executeWithoutResult( s -> userDao.getUserByUsername( "admin" ).setPassword( "changed" ) );
    // Re-running the security scripts must leave the edited password in place.
    new ResourceDatabasePopulator( new ClassPathResource( "db/schema/01-security.sql" ),
                                   new ClassPathResource( "db/data/01-security.sql" ) ).execute( dataSource );
    assertEquals( "changed", tx().execute( s -> userDao.getUserByUsername( "admin" ).getPassword() ) );
    // Writes back the original hash saved from the first read; getPassword on the detached object
    // still returns the value that was loaded.
    tx().executeWithoutResult( s -> userDao.getUserByUsername( "admin" ).setPassword( admin.getPassword() ) );
  }

  @Test
  void expiredLocksAreLiftedAndTheirUsersReturned()
  {
    Long expired = insert( "lock-expired" );
    Long running = insert( "lock-running" );
    Long manual = insert( "lock-manual" );
    tx().executeWithoutResult( s -> {
      // One lock ended a minute ago, one ends in ten minutes, and the manual lock is set without
      // an end time.
      userDao.lockUser( userDao.getUserById( expired ), UserAccountLockReason.AUTO_TOO_MANY_LOGIN_ATTEMPTS,
                        inMinutes( -1 ) );
      userDao.lockUser( userDao.getUserById( running ), UserAccountLockReason.AUTO_TOO_MANY_LOGIN_ATTEMPTS,
                        inMinutes( 10 ) );
      userDao.lockUser( userDao.getUserById( manual ), UserAccountLockReason.MANUAL );
    } );

    // Only the expired lock is lifted and its user id returned; the running lock and the manual
    // lock stay.
    assertEquals( Collections.singletonList( expired ), tx().execute( s -> userDao.unlockUserAccountsWithExpiredLocks() ) );

    User unlocked = tx().execute( s -> userDao.getUserById( expired ) );
    // Lifting a lock also clears the reason and the end time.
    assertEquals( UserAccountStatus.ACTIVE, unlocked.getAccountStatus() );
    assertNull( unlocked.getAccountLockReason() );
    assertNull( unlocked.getAccountLockedTill() );
    assertEquals( UserAccountStatus.LOCKED, tx().execute( s -> userDao.getUserById( running ).getAccountStatus() ) );
    assertEquals( UserAccountStatus.LOCKED, tx().execute( s -> userDao.getUserById( manual ).getAccountStatus() ) );
  }

  @Test
  void userStubsAreSelectedByAccountStatusAndOrderedByUsername()
  {
    insert( "stub-b" );
    Long deleted = insert( "stub-a" );
    // The status change made on the loaded user is written at commit.
    tx().executeWithoutResult( s -> userDao.getUserById( deleted ).setAccountStatus( UserAccountStatus.DELETED ) );

    List<String> deletedNames = usernames( tx().execute( s -> userDao.getUserStubs( EnumSet.of( UserAccountStatus.DELETED ) ) ) );
    assertTrue( deletedNames.contains( "stub-a" ) );
    assertFalse( deletedNames.contains( "stub-b" ) );

    // An empty status set selects users of every status, here including the DELETED stub-a.
    List<String> allNames = usernames( tx().execute( s -> userDao.getUserStubs( EnumSet.noneOf( UserAccountStatus.class ) ) ) );
    assertTrue( allNames.containsAll( Arrays.asList( "admin", "stub-a", "stub-b" ) ) );
    // A sorted copy equal to the result shows that the DAO orders by username; Collections.sort
    // uses natural String order.
    List<String> sorted = new ArrayList<>( allNames );
    Collections.sort( sorted );
    assertEquals( sorted, allNames );
  }

  @Test
  void membershipsChangeFromEitherSideAndReportWhetherAnythingChanged()
  {
    Long anna = insert( "member-anna" );
    Long bob = insert( "member-bob" );
    Long groupId = tx().execute( s -> groupDao.insertGroup( group( "members" ) ) );

    // The first call changes the membership and returns true; the same set again returns false.
    assertTrue( (boolean) tx().execute( s -> userDao.updateGroups( userDao.getUserById( anna ), Collections.singleton( groupId ) ) ) );
    assertFalse( (boolean) tx().execute( s -> userDao.updateGroups( userDao.getUserById( anna ), Collections.singleton( groupId ) ) ) );
    assertEquals( Arrays.asList( "member-anna" ), usernames( tx().execute( s -> groupDao.getGroupMembers( groupId ) ) ) );

    // both sides show the change within the transaction
    tx().executeWithoutResult( s -> {
      Group group = groupDao.getGroupById( groupId );
      // Setting the members to bob alone replaces anna, so the call returns true.
      assertTrue( groupDao.updateMembers( group, new HashSet<>( Arrays.asList( bob ) ) ) );
      // Both the group's list and each user's list show the change before commit.
      assertEquals( 1, group.getUserGroup().size() );
      assertTrue( userDao.getUserById( anna ).getUserGroup().isEmpty() );
      assertEquals( groupId, userDao.getUserById( bob ).getUserGroup().get( 0 ).getGroup().getId() );
    } );
    // The same member set a second time reports no change.
    assertFalse( (boolean) tx().execute( s -> groupDao.updateMembers( groupDao.getGroupById( groupId ), Collections.singleton( bob ) ) ) );
    assertEquals( Arrays.asList( "member-bob" ), usernames( tx().execute( s -> groupDao.getGroupMembers( groupId ) ) ) );

    // Deleting the group also clears bob's membership.
    tx().executeWithoutResult( s -> groupDao.deleteGroup( groupId ) );
    assertTrue( (boolean) tx().execute( s -> userDao.getUserById( bob ).getUserGroup().isEmpty() ) );
  }

  @Test
  void aRowIsOneObjectWithinATransaction()
  {
    Long id = insert( "identity" );
    tx().executeWithoutResult( s -> {
      User user = userDao.getUserByUsername( "identity" );
      user.setFailedLoginAttemptCount( 3 );
      // Both lookups in the session give the object already changed, so updateUser gets that same
      // object.
      assertSame( user, userDao.getUserById( id ) );
      userDao.updateUser( userDao.getUserById( id ) );
    } );
    // The count of 3 set on the loaded user was written.
    assertEquals( Integer.valueOf( 3 ), tx().execute( s -> userDao.getUserById( id ).getFailedLoginAttemptCount() ) );
  }

  @Test
  void changesOfLoadedObjectsAreWrittenAtCommit()
  {
    Long id = insert( "dirty" );
    tx().executeWithoutResult( s -> {
      User user = userDao.getUserById( id );
      user.setAccountStatus( UserAccountStatus.DELETED );
      // The username changes too, so a lookup by the new name proves the write.
      user.setUsername( "DELETED-1-dirty" );
    } );
    User user = tx().execute( s -> userDao.getUserByUsername( "DELETED-1-dirty" ) );
    assertEquals( UserAccountStatus.DELETED, user.getAccountStatus() );
  }

  @Test
  void initializeLoadsALazyCollectionForUseAfterTheTransaction()
  {
    Long id = insert( "lazy" );
    Long groupId = tx().execute( s -> groupDao.insertGroup( group( "lazy-group" ) ) );
    tx().executeWithoutResult( s -> userDao.updateGroups( userDao.getUserById( id ), Collections.singleton( groupId ) ) );

    User notInitialized = tx().execute( s -> userDao.getUserById( id ) );
    // The user came back from a committed transaction with its groups not loaded, so touching them
    // throws.
    assertThrows( LazyInitializationException.class, () -> notInitialized.getUserGroup().size() );

    User initialized = tx().execute( s -> {
      User user = userDao.getUserById( id );
      // Loads the collection while the session is open, so it can be read after commit.
      userDao.initialize( user.getUserGroup() );
      return user;
    } );
    UserGroup userGroup = initialized.getUserGroup().get( 0 );
    assertEquals( "lazy-group", userGroup.getGroup().getName() );
    // The membership points back to the same user object.
    assertSame( initialized, userGroup.getUser() );
  }

  /**
   * A new template on each call; each execute is a separate transaction that commits on return.
   */
  private TransactionTemplate tx()
  {
    return new TransactionTemplate( transactionManager );
  }

  /**
   * Inserts an active, non-system user with no failed logins and returns its id.
   */
  private Long insert( String username )
  {
    return tx().execute( s -> userDao.insertUser( new User().withUsername( username )
                                                            .withSystem( false )
                                                            .withAccountStatus( UserAccountStatus.ACTIVE )
                                                            .withFailedLoginAttemptCount( 0 ) ) );
  }

  /**
   * Builds a non-system group with the given name; insertGroup stores it.
   */
  private static Group group( String name )
  {
    Group group = new Group();
    group.setName( name );
    group.setSystem( false );
    return group;
  }

  /**
   * The current time shifted by the given minutes; -1 gives one minute ago.
   */
  private static Calendar inMinutes( int minutes )
  {
    Calendar calendar = Calendar.getInstance();
    calendar.add( Calendar.MINUTE, minutes );
    return calendar;
  }

  /**
   * Keeps the input order, so order checks see the DAO's order.
   */
  private static List<String> usernames( List<UserStub> stubs )
  {
    List<String> usernames = new ArrayList<>();
    for ( UserStub stub : stubs )
    {
      usernames.add( stub.getUsername() );
    }
    return usernames;
  }
}
