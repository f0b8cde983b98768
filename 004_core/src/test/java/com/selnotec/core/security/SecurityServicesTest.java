/*
 * Integration tests of the security services inside the full application context: logins,
 * sessions, account locks, users, groups, password change and reset, security tokens,
 * method-access checks and realm switching. Each test begins with an unauthenticated current user
 * and clears it afterwards. The tests share one context and database and mostly leave their users
 * in place, so each test uses usernames of its own. Tests that change shared settings (the realm,
 * config properties, licensed features) put them back in finally. runJob fires an internal Quartz
 * job in the "security" group and waits on a job listener until it has run, so the effects of the
 * unlock and session jobs can be asserted right after.
 */
package com.selnotec.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.selnotec.api.web.security.SecurityToken;
import com.selnotec.api.web.security.SecurityTokenCipherAlgorithm;
import com.selnotec.api.web.security.SecurityTokenUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.security.realm.DefaultSecurityRealm;
import com.selnotec.core.security.realm.DummySecurityRealm;
import com.selnotec.core.security.realm.jndi.JNDISecurityRealm;
import com.selnotec.domain.model.common.Result;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.LoginError;
import com.selnotec.domain.model.security.LoginOperationRequest;
import com.selnotec.domain.model.security.LoginOperationResult;
import com.selnotec.domain.model.security.LogoutError;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserAvatarType;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserSession;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.domain.model.security.UserStub;
import com.selnotec.domain.security.RequiresAuthentication;
import com.selnotec.domain.security.UserNotAuthenticatedException;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The security services as the server's context wires them (local database realm unless a test
 * switches the realm and switches it back).
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class SecurityServicesTest
{
  @Autowired
  private ISecurityService securityService;

  @Autowired
  private IUserService userService;

  @Autowired
  private IGroupService groupService;

  @Autowired
  private IUserSessionService userSessionService;

  @Autowired
  private IAuditTrailService auditTrailService;

  @Autowired
  private IInternalJobService internalJobService;

  /**
   * The internal Quartz scheduler; runJob attaches its listener here.
   */
  @Autowired
  private Scheduler internalScheduler;

  @Autowired
  private DataSource dataSource;

  /**
   * The context's live config properties; the realm test edits its security.realm.param.* keys and
   * removes them again.
   */
  @Autowired
  @Qualifier( "configProperties" )
  private Properties configProperties;

  @BeforeEach
  void setCurrentUser()
  {
    // Session token "test", GUI origin, not authenticated, so CurrentUser permission checks fail
    // until something else authenticates.
    CurrentUser.initialize( new CurrentUser.CurrentUserDetails().withSessionToken( "test" )
                                                                .withSessionOrigin( UserSessionOrigin.GUI )
                                                                .withAuthenticated( false ) );
  }

  @AfterEach
  void cleanupCurrentUser()
  {
    // Clears the current user so no test inherits another's.
    CurrentUser.cleanup();
  }

  @Test
  void adminCreatesUserAndGroupThenUserRunsOutOfAttemptsAndIsUnlockedByTheJob()
    throws Exception
  {
    // The admin account with password admin exists in the context's database.
    assertEquals( Result.SUCCESS, login( "admin", "admin", "t-admin" ).getResult() );
    assertTrue( securityService.isUserAuthenticated( "t-admin" ) );
    assertEquals( "admin", securityService.getAuthenticatedUserProfile( "t-admin" ).getUsername() );
    assertTrue( securityService.getAuthenticatedUserProfile( "t-admin" ).getEffectivePermission().isEmpty() );
    // A second login on a session that is already authenticated is refused.
    assertEquals( LoginError.ALREADY_AUTHENTICATED_IN_THIS_SESSION, login( "admin", "admin", "t-admin" ).getError() );

    Long janeId = userService.addUser( localUser( "jane", "secret-1" ) );
    Long abeId = userService.addUser( localUser( "abe", "secret-2" ) );
    // a first name is enough; the missing surname matches nothing
    userService.addUser( localUser( "rita", "secret-3" ).withSurname( null ) );
    // "rit" matches rita only, across every account status, even though rita has no surname.
    assertEquals( List.of( "rita" ), usernames( userService.getUserStubs( EnumSet.allOf( UserAccountStatus.class ), "rit" ) ) );
    Group operators = new Group();
    operators.setName( "operators" );
    operators.setSystem( false );
    Long groupId = groupService.addGroup( operators );

    // members added in the order jane, abe come back sorted by username
    Group update = groupService.getGroupById( groupId );
    // Only the user id is set; the username appears when the group is read back.
    update.getUserGroup().add( new UserGroup().withUser( new User().withId( janeId ) ).withGroup( update ) );
    update.getUserGroup().add( new UserGroup().withUser( new User().withId( abeId ) ).withGroup( update ) );
    groupService.updateGroup( update );
    assertEquals( List.of( "abe", "jane" ), groupService.getGroupById( groupId ).getUserGroup().stream()
                                                         .map( ug -> ug.getUser().getUsername() ).collect( Collectors.toList() ) );
    assertEquals( List.of( "abe", "jane" ), usernames( groupService.getGroupMembers( groupId ) ) );
    // "OPER" finds "operators", so the group search ignores case.
    assertEquals( List.of( "operators" ), groupService.getGroupStubs( "OPER" ).stream().map( GroupStub::getName ).collect( Collectors.toList() ) );

    assertEquals( Result.SUCCESS, securityService.logout( "t-admin" ).getResult() );
    assertFalse( securityService.isUserAuthenticated( "t-admin" ) );
    // The first logout removed the session, so a second one on the same token finds nothing.
    assertEquals( LogoutError.SESSION_NOT_FOUND, securityService.logout( "t-admin" ).getError() );

    // log in as the new user (name case does not matter), then run out of attempts
    assertEquals( Result.SUCCESS, login( "Jane", "secret-1", "t-jane" ).getResult() );
    securityService.logout( "t-jane" );
    // Four wrong passwords each give INVALID_USERNAME_OR_PASSWORD; the fifth, below, locks the
    // account.
    for ( int i = 1; i < 5; i++ )
    {
      assertEquals( LoginError.INVALID_USERNAME_OR_PASSWORD, login( "jane", "wrong", "t-jane" ).getError() );
    }
    LoginOperationResult locked = login( "jane", "wrong", "t-jane" );
    assertEquals( LoginError.ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS, locked.getError() );
    assertNotNull( locked.getResultDetail() );
    // While the account is locked even the right password is refused, with the same lock error.
    assertEquals( LoginError.ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS, login( "jane", "secret-1", "t-jane" ).getError() );
    assertEquals( List.of( "jane" ), usernames( userService.getUserStubs( EnumSet.of( UserAccountStatus.LOCKED ), null ) ) );

    // the lock has expired: the job unlocks the account
    Calendar past = Calendar.getInstance();
    past.add( Calendar.MINUTE, -1 );
    // A lock whose expiry is one minute past counts as expired when the unlock job runs.
    securityService.lockAccount( "jane", UserAccountLockReason.AUTO_TOO_MANY_LOGIN_ATTEMPTS, past );
    runJob( "UnlockUserAccountJob" );
    User jane = userService.getUserById( janeId );
    assertEquals( UserAccountStatus.ACTIVE, jane.getAccountStatus() );
    // Unlocking also resets the failed-attempt count to 0.
    assertEquals( 0, jane.getFailedLoginAttemptCount() );
    assertEquals( Result.SUCCESS, login( "jane", "secret-1", "t-jane" ).getResult() );
    securityService.logout( "t-jane" );

    // a manual lock holds until unlocked
    securityService.lockAccount( "jane", UserAccountLockReason.MANUAL, null );
    assertEquals( LoginError.ACCOUNT_LOCKED_MANUALLY, login( "jane", "secret-1", "t-jane" ).getError() );
    securityService.unlockAccount( "jane" );
    assertEquals( Result.SUCCESS, login( "jane", "secret-1", "t-jane" ).getResult() );
    securityService.logout( "t-jane" );
    // Locking an unknown user throws.
    assertThrows( ServiceException.class, () -> securityService.lockAccount( "nobody", UserAccountLockReason.MANUAL, null ) );
  }

  @Test
  void userSessionsAndTheJobThatDeletesInactiveOnesWithALogoutEntry()
    throws Exception
  {
    // the audit trail is a licensed feature
    ILicensedProductFeatures features = ( (AbstractService) AopTestUtils.getUltimateTargetObject( userSessionService ) ).getLicensedProductFeatures();
    TestLicensedProductFeatures.license( userSessionService, 10 );
    TestLicensedProductFeatures.license( auditTrailService, 10 );
    try
    {
      userService.addUser( localUser( "sam", "secret-3" ) );
      User sam = userService.getUserByUsername( "sam" );
      Calendar longAgo = Calendar.getInstance();
      // Two hours without activity, so the session job treats both sessions as inactive unless one
      // is touched.
      longAgo.add( Calendar.HOUR, -2 );
      UserSession stale = userSessionService.addUserSession( session( "t-stale", sam, longAgo ) );
      UserSession touched = userSessionService.addUserSession( session( "t-touched", sam, longAgo ) );
      assertNotNull( stale.getId() );
      assertEquals( "t-stale", userSessionService.getUserSessionById( stale.getId() ).getToken() );

      // touchUserSession refreshes the last-activity time of a known token and returns false for
      // an unknown one.
      assertTrue( userSessionService.touchUserSession( "t-touched" ) );
      assertFalse( userSessionService.touchUserSession( "t-unknown" ) );
      assertTrue( userSessionService.getUserSessionByToken( "t-touched" ).getLastActivityAt().after( longAgo ) );
      UserSession reauth = userSessionService.getUserSessionByToken( "t-touched" ).withReauthRequested( true );
      userSessionService.updateUserSession( reauth );
      assertTrue( userSessionService.getUserSessionByToken( "t-touched" ).getReauthRequested() );

      // The job deletes t-stale, while t-touched survives because it was just touched.
      runJob( "UserSessionJob" );

      assertFalse( userSessionService.userSessionExists( "t-stale" ) );
      assertTrue( userSessionService.userSessionExists( "t-touched" ) );
      // The deleted session leaves exactly one LOGOUT audit entry marked SESSION_EXPIRED for sam,
      // matched on sam's id as a string.
      assertEquals( 1, new JdbcTemplate( dataSource ).queryForObject(
        "select count(*) from qd_audit_trail_entry where type = 'LOGOUT' and target_object_id = ? and after_details = 'SESSION_EXPIRED'",
        Integer.class, sam.getId().toString() ) );

      userSessionService.deleteUserSession( touched.getId() );
      assertNull( userSessionService.getUserSessionByToken( "t-touched" ) );
    }
    finally
    {
      ( (AbstractService) AopTestUtils.getUltimateTargetObject( userSessionService ) ).setLicensedProductFeatures( features );
      ( (AbstractService) AopTestUtils.getUltimateTargetObject( auditTrailService ) ).setLicensedProductFeatures( features );
    }
  }

  @Test
  void usersAreAddedUpdatedAndDeletedLogicallyOrPhysically()
  {
    Long id = userService.addUser( localUser( "carl", "secret-4" ) );
    // A second user with the same username is refused.
    assertThrows( ServiceException.class, () -> userService.addUser( localUser( "carl", "x" ) ) );

    User update = userService.getUserById( id );
    update.setUsername( "carla" );
    update.setFirstName( "Carla" );
    userService.updateUser( update, true );
    assertEquals( "Carla", userService.getUserByUsername( "carla" ).getFirstName() );
    assertEquals( Result.SUCCESS, login( "carla", "secret-4", "t-carla" ).getResult() );
    securityService.logout( "t-carla" );

    // a profile update keeps the username
    User profile = userService.getUserById( id );
    profile.setUsername( "other" );
    profile.setSurname( "Doe" );
    userService.updateUserProfile( profile );
    // The lookup still works under "carla", so the profile update kept the username and saved the
    // surname.
    assertEquals( "Doe", userService.getUserByUsername( "carla" ).getSurname() );

    userService.updateUserPermissions( id, Collections.<Permission>emptySet() );
    assertTrue( userService.getEffectivePermissions( id ).isEmpty() );

    // Logical deletion keeps the row, sets the status to DELETED and renames the user with a
    // DELETED- prefix, so the old name no longer logs in.
    userService.deleteUser( id, true );
    User deleted = userService.getUserById( id );
    assertEquals( UserAccountStatus.DELETED, deleted.getAccountStatus() );
    assertTrue( deleted.getUsername().startsWith( "DELETED-" ) );
    assertTrue( usernames( userService.getUserStubs( EnumSet.of( UserAccountStatus.DELETED ), null ) ).contains( deleted.getUsername() ) );
    assertEquals( LoginError.INVALID_USERNAME_OR_PASSWORD, login( "carla", "secret-4", "t-carla" ).getError() );

    // Physical deletion removes the row, so the lookup gives null.
    userService.deleteUser( id, false );
    assertNull( userService.getUserById( id ) );
    Long adminId = userService.getUserByUsername( "admin" ).getId();
    // admin can't be deleted, and an unknown id such as -1 throws.
    assertThrows( ServiceException.class, () -> userService.deleteUser( adminId, false ) );
    assertThrows( ServiceException.class, () -> userService.deleteUser( -1L, false ) );
  }

  @Test
  void groupsAreAddedRenamedAndDeleted()
  {
    Group group = new Group();
    group.setName( "auditors" );
    group.setSystem( false );
    Long id = groupService.addGroup( group );
    // Adding the same group again, with the same name, is refused.
    assertThrows( ServiceException.class, () -> groupService.addGroup( group ) );

    Group update = groupService.getGroupById( id );
    update.setName( "reviewers" );
    groupService.updateGroup( update );
    assertEquals( id, groupService.getGroupByName( "reviewers" ).getId() );
    assertNull( groupService.getGroupByName( "auditors" ) );

    groupService.deleteGroup( id );
    assertNull( groupService.getGroupById( id ) );
    // Once the group is deleted, listing its members or deleting it again throws.
    assertThrows( ServiceException.class, () -> groupService.getGroupMembers( id ) );
    assertThrows( ServiceException.class, () -> groupService.deleteGroup( id ) );
  }

  @Test
  void profilesPasswordChangeAndResetByMail()
    throws Exception
  {
    userService.addUser( localUser( "dana", "secret-5" ) );
    assertEquals( "dana", securityService.getUserProfileByUsername( "dana" ).getUsername() );
    // The email lookup ignores case.
    assertEquals( "dana", securityService.getUserProfileByEmail( "DANA@example.test" ).getUsername() );
    assertNull( securityService.getUserProfileByUsername( "nobody" ) );
    assertNull( securityService.getUserProfileByEmail( "nobody@example.test" ) );

    assertThrows( ServiceException.class, () -> securityService.changePassword( "dana", "wrong", "secret-6" ) );
    // The password change is refused for admin even with its correct password.
    assertThrows( ServiceException.class, () -> securityService.changePassword( "admin", "admin", "other" ) );
    securityService.changePassword( "dana", "secret-5", "secret-6" );
    assertEquals( LoginError.INVALID_USERNAME_OR_PASSWORD, login( "dana", "secret-5", "t-dana" ).getError() );
    assertEquals( Result.SUCCESS, login( "dana", "secret-6", "t-dana" ).getResult() );
    securityService.logout( "t-dana" );

    GreenMail mail = new GreenMail( new ServerSetup( 3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP ) );
    mail.start();
    try
    {
      // The given base URL goes into the mail, which carries the token as a passwordResetToken
      // query parameter.
      securityService.resetPasswordInit( "dana", "http://localhost:8080/reset" );
      assertTrue( mail.waitForIncomingEmail( 10000, 1 ) );
      MimeMessage message = mail.getReceivedMessages()[0];
      assertEquals( "dana@example.test", message.getAllRecipients()[0].toString() );
      // The body is quoted-printable, so soft line breaks "=\r\n" are removed first to rejoin the
      // token.
      String body = GreenMailUtil.getBody( message ).replaceAll( "=\\r?\\n", "" ).trim();
      // 19 is the length of "passwordResetToken=", so the substring is everything after it to the
      // end of the trimmed body; "=3D" is quoted-printable for "=", and URL decoding undoes the
      // query encoding.
      String token = URLDecoder.decode( body.substring( body.indexOf( "passwordResetToken=" ) + 19 ).replace( "=3D", "=" ),
                                        StandardCharsets.UTF_8 );

      // An altered token is refused, and the real token still works after that.
      assertThrows( ServiceException.class, () -> securityService.resetPasswordFinish( "x" + token, "secret-7" ) );
      securityService.resetPasswordFinish( token, "secret-7" );
      assertEquals( Result.SUCCESS, login( "dana", "secret-7", "t-dana" ).getResult() );
      securityService.logout( "t-dana" );
    }
    finally
    {
      mail.stop();
    }
  }

  @Test
  void securityTokenAndPermissionChecks()
    throws Exception
  {
    // The token is decrypted with AES-256 and the configured cipher key to read its principal and
    // validity.
    SecurityToken token = SecurityTokenUtils.decrypt( SecurityTokenCipherAlgorithm.AES_256,
                                                      configProperties.getProperty( "security.securityTokenCipherKey" ),
                                                      securityService.createEncryptedSecurityToken( "admin" ) );
    assertEquals( "admin", token.getPrincipal() );
    // Valid for more than 3,500,000 ms from now, just under an hour.
    assertTrue( token.getValidTo().getTime() > System.currentTimeMillis() + 3500000 );

    // An unknown session is not authenticated, even when no permissions are required.
    assertThrows( UserNotAuthenticatedException.class, () -> securityService.checkAuthenticatedUserPermissions(
      "t-none", EnumSet.noneOf( Permission.class ), EnumSet.noneOf( Permission.class ) ) );
    assertThrows( UserNotAuthenticatedException.class, () -> securityService.checkMethodAccess(
      getClass().getDeclaredMethod( "guarded" ), getClass(), "t-none" ) );
    // open has no @RequiresAuthentication, so a null session token passes.
    securityService.checkMethodAccess( getClass().getDeclaredMethod( "open" ), getClass(), null );
    // The current user set in setCurrentUser is unauthenticated, so the static checks fail.
    assertThrows( UserNotAuthenticatedException.class, CurrentUser::checkAllPermissions );
    assertFalse( CurrentUser.hasAllPermissions() );

    // The login result is not checked; the checks below would throw if it had failed.
    login( "admin", "admin", "t-check" );
    securityService.checkAuthenticatedUserPermissions( "t-check", EnumSet.noneOf( Permission.class ), EnumSet.noneOf( Permission.class ) );
    securityService.checkMethodAccess( getClass().getDeclaredMethod( "guarded" ), getClass(), "t-check" );
    securityService.logout( "t-check" );
  }

  @Test
  void ldapAndDummyRealmsChosenBySettingsWithAdminAlwaysLocal()
    throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig( "dc=example,dc=test" );
    // Port 0 lets the listener take a free port, read back through getListenPort.
    config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig( "ldap", InetAddress.getByName( "127.0.0.1" ), 0, null ) );
    InMemoryDirectoryServer ldap = new InMemoryDirectoryServer( config );
    ldap.add( "dn: dc=example,dc=test", "objectClass: domain", "dc: example" );
    ldap.add( "dn: ou=people,dc=example,dc=test", "objectClass: organizationalUnit", "ou: people" );
    // lucy's password is stored in plain text, while max's below is an {SSHA} hash for the COMPARE
    // check.
    ldap.add( "dn: uid=lucy,ou=people,dc=example,dc=test", "objectClass: inetOrgPerson", "uid: lucy", "cn: Lucy Gray",
              "givenName: Lucy", "sn: Gray", "mail: lucy@example.test", "telephoneNumber: +420 601 123 456",
              "userPassword: lucy-pw" );
    ldap.add( "dn: uid=max,ou=people,dc=example,dc=test", "objectClass: inetOrgPerson", "uid: max", "cn: Max Moor",
              "givenName: Max", "sn: Moor", "mail: max@example.test", "userPassword: " + ssha( "max-pw" ) );
    ldap.startListening();

    // The proxy is unwrapped so the realm class can be set on the service itself.
    SecurityService target = AopTestUtils.getUltimateTargetObject( securityService );
    try
    {
      configProperties.setProperty( "security.realm.param.connectionUrl", "ldap://127.0.0.1:" + ldap.getListenPort() );
      configProperties.setProperty( "security.realm.param.userBase", "ou=people,dc=example,dc=test" );
      configProperties.setProperty( "security.realm.param.phoneNumberParserImplementation",
                                    "com.selnotec.core.security.realm.GooglePhoneNumberParser" );
      useRealm( target, JNDISecurityRealm.class.getName() );

      assertEquals( Result.SUCCESS, login( "lucy", "lucy-pw", "t-lucy" ).getResult() );
      User lucy = userService.getUserByUsername( "lucy" );
      // The LDAP user is copied into the local database with its DN as external id.
      assertEquals( "uid=lucy,ou=people,dc=example,dc=test", lucy.getExternalId() );
      assertEquals( "Gray", lucy.getSurname() );
      // The phone number is parsed by the configured parser, and +420 gives country code 420.
      assertEquals( "420", lucy.getWorkPhoneNumber().getCountryCode() );
      securityService.logout( "t-lucy" );
      assertEquals( LoginError.INVALID_USERNAME_OR_PASSWORD, login( "lucy", "wrong", "t-lucy" ).getError() );
      assertEquals( LoginError.INVALID_USERNAME_OR_PASSWORD, login( "nobody", "x", "t-lucy" ).getError() );
      // admin logs in even under the LDAP realm.
      assertEquals( Result.SUCCESS, login( "admin", "admin", "t-lucy" ).getResult() );
      securityService.logout( "t-lucy" );

      // the password compared with the stored {SSHA} hash
      configProperties.setProperty( "security.realm.param.authCheckMethod", "COMPARE" );
      useRealm( target, JNDISecurityRealm.class.getName() );
      assertEquals( Result.SUCCESS, login( "max", "max-pw", "t-max" ).getResult() );
      securityService.logout( "t-max" );
      assertEquals( LoginError.INVALID_USERNAME_OR_PASSWORD, login( "max", "wrong", "t-max" ).getError() );

      // The dummy realm accepts any name and password and creates a local user with an external
      // id.
      useRealm( target, DummySecurityRealm.class.getName() );
      assertEquals( Result.SUCCESS, login( "anyone", "anything", "t-anyone" ).getResult() );
      assertNotNull( userService.getUserByUsername( "anyone" ).getExternalId() );
      securityService.logout( "t-anyone" );

      // a required realm parameter missing: the realm is refused
      configProperties.remove( "security.realm.param.userBase" );
      // initialize fails without userBase.
      assertThrows( ServiceException.class, () -> useRealm( target, JNDISecurityRealm.class.getName() ) );
    }
    finally
    {
      // The realm parameters are cleared before the default realm is initialized again, so it
      // doesn't pick up the LDAP settings.
      configProperties.keySet().removeIf( k -> k.toString().startsWith( "security.realm.param." ) );
      useRealm( target, DefaultSecurityRealm.class.getName() );
      ldap.shutDown( true );
    }
  }

  @RequiresAuthentication( true )
  void guarded()
  {
  }

  void open()
  {
  }

  /**
   * Setting the class alone is not enough: initialize applies the class and the current realm
   * parameters, and throws if they don't fit.
   */
  private static void useRealm( SecurityService target, String realmClass )
  {
    target.setSecurityRealmImplementation( realmClass );
    target.initialize();
  }

  /**
   * Builds an {SSHA} value: SHA-1 over the password bytes then the salt, followed by the 8-byte
   * salt, so 20 + 8 = 28 bytes encoded as 40 Base64 characters.
   */
  private static String ssha( String password )
    throws Exception
  {
    byte[] salt = "8-bytes!".getBytes( StandardCharsets.ISO_8859_1 );
    MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
    digest.update( password.getBytes( StandardCharsets.ISO_8859_1 ) );
    digest.update( salt );
    byte[] hash = digest.digest();
    byte[] stored = new byte[hash.length + salt.length];
    System.arraycopy( hash, 0, stored, 0, hash.length );
    System.arraycopy( salt, 0, stored, hash.length, salt.length );
    return "{SSHA}" + Base64.getEncoder().encodeToString( stored );
  }

  /**
   * Every login goes through the service with GUI origin on the given session token.
   */
  private LoginOperationResult login( String username, String password, String sessionToken )
  {
    LoginOperationRequest request = new LoginOperationRequest();
    request.setUsername( username );
    request.setPassword( password );
    request.setSessionToken( sessionToken );
    request.setSessionOrigin( UserSessionOrigin.GUI );
    return securityService.login( request );
  }

  private static User localUser( String username, String password )
  {
    User user = new User().withUsername( username )
                          .withSystem( false )
                          .withFirstName( username )
                          .withSurname( "Tester" )
                          .withEmail( username + "@example.test" )
                          .withAvatarType( UserAvatarType.NONE );
    user.setPassword( password );
    return user;
  }

  private static UserSession session( String token, User user, Calendar lastActivityAt )
  {
    return new UserSession().withToken( token )
                            .withOrigin( UserSessionOrigin.GUI )
                            .withUser( user )
                            .withLastActivityAt( lastActivityAt )
                            .withReauthRequested( false );
  }

  /**
   * The usernames keep the order of the stubs, so tests can assert on sorting.
   */
  private static List<String> usernames( List<UserStub> stubs )
  {
    return stubs.stream().map( UserStub::getUsername ).collect( Collectors.toList() );
  }

  /**
   * Fires the internal security job now and waits until it has run.
   */
  private void runJob( String name )
    throws Exception
  {
    // Counted down once the job has run, and the job's exception, if any, is kept for the
    // assertion.
    CountDownLatch done = new CountDownLatch( 1 );
    AtomicReference<JobExecutionException> error = new AtomicReference<>();
    JobListenerSupport listener = new JobListenerSupport()
    {
      @Override
      public String getName()
      {
        // The name is unique per job, and removeJobListener uses it to find this listener.
        return "test-" + name;
      }

      @Override
      public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
      {
        error.set( jobException );
        done.countDown();
      }
    };
    // The listener is added before the trigger so a quick run is not missed, and it matches only
    // the named job in the "security" group.
    internalScheduler.getListenerManager().addJobListener( listener, KeyMatcher.keyEquals( new JobKey( name, "security" ) ) );
    try
    {
      internalJobService.triggerJob( "security", name );
      // Waits at most 30 seconds; then the job must have run and thrown nothing.
      assertTrue( done.await( 30, TimeUnit.SECONDS ) );
      assertNull( error.get() );
    }
    finally
    {
      // Removed in finally so listeners don't pile up across runJob calls.
      internalScheduler.getListenerManager().removeJobListener( listener.getName() );
    }
  }
}
