package com.selnotec.core.security;

import com.selnotec.api.web.security.SecurityToken;
import com.selnotec.api.web.security.SecurityTokenCipherAlgorithm;
import com.selnotec.api.web.security.SecurityTokenUtils;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.security.realm.DigestPasswordMatcher;
import com.selnotec.core.security.realm.ISecurityRealm;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.common.Result;
import com.selnotec.domain.model.security.BasicUserProfile;
import com.selnotec.domain.model.security.LoginError;
import com.selnotec.domain.model.security.LoginOperationRequest;
import com.selnotec.domain.model.security.LoginOperationResult;
import com.selnotec.domain.model.security.LogoutError;
import com.selnotec.domain.model.security.LogoutOperationResult;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserProfile;
import com.selnotec.domain.model.security.UserSession;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.domain.model.security.UserStub;
import com.selnotec.domain.security.RequiresAllPermissions;
import com.selnotec.domain.security.RequiresAllPermissionsException;
import com.selnotec.domain.security.RequiresAnyPermissions;
import com.selnotec.domain.security.RequiresAnyPermissionsException;
import com.selnotec.domain.security.RequiresAuthentication;
import com.selnotec.domain.security.UserNotAuthenticatedException;
import com.selnotec.domain.security.UserNotAuthorizedException;
import com.selnotec.domain.type.FormattedTimestamp;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * The security service provides project-specific login, logout,
 * security token generation, validation of user permissions,
 * account locking and unlocking, and other functions.
 */
public class SecurityService
  extends AbstractService
  implements ISecurityService
{
  private static final Logger log = LoggerFactory.getLogger( SecurityService.class );

  private static final String SECURITY_REALM_CONFIG_PARAM_PREFIX = "security.realm.param.";

  /**
   * The security realm.
   */
  private ISecurityRealm securityRealm;

  /**
   * The security realm implementation class.
   */
  private String securityRealmImplementation;

  /**
   * The maximum number of failed login attempts allowed per user.
   */
  private int maxFailedLoginAttempts;

  /**
   * The number of milliseconds an encrypted security token is valid for.
   */
  private int securityTokenValidFor;

  /**
   * The symmetric cipher algorithm.
   */
  private SymmetricCipherAlgorithm symmetricCipherAlgorithm;

  /**
   * The symmetric cipher key.
   */
  private String symmetricCipherKey;

  /**
   * The audit trail service.
   */
  private IAuditTrailService auditTrailService;

  /**
   * The config properties. Parameters prefixed with
   * {@code security.realm.param.} are passed to the security realm.
   */
  private Properties configProperties;

  /**
   * The application config service.
   */
  private IApplicationConfigService applicationConfigService;

  /**
   * The user service.
   */
  private IUserService userService;

  /**
   * The user session service.
   */
  private IUserSessionService userSessionService;

  /**
   * The mail sender and the sender address of the password reset messages.
   */
  private MailSender mailSender;
  private String mailFrom;

  /**
   * Creates an encrypted security token for the specified principal name.
   * The format of the security token is implementation specific and is
   * not standardized.
   *
   * @param principalName the principal name.
   *
   * @return an encrypted security token for the specified principal name.
   */
  @Override
  public String createEncryptedSecurityToken( String principalName )
  {
    // Expiry = now + securityTokenValidFor milliseconds. For example, 3600000 gives a token valid
    // for one hour from creation. Being an int, the validity tops out near 24.8 days.
    Calendar validTo = Calendar.getInstance();
    validTo.add( Calendar.MILLISECOND, securityTokenValidFor );

    // A null principal is encrypted as an empty name, so a token is always produced.
    SecurityToken securityToken = new SecurityToken( principalName == null ? "" : principalName,
                                                     validTo.getTime() );

    try
    {
      // The configured cipher's name must match a SecurityTokenCipherAlgorithm constant exactly.
      // Otherwise valueOf throws IllegalArgumentException, which the catch below does not wrap.
      SecurityTokenCipherAlgorithm algorithm = SecurityTokenCipherAlgorithm.valueOf( symmetricCipherAlgorithm.getName() );
      return SecurityTokenUtils.encrypt( algorithm, symmetricCipherKey, securityToken );
    }
    catch ( SecurityException e )
    {
      throw new ServiceException( "Error creating encrypted security token.", e );
    }
  }

  /**
   * Checks whether the caller is authenticated.
   *
   * @param sessionToken the session token of the caller's web session.
   *
   * @return {@code true} if the caller is authenticated, {@code false}
   *         otherwise.
   */
  @Override
  public boolean isUserAuthenticated( String sessionToken )
  {
    return userSessionService.userSessionExists( sessionToken );
  }

  /**
   * Returns the {@link UserProfile} of the authenticated user.
   *
   * @param sessionToken the session token of the authenticated user.
   *
   * @return the user profile of the authenticated user, or {@code null}
   *         if there is no session for the specified token.
   */
  @Override
  public UserProfile getAuthenticatedUserProfile( String sessionToken )
  {
    UserSession userSession = userSessionService.getUserSessionByToken( sessionToken );

    if ( userSession == null )
    {
      return null;
    }

    UserProfile userProfile = userService.getUserProfile( userSession.getUser() );

    // Last activity and effective permission come from the session rather than from the stored
    // user. Checks therefore use the login-time permission snapshot.
    userProfile.setLastActivityAt( userSession.getLastActivityAt() );
    userProfile.setEffectivePermission( userSession.getEffectivePermission() );

    return userProfile;
  }

  @Override
  public UserProfile getUserProfileByUsername( String username )
  {
    User user = userService.getUserByUsername( username );

    return user == null ? null : userService.getUserProfile( user );
  }

  /**
   * Returns the profile of the first local (not external), not deleted user with the e-mail
   * address, compared ignoring case.
   */
  @Override
  public UserProfile getUserProfileByEmail( String email )
  {
    for ( UserStub userStub : userService.getUserStubs( EnumSet.of( UserAccountStatus.ACTIVE, UserAccountStatus.LOCKED ), null ) )
    {
      if ( userStub.getExternalId() == null && email.equalsIgnoreCase( userStub.getEmail() ) )
      {
        return userService.getUserProfile( userStub.getId() );
      }
    }

    return null;
  }

  /**
   * Tries to authenticate a user with the specified username and password
   * pair. If the authentication succeeds, a new user account record with
   * the specified username is created in the local store when there is no
   * record with the specified username yet. The password is not stored
   * by this method - it is just used for authentication purposes.
   * <br/><br/>
   * Each unsuccessful authentication of an active account increments the
   * failed login attempt count of the user. After the number of unsuccessful
   * authentications reaches the maximum allowed number, the user account gets
   * locked. See {@link #lockAccount} and {@link #unlockAccount} method for more information.
   *
   * @param request the login request containing username, password, etc.
   *
   * @return the result of the operation; never {@code null}.
   */
  @Override
  public LoginOperationResult login( LoginOperationRequest request )
  {
    Calendar now = Calendar.getInstance();

    String sessionToken = request.getSessionToken();
    // Usernames are lower-cased before every realm call and local-store lookup, so logins are
    // case-insensitive. The request must carry a non-null username or this call throws
    // NullPointerException.
    String username = request.getUsername().toLowerCase();
    String password = request.getPassword();

    LoginOperationResult operationResult = new LoginOperationResult().withResult( Result.ERROR );

    // The feature value is read once per call, so enabling or disabling auditing only affects
    // later logins.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // A session token that already has a session short-circuits the login. The realm is not
    // consulted and no failed-attempt count changes.
    if ( isUserAuthenticated( sessionToken ) )
    {
      log.debug( "User: {} is already authenticated in this session.", username );

      operationResult.withError( LoginError.ALREADY_AUTHENTICATED_IN_THIS_SESSION );
    }
    else
    {
      log.debug( "Authenticating user: {} using security realm: {}", username, securityRealm );

      if ( securityRealm.authenticate( username, password ) )
      {
        log.debug( "Successfully authenticated user: {} using security realm: {}", username, securityRealm );

        operationResult = loginForAuthenticatedUser( request );
      }
      else
      {
        log.debug( "Failed to authenticate user: {} using security realm: {}", username, securityRealm );

        operationResult = loginForNonAuthenticatedUser( request );
      }
    }

    if ( operationResult.getResult() == Result.SUCCESS )
    {
      // The user is reloaded by username because the realm-path helper may have just created or
      // updated it. A SUCCESS result is only produced after the user exists in the local store.
      // All failure and lock state is cleared before the session is created.
      User user = userService.getUserByUsername( username );

      user.setLastSuccessfulLoginAt( now );
      user.setFailedLoginAttemptCount( 0 );
      user.setAccountLockReason( null );
      user.setAccountLockedAt( null );
      user.setAccountLockedTill( null );

      userService.updateUser( user, false );

      UserProfile userProfile = userService.getUserProfile( user );

      // The session stores the effective permission computed now. Later permission checks read
      // this snapshot, so permission changes take effect only at the next login.
      UserSession userSession = new UserSession()
        .withToken( sessionToken )
        .withOrigin( request.getSessionOrigin() )
        .withUser( user )
        .withEffectivePermission( userProfile.getEffectivePermission() )
        .withLastActivityAt( now )
        .withLocalHost( request.getLocalHost() )
        .withHttpSessionId( request.getHttpSessionId() )
        .withHttpServerHost( request.getHttpServerHost() )
        .withHttpClientHost( request.getHttpClientHost() )
        .withReauthRequested( false );

      userSessionService.addUserSession( userSession );

      operationResult.setUserSessionId( userSession.getId() );
      operationResult.setUserProfile( userProfile );

      if ( updateAuditTrail )
      {
        auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry(
          AuditTrailEntryCategory.GENERAL_AUTHENTICATION,
          AuditTrailEntryType.LOGIN )
          .withUserId( user.getId() )
          .withExternalUserId( user.getExternalId() )
          .withUsername( user.getUsername() )
          .withTargetObjectId( user.getId().toString() )
          .withTargetObjectName( user.getUsername() )
          .withBeforeDetails( null )
          .withAfterDetails( null ) );
      }
    }

    log.debug( "Login finished with operation result: {}", operationResult.getResult() );

    return operationResult;
  }

  /**
   * Logs out a user.
   *
   * @param sessionToken the session token associated with the authenticated user
   *                     that wants to log out.
   *
   * @return the result of the operation; never {@code null}.
   */
  @Override
  public LogoutOperationResult logout( String sessionToken )
  {
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    UserSession userSession = userSessionService.getUserSessionByToken( sessionToken );

    // An unknown token is reported as an ERROR result rather than an exception.
    if ( userSession == null )
    {
      return new LogoutOperationResult()
        .withResult( Result.ERROR )
        .withSessionToken( sessionToken )
        .withError( LogoutError.SESSION_NOT_FOUND );
    }

    User user = userSession.getUser();

    // The audit entry is written before the session is deleted, while the user is still reachable
    // through the session. The MANUAL marker depends on the origin of the current caller's
    // session, not on the session being removed.
    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry(
        AuditTrailEntryCategory.GENERAL_AUTHENTICATION,
        AuditTrailEntryType.LOGOUT )
        .withTargetObjectId( user.getId().toString() )
        .withTargetObjectName( user.getUsername() )
        .withBeforeDetails( null )
        .withAfterDetails( CurrentUser.getSessionOrigin() == UserSessionOrigin.GUI ? "MANUAL" : null ) );
    }

    // Deletion is by session ID. The token itself is not reused.
    userSessionService.deleteUserSession( userSession.getId() );

    return new LogoutOperationResult()
      .withResult( Result.SUCCESS )
      .withSessionToken( sessionToken );
  }

  /**
   * Checks whether the authenticated user has all required and any
   * required permissions.
   *
   * @param sessionToken           the session token.
   * @param requiresAllPermissions the set of all required permissions; never {@code null}.
   * @param requiresAnyPermissions the set of any required permissions; never {@code null}.
   *
   * @throws UserNotAuthenticatedException if no user is authenticated in the specified session.
   * @throws UserNotAuthorizedException    if the authenticated user does not have one,
   *                                       some or all of the specified permissions.
   */
  @Override
  public void checkAuthenticatedUserPermissions( String sessionToken,
                                                 Set<Permission> requiresAllPermissions,
                                                 Set<Permission> requiresAnyPermissions )
    throws UserNotAuthenticatedException, UserNotAuthorizedException
  {
    // A null profile means no session exists for the token. This is reported as not authenticated,
    // before any permission check.
    UserProfile userProfile = getAuthenticatedUserProfile( sessionToken );

    if ( userProfile == null )
    {
      throw new UserNotAuthenticatedException( "User not authenticated." );
    }

    // check user's permissions

    Set<Permission> effectivePermissions = EnumSet.noneOf( Permission.class );

    effectivePermissions.addAll( userProfile.getEffectivePermission() );

    checkUserPermissions( effectivePermissions, requiresAllPermissions, requiresAnyPermissions );
  }

  /**
   * Checks if an authenticated user has permissions to access the method.
   * <br/><br/>
   * The associated method may be annotated with one of the following
   * annotations:
   * <br/><br/>
   * <ul>
   *   <li>{@link com.selnotec.domain.security.RequiresAuthentication RequiresAuthentication}</li>
   *   <li>{@link com.selnotec.domain.security.RequiresAllPermissions RequiresAllPermissions}</li>
   *   <li>{@link com.selnotec.domain.security.RequiresAnyPermissions RequiresAnyPermissions}</li>
   * </ul>
   * <br/>
   * If the associated method does not require an authenticated user,
   * this method returns immediately.
   * <br/><br/>
   * If the associated method requires an authenticated user, the specified
   * session token is used to retrieve the associated user session. If no
   * session is found the caller is not authenticated and the
   * {@link UserNotAuthenticatedException} is thrown. Otherwise the associated
   * method's required permissions are checked against the effective permissions
   * of the authenticated user. Effective permissions are computed most
   * recently at login time. If the user does not have some or all of the
   * required permissions, the {@link UserNotAuthorizedException} is thrown.
   *
   * @param method       the method.
   * @param clazz        the class the {@code method} is defined in.
   * @param sessionToken the session token associated with the caller.
   *
   * @throws UserNotAuthenticatedException if the user is required to
   *                                       be authenticated but is not.
   * @throws UserNotAuthorizedException    if the user is required to have
   *                                       one or all permissions but does not.
   */
  @Override
  public void checkMethodAccess( Method method, Class<?> clazz, String sessionToken )
    throws UserNotAuthenticatedException, UserNotAuthorizedException
  {
    // Annotations are looked up for both the method and its class. An absent annotation yields
    // null, and its permission set stays empty.
    RequiresAuthentication requiresAuthenticationAnnotation = (RequiresAuthentication) ReflectionUtils.getAnnotation(
      method,
      clazz,
      RequiresAuthentication.class );

    if ( requiresAuthenticationAnnotation != null )
    {
      log.debug( "Found annotation {}(value={}) for {}.{}",
                 requiresAuthenticationAnnotation.getClass().getSimpleName(),
                 requiresAuthenticationAnnotation.value(),
                 clazz.getName(),
                 method.getName() );
    }

    RequiresAllPermissions requiresAllPermissionsAnnotation = (RequiresAllPermissions) ReflectionUtils.getAnnotation(
      method,
      clazz,
      RequiresAllPermissions.class );

    Set<Permission> requiresAllPermissions = EnumSet.noneOf( Permission.class );

    if ( requiresAllPermissionsAnnotation != null )
    {
      log.debug( "Found annotation {}(value={}) for {}.{}",
                 requiresAllPermissionsAnnotation.getClass().getSimpleName(),
                 requiresAllPermissionsAnnotation.value(),
                 clazz.getName(),
                 method.getName() );

      requiresAllPermissions.addAll( Arrays.asList( requiresAllPermissionsAnnotation.value() ) );
    }

    RequiresAnyPermissions requiresAnyPermissionsAnnotation = (RequiresAnyPermissions) ReflectionUtils.getAnnotation(
      method,
      clazz,
      RequiresAnyPermissions.class );

    Set<Permission> requiresAnyPermissions = EnumSet.noneOf( Permission.class );

    if ( requiresAnyPermissionsAnnotation != null )
    {
      log.debug( "Found annotation {}(value={}) for {}.{}",
                 requiresAnyPermissionsAnnotation.getClass().getSimpleName(),
                 requiresAnyPermissionsAnnotation.value(),
                 clazz.getName(),
                 method.getName() );

      requiresAnyPermissions.addAll( Arrays.asList( requiresAnyPermissionsAnnotation.value() ) );
    }

    boolean authenticatedUserRequired = authenticatedUserRequired( requiresAuthenticationAnnotation,
                                                                   requiresAllPermissionsAnnotation,
                                                                   requiresAnyPermissionsAnnotation );

    if ( authenticatedUserRequired )
    {
      log.debug( "Method {}.{} requires authenticated user.",
                 clazz,
                 method.getName() );

      // check if the user is authenticated

      if ( !isUserAuthenticated( sessionToken ) )
      {
        log.warn( "Current user is not authenticated." );

        throw new UserNotAuthenticatedException( "User not authenticated." );
      }

      log.debug( "Current user is authenticated." );

      // The user was just confirmed as authenticated, so the profile comes from the same session
      // lookup used by checkAuthenticatedUserPermissions.
      UserProfile userProfile = getAuthenticatedUserProfile( sessionToken );

      // check user's permissions

      Set<Permission> effectivePermissions = EnumSet.noneOf( Permission.class );

      effectivePermissions.addAll( userProfile.getEffectivePermission() );

      checkUserPermissions( effectivePermissions, requiresAllPermissions, requiresAnyPermissions );
    }
    else
    {
      log.debug( "Method {}.{} does not require authenticated user.",
                 clazz,
                 method.getName() );
    }
  }

  /**
   * {@inheritDoc}
   *
   * @throws ServiceException if there is no such local, non-system user or the old password does
   *                          not match.
   */
  @Override
  public void changePassword( String username, String oldPassword, String newPassword )
  {
    User user = getLocalUser( username );

    if ( !new DigestPasswordMatcher().matches( oldPassword, user.getPassword(),
                                               MessageDigestAlgorithm.fromValue( user.getPasswordHashAlgorithm().name() ) ) )
    {
      throw new ServiceException( "Old password of user: " + username + " does not match." );
    }

    setPassword( user, newPassword );
  }

  /**
   * {@inheritDoc} The link is the base URL with the parameter {@code passwordResetToken}: an
   * encrypted security token of the username, valid as long as any security token.
   *
   * @throws ServiceException if there is no such local, non-system user with an e-mail address.
   */
  @Override
  public void resetPasswordInit( String username, String resetPasswordLinkUrl )
  {
    User user = getLocalUser( username );

    if ( StringUtils.isBlank( user.getEmail() ) )
    {
      throw new ServiceException( "User: " + username + " has no e-mail address." );
    }

    SimpleMailMessage mailMessage = new SimpleMailMessage();
    mailMessage.setFrom( mailFrom );
    mailMessage.setTo( user.getEmail() );
    mailMessage.setSubject( "Password reset" );
    mailMessage.setText( "To set a new password for user " + username + ", open: " + resetPasswordLinkUrl
                           + "?passwordResetToken=" + URLEncoder.encode( createEncryptedSecurityToken( username ), StandardCharsets.UTF_8 ) );

    mailSender.send( mailMessage );
  }

  /**
   * {@inheritDoc}
   *
   * @throws ServiceException if the token is not one of {@link #resetPasswordInit} or has
   *                          expired, or its user is no longer a local, non-system user.
   */
  @Override
  public void resetPasswordFinish( String passwordResetToken, String password )
  {
    SecurityToken securityToken;
    try
    {
      securityToken = SecurityTokenUtils.decrypt( SecurityTokenCipherAlgorithm.valueOf( symmetricCipherAlgorithm.getName() ),
                                                  symmetricCipherKey, passwordResetToken );
    }
    catch ( SecurityException e )
    {
      throw new ServiceException( "Invalid password reset token.", e );
    }

    if ( securityToken.getValidTo().before( new Date() ) )
    {
      throw new ServiceException( "Password reset token has expired." );
    }

    setPassword( getLocalUser( securityToken.getPrincipal() ), password );
  }

  /**
   * Locks the user account with the specified username.
   *
   * @param username the username of the user whose account should be locked.
   * @param reason   the reason for locking the user account.
   * @param lockTill the timestamp until which the account is locked;
   *                 may be {@code null}.
   *
   * @throws ServiceException if there is no user account with the
   *                          specified username.
   * @see UserAccountLockReason
   */
  @Override
  public void lockAccount( String username, UserAccountLockReason reason, Calendar lockTill )
  {
    // Public entry point that fails fast on an unknown username. The private overload assumes a
    // loaded user.
    User user = userService.getUserByUsername( username );

    if ( user == null )
    {
      throw new ServiceException( "User account with username: " + username + " not found." );
    }

    lockAccount( user, reason, lockTill );
  }

  /**
   * Unlocks the user account with the specified username.
   *
   * @param username the username of the user whose account should be unlocked.
   *
   * @throws ServiceException if there is no user account with the
   *                          specified username.
   * @see UserAccountLockReason
   */
  @Override
  public void unlockAccount( String username )
  {
    // Same lookup contract as lockAccount: an unknown username raises a ServiceException.
    User user = userService.getUserByUsername( username );

    if ( user == null )
    {
      throw new ServiceException( "User account with username: " + username + " not found." );
    }

    unlockAccount( user );
  }

  /**
   * Runs after the required setters, which means configProperties and securityRealmImplementation
   * are already set. securityRealm is only usable after this method completes.
   */
  @PostConstruct
  public void initialize()
  {
    ApplicationContext applicationContext = getApplicationContext();

    Map<String, String> params = new HashMap<String, String>();

    // Only keys starting with the prefix reach the realm, with the prefix stripped. For example,
    // "security.realm.param.url" becomes "url". A key equal to the bare prefix is skipped. Keys
    // and values must be Strings, or the casts throw ClassCastException.
    for ( Map.Entry<Object, Object> entry : configProperties.entrySet() )
    {
      String key = (String) entry.getKey();

      String value = entry.getValue() == null ? null : (String) entry.getValue();

      if ( key.startsWith( SECURITY_REALM_CONFIG_PARAM_PREFIX ) )
      {
        String paramName = key.substring( SECURITY_REALM_CONFIG_PARAM_PREFIX.length() );

        if ( !paramName.isEmpty() )
        {
          // parameter name not empty -> the configuration parameter must be passed to the security realm

          params.put( paramName, value );
        }
      }
    }

    try
    {
      log.info( "Initializing security realm. Implementation class: {},  parameters: {}", securityRealmImplementation, params );

      // instantiate and initialize the security realm

      securityRealm = (ISecurityRealm) ReflectionUtils.newInstance( securityRealmImplementation );
      securityRealm.setApplicationContext( applicationContext );
      securityRealm.setParameters( params );

      log.info( "Successfully initialized security realm: {}", securityRealm );
    }
    catch ( Exception e )
    {
      throw new ServiceException( "Error initializing security realm.", e );
    }
  }

  // PRIVATE METHODS

  /**
   * Returns the user of the username, which must exist and be neither a system nor an external user.
   */
  private User getLocalUser( String username )
  {
    User user = userService.getUserByUsername( username );

    if ( user == null || user.isSystem() || user.getExternalId() != null )
    {
      throw new ServiceException( "No local non-system user with username: " + username + "." );
    }

    return user;
  }

  /**
   * Sets the password of the user through a profile update, which stores its hash.
   */
  private void setPassword( User user, String password )
  {
    User update = new User().withId( user.getId() )
                            .withUsername( user.getUsername() )
                            .withSystem( false )
                            .withFirstName( user.getFirstName() )
                            .withSurname( user.getSurname() )
                            .withEmail( user.getEmail() )
                            .withWorkPhoneNumber( user.getWorkPhoneNumber() )
                            .withMobilePhoneNumber( user.getMobilePhoneNumber() )
                            .withAvatarType( user.getAvatarType() )
                            .withAvatarUrl( user.getAvatarUrl() );
    update.setPassword( password );

    userService.updateUserProfile( update );
  }

  private boolean authenticatedUserRequired( RequiresAuthentication requiresAuthentication,
                                             RequiresAllPermissions requiresAllPermissions,
                                             RequiresAnyPermissions requiresAnyPermissions )
  {
    // a non-empty RequiresAllPermissions or RequiresAnyPermissions annotation
    // implies user authentication as well

    boolean authenticatedUserRequired = requiresAuthentication != null && requiresAuthentication.value();

    // An annotation whose value array is empty does not by itself demand authentication. Only
    // RequiresAuthentication(value = true) or a non-empty permission list makes the caller log in.
    authenticatedUserRequired |= requiresAllPermissions != null && requiresAllPermissions.value().length > 0;
    authenticatedUserRequired |= requiresAnyPermissions != null && requiresAnyPermissions.value().length > 0;

    return authenticatedUserRequired;
  }

  /**
   * Checks whether the user has all required and any required permissions.
   *
   * @param effectivePermissions   the user's effective permission; never {@code null}.
   * @param requiresAllPermissions the set of permissions that the user has to have all of; never {@code null}.
   * @param requiresAnyPermissions the set of permissions that the user has to have any of; never {@code null}.
   *
   * @throws UserNotAuthorizedException if the user does not have all or any of the permissions specified.
   */
  private void checkUserPermissions( Set<Permission> effectivePermissions,
                                     Set<Permission> requiresAllPermissions,
                                     Set<Permission> requiresAnyPermissions )
    throws UserNotAuthorizedException
  {
    // Both checks work on EnumSet copies, so removeAll and retainAll never modify the caller's
    // sets. The ALL check runs first, so its exception wins when both would fail. Example: all =
    // {A, B} and effective = {A} gives missing = {B}, and RequiresAllPermissionsException is
    // thrown.
    if ( !requiresAllPermissions.isEmpty() )
    {
      Set<Permission> missingPermissions = EnumSet.noneOf( Permission.class );
      missingPermissions.addAll( requiresAllPermissions );
      missingPermissions.removeAll( effectivePermissions );

      if ( !missingPermissions.isEmpty() )
      {
        log.warn( "Requires ALL permissions check failed. "
                    + "Required permissions: {}, "
                    + "current user effective permissions: {}, missing required permissions: {}.",

                  requiresAllPermissions,
                  effectivePermissions,
                  missingPermissions );

        throw new RequiresAllPermissionsException( "User not authorized.", requiresAllPermissions );
      }
    }

    // Example: any = {A, C} and effective = {B} leaves an empty overlap, and
    // RequiresAnyPermissionsException is thrown. An empty required set skips the check entirely,
    // so an empty or absent annotation never denies access.
    if ( !requiresAnyPermissions.isEmpty() )
    {
      Set<Permission> overlappingPermissions = EnumSet.noneOf( Permission.class );
      overlappingPermissions.addAll( requiresAnyPermissions );
      overlappingPermissions.retainAll( effectivePermissions );

      if ( overlappingPermissions.isEmpty() )
      {
        log.warn( "Requires ANY permissions check failed. "
                    + "Required permissions: {}, "
                    + "current user effective permissions: {}.",

                  requiresAnyPermissions,
                  effectivePermissions );

        throw new RequiresAnyPermissionsException( "User not authorized.", requiresAnyPermissions );
      }
    }
  }

  /**
   * Locks the account of the specified user.
   *
   * @param user     the user whose account should be locked.
   * @param reason   the reason for locking the user account.
   * @param lockTill the timestamp until which the account is locked;
   *                 may be {@code null}.
   *
   * @see UserAccountLockReason
   */
  private void lockAccount( User user, UserAccountLockReason reason, Calendar lockTill )
  {
    log.debug( "Locking account of user: {}. Lock reason: {}, locked till: {}", new Object[]
      {
        user.getUsername(),
        reason,
        lockTill == null ? null : DateTimeUtils.formatTimestamp( lockTill.getTimeInMillis(), lockTill.getTimeZone() )
      } );

    // The lock is applied through the user service by ID. lockTill may be null, which the log line
    // above allows for.
    userService.lockUser( user.getId(), reason, lockTill );
  }

  /**
   * Unlocks the account of the specified user.
   *
   * @param user the user whose account should be unlocked.
   *
   * @see UserAccountLockReason
   */
  private void unlockAccount( User user )
  {
    log.debug( "Unlocking account of user: {}.", user.getUsername() );

    // Clears the lock through the user service by ID. The User object held by the caller is not
    // changed by this call.
    userService.unlockUser( user.getId() );
  }

  /**
   * Handles the login for a user who has been authenticated via the configured
   * security realm. Creates the user in the local store if it does not exist yet,
   * otherwise updates a non-system user from the realm's user profile, and then
   * checks the account status of the user.
   *
   * @param request the login request.
   *
   * @return the result of the login operation; never {@code null}.
   *
   * @see ISecurityRealm
   */
  private LoginOperationResult loginForAuthenticatedUser( LoginOperationRequest request )
  {
    Calendar now = Calendar.getInstance();

    // Lower-cased the same way as in login, so the realm profile and the local-store lookup use
    // the same key.
    String username = request.getUsername().toLowerCase();
    LoginOperationResult operationResult = new LoginOperationResult().withResult( Result.ERROR );

    // The realm profile is fetched before the local lookup because it feeds both creation and
    // update of the user.
    BasicUserProfile basicUserProfile = securityRealm.getBasicUserProfile( username );

    // try to load the user from the SelnoTec local store

    User user = userService.getUserByUsername( username );

    if ( user == null )
    {
      // user not found in the local store -> create it in the local store

      user = new User()
        .withUsername( username )
        .withSystem( false )
        .withAccountStatus( UserAccountStatus.ACTIVE )
        .withFailedLoginAttemptCount( 0 )
        .withExternalId( basicUserProfile.getExternalUserId() )
        .withFirstName( basicUserProfile.getFirstName() )
        .withSurname( basicUserProfile.getSurname() )
        .withEmail( basicUserProfile.getEmail() )
        .withWorkPhoneNumber( basicUserProfile.getWorkPhoneNumber() )
        .withMobilePhoneNumber( basicUserProfile.getMobilePhoneNumber() )
        .withAvatarType( basicUserProfile.getAvatarType() )
        .withAvatarUrl( basicUserProfile.getAvatarUrl() );

      userService.addUser( user );

      log.debug( "Authenticated user: {} not found in local store. Created new local user with ID: {}", username, user.getId() );
    }
    else
    {
      // the user has been found in the SelnoTec local store

      log.debug( "Authenticated user: {} found in local store. User ID: {}", username, user.getId() );

      // System users keep their locally stored profile. Non-system users have their profile fields
      // overwritten from the realm on every successful login.
      if ( !user.isSystem() )
      {
        user.withExternalId( basicUserProfile.getExternalUserId() )
          .withFirstName( basicUserProfile.getFirstName() )
          .withSurname( basicUserProfile.getSurname() )
          .withEmail( basicUserProfile.getEmail() )
          .withWorkPhoneNumber( basicUserProfile.getWorkPhoneNumber() )
          .withMobilePhoneNumber( basicUserProfile.getMobilePhoneNumber() )
          .withAvatarType( basicUserProfile.getAvatarType() )
          .withAvatarUrl( basicUserProfile.getAvatarUrl() );
      }
    }

    // as we are working with the authenticated user, we do not
    // increment the failed login attempt count

    UserAccountStatus userAccountStatus = user.getAccountStatus();

    switch ( userAccountStatus )
    {
      case ACTIVE:
        operationResult.withResult( Result.SUCCESS );
        break;

      case LOCKED:

        // user account locked

        UserAccountLockReason accountLockReason = user.getAccountLockReason();

        // A LOCKED account must carry a reason. Without one, the code falls through to the
        // ServiceException after this block.
        if ( accountLockReason != null )
        {
          switch ( accountLockReason )
          {
            case MANUAL:
              operationResult.setError( LoginError.ACCOUNT_LOCKED_MANUALLY );
              break;

            case AUTO_TOO_MANY_LOGIN_ATTEMPTS:
              operationResult.setError( LoginError.ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS );
              if ( user.getAccountLockedTill() != null )
              {
                // The lock expiry is shown to the user as the result detail. It is formatted with
                // the configured timestampFormat and the JVM default locale.
                DateFormat timestampFormat = applicationConfigService.getDateFormat( "timestampFormat", Locale.getDefault() );
                operationResult.setResultDetail( FormattedTimestamp.create( user.getAccountLockedTill(), timestampFormat ).getTargetFmtValue() );
              }
              break;

            default:
              throw new ServiceException( "Unrecognized account lock reason: " + accountLockReason );
          }

          // if the lockedTill timestamp is in the past, unlock the account and try again...

          Calendar accountLockedTill = user.getAccountLockedTill();

          // An AUTO_TOO_MANY_LOGIN_ATTEMPTS lock whose expiry has already passed is lifted here,
          // and the whole login is re-run. The recursive call reloads the user from the local
          // store and sees the unlocked state, so it does not come back to this branch. It returns
          // directly, which skips the updateUser call at the end of this frame.
          if ( accountLockedTill != null && accountLockedTill.before( now ) )
          {
            unlockAccount( user );

            // repeat the authentication. We can do it without worrying
            // of an infinite recursion as the account has already been unlocked.
            return loginForAuthenticatedUser( request );
          }

          // The lock is still in force: the result stays ERROR with the lock error set. The
          // profile refresh above is still saved by updateUser.
          break;
        }

        // if the account is locked, the reason must be set

        throw new ServiceException( "Account status of user ID: " + user.getId() + " is: " + userAccountStatus
                                      + ", but there is no lock reason set." );

      // The realm accepted the credentials, but a DELETED local account still refuses the login.
      case DELETED:
        operationResult.withError( LoginError.ACCOUNT_DELETED );
        break;

      default:
        throw new ServiceException( "Unexpected account status: " + userAccountStatus + " of user ID: " + user.getId() );
    }

    // Saves the profile refresh done above even when the login ends in an error.
    userService.updateUser( user, false );

    return operationResult;
  }

  /**
   * Handles the login for a user who could not have been authenticated via the
   * configured security realm.
   * <br/><br/>
   * Increments the failed login attempt count of an active user.
   * <br/><br/>
   * Locks the user's account if the number of failed login attempts
   * has reached the maximum allowed number. In such case the
   * {@code LoginError.ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS} error is
   * returned.
   *
   * @param request the login request.
   *
   * @return the result of the login operation; never {@code null}.
   */
  private LoginOperationResult loginForNonAuthenticatedUser( LoginOperationRequest request )
  {
    Calendar now = Calendar.getInstance();

    // Every outcome starts as INVALID_USERNAME_OR_PASSWORD. Only lock and deletion states replace
    // that error.
    String username = request.getUsername().toLowerCase();
    LoginOperationResult operationResult = new LoginOperationResult()
      .withResult( Result.ERROR )
      .withError( LoginError.INVALID_USERNAME_OR_PASSWORD );

    User user = userService.getUserByUsername( username );

    if ( user == null )
    {
      log.debug( "Non-authenticated user: {} not found in local store.", username );
    }
    else
    {
      log.debug( "Non-authenticated user: {} found in local store.", username );

      UserAccountStatus userAccountStatus = user.getAccountStatus();

      switch ( userAccountStatus )
      {
        case ACTIVE:
          user.setLastFailedLoginAt( now );

          int failedLoginAttemptsCount = user.getFailedLoginAttemptCount();
          failedLoginAttemptsCount++;
          user.setFailedLoginAttemptCount( failedLoginAttemptsCount );

          // if number of failed login attempts reaches the maximum allowed number,
          // lock the user's account

          if ( failedLoginAttemptsCount >= maxFailedLoginAttempts )
          {
            // Every automatic lock gets a non-null expiry, computed from now. The
            // LOCKED/AUTO_TOO_MANY_LOGIN_ATTEMPTS branch below relies on this and throws a
            // ServiceException when the expiry is missing.
            Calendar accountLockedTill = DateTimeUtils.add2Calendar( now, 0, 0, 0, 0, 0, 120, 0 );

            lockAccount( user, UserAccountLockReason.AUTO_TOO_MANY_LOGIN_ATTEMPTS, accountLockedTill );

            operationResult.setError( LoginError.ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS );

            DateFormat timestampFormat = applicationConfigService.getDateFormat( "timestampFormat", Locale.getDefault() );

            operationResult.setResultDetail( FormattedTimestamp.create( accountLockedTill, timestampFormat ).getTargetFmtValue() );
          }

          break;

        case LOCKED:
          // A failed attempt against a locked account records the time but never increments the
          // count. This keeps the count from growing past the point where the lock was set.
          user.setLastFailedLoginAt( now );

          UserAccountLockReason accountLockReason = user.getAccountLockReason();

          // The switch dereferences the lock reason, so a LOCKED user here must have a non-null
          // reason.
          switch ( accountLockReason )
          {
            case MANUAL:
              operationResult.setError( LoginError.ACCOUNT_LOCKED_MANUALLY );
              break;

            case AUTO_TOO_MANY_LOGIN_ATTEMPTS:

              Calendar accountLockedTill = user.getAccountLockedTill();

              // An automatic lock must have an expiry. Without one, the lock could never be lifted
              // by time, so this is treated as a data error.
              if ( accountLockedTill == null )
              {
                throw new ServiceException( "Account of user ID: " + user.getId() + " locked with account lock " +
                                              "reason: " + accountLockReason + " is missing lock expiry timestamp." );
              }

              // unlock the account if the account locked till time is before now

              if ( accountLockedTill.before( now ) )
              {
                unlockAccount( user );

                // allow the user to attempt to login

                user.setFailedLoginAttemptCount( 1 );
                operationResult.setError( LoginError.INVALID_USERNAME_OR_PASSWORD );
              }
              else
              {
                // don't allow the user to login - the account is still locked

                operationResult.setError( LoginError.ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS );

                DateFormat timestampFormat = applicationConfigService.getDateFormat( "timestampFormat", Locale.getDefault() );

                operationResult.setResultDetail( FormattedTimestamp.create( accountLockedTill, timestampFormat ).getTargetFmtValue() );
              }
              break;

            default:
              throw new ServiceException( "Unrecognized account lock reason: " + accountLockReason );
          }

          break;

        case DELETED:
          // A deleted account reports ACCOUNT_DELETED even though the realm rejected the
          // credentials.
          operationResult.withError( LoginError.ACCOUNT_DELETED );
          break;
      }
    }

    // update the user only if it has been found in the local store
    if ( user != null )
    {
      userService.updateUser( user, false );
    }

    return operationResult;
  }

  // PROPERTIES

  /**
   * Sets the symmetric cipher algorithm used to encrypt and decrypt security token.
   *
   * @param symmetricCipherAlgorithm the symmetric cipher algorithm.
   */
  @Required
  public void setSymmetricCipherAlgorithm( SymmetricCipherAlgorithm symmetricCipherAlgorithm )
  {
    this.symmetricCipherAlgorithm = symmetricCipherAlgorithm;
  }

  /**
   * Sets the symmetric cipher key used to encrypt and decrypt security token.
   *
   * @param symmetricCipherKey the symmetric cipher key.
   */
  @Required
  public void setSymmetricCipherKey( String symmetricCipherKey )
  {
    this.symmetricCipherKey = symmetricCipherKey;
  }

  /**
   * Sets the security realm implementation class.
   *
   * @param securityRealmImplementation the security realm implementation class.
   *
   * @see ISecurityRealm
   */
  @Required
  public void setSecurityRealmImplementation( String securityRealmImplementation )
  {
    this.securityRealmImplementation = securityRealmImplementation;
  }

  /**
   * Sets the number of milliseconds an encrypted security token is valid for.
   *
   * @param securityTokenValidFor the number of milliseconds an encrypted security token is valid for.
   */
  @Required
  public void setSecurityTokenValidFor( int securityTokenValidFor )
  {
    // Value in milliseconds. It is added to the current time for each new token.
    this.securityTokenValidFor = securityTokenValidFor;
  }

  /**
   * Sets the max failed login attempts.
   *
   * @param maxFailedLoginAttempts the max failed login attempts.
   */
  @Required
  public void setMaxFailedLoginAttempts( int maxFailedLoginAttempts )
  {
    // The threshold compared with >= against the incremented count on each failed login of an
    // active account.
    this.maxFailedLoginAttempts = maxFailedLoginAttempts;
  }

  /**
   * Sets the audit trail service.
   *
   * @param auditTrailService the audit trail service.
   */
  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  /**
   * Sets the config properties.
   *
   * @param configProperties the config properties.
   */
  @Required
  public void setConfigProperties( Properties configProperties )
  {
    // Source of the security.realm.param.* entries that are read once in initialize.
    this.configProperties = configProperties;
  }

  /**
   * Sets the application config service.
   *
   * @param applicationConfigService the application config service.
   */
  @Required
  public void setApplicationConfigService( IApplicationConfigService applicationConfigService )
  {
    this.applicationConfigService = applicationConfigService;
  }

  /**
   * Sets the user service.
   *
   * @param userService the user service.
   */
  @Required
  public void setUserService( IUserService userService )
  {
    this.userService = userService;
  }

  /**
   * Sets the mail sender of the password reset messages.
   *
   * @param mailSender the mail sender.
   */
  @Required
  public void setMailSender( MailSender mailSender )
  {
    this.mailSender = mailSender;
  }

  /**
   * Sets the sender address of the password reset messages.
   *
   * @param mailFrom the sender address.
   */
  @Required
  public void setMailFrom( String mailFrom )
  {
    this.mailFrom = mailFrom;
  }

  /**
   * Sets the user session service.
   *
   * @param userSessionService the user session service.
   */
  @Required
  public void setUserSessionService( IUserSessionService userSessionService )
  {
    this.userSessionService = userSessionService;
  }
}
