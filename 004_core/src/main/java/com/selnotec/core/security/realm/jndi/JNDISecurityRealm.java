package com.selnotec.core.security.realm.jndi;

import com.selnotec.common.text.StringUtils;
import com.selnotec.core.security.realm.DefaultSecurityRealm;
import com.selnotec.core.security.realm.SecurityRealmException;
import com.selnotec.domain.model.security.BasicUserProfile;
import com.selnotec.domain.model.security.UserAvatarType;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security realm implementation that allows authentication and user profile retrieval from any JNDI-based
 * user directory server (e.g. LDAP, Active Directory, etc.).
 */
@SuppressWarnings( "unused" )
public class JNDISecurityRealm
  extends DefaultSecurityRealm
{
  private static final Logger log = LoggerFactory.getLogger( JNDISecurityRealm.class );

  private static final String DEREF_ALIASES = "java.naming.ldap.derefAliases";

  private static final Set<String> SYSTEM_USERS = new HashSet<>();

  private String contextFactory = "com.sun.jndi.ldap.LdapCtxFactory";

  private String connectionUrl;
  private String connectionUsername;
  private String connectionPassword;

  private Integer connectTimeout = 10000;
  private Integer readTimeout = 10000;

  private ReferralsHandling referralsHandling;

  private String derefAliases;

  private String userBase;
  private String userSearchQuery = "(uid={0})";
  private boolean userSearchSubtree = true;

  private AuthenticationCheckMethod authCheckMethod = AuthenticationCheckMethod.BIND;
  private String authCheckCompareAttrPassword = "userPassword";

  private String attrFirstName = "givenName";
  private String attrSurname = "sn";
  private String attrEmail = "mail";
  private String attrWorkPhoneNumber = "telephoneNumber";
  private String attrMobilePhoneNumber = "mobile";
  private String attrAvatarUrl;

  static
  {
    // initialize system users
    SYSTEM_USERS.add( "admin" );
  }

  @Override
  public final boolean authenticate( String username, String password )
    throws SecurityRealmException
  {
    if ( isSystemUser( username ) )
    {
      // authenticate through the default security realm
      return super.authenticate( username, password );
    }
    else
    {
      // authenticate through JNDI
      return authenticateThroughJndi( username, password );
    }
  }

  @Override
  public final BasicUserProfile getBasicUserProfile( String username )
    throws SecurityRealmException
  {
    if ( isSystemUser( username ) )
    {
      // fetch user profile through the default security realm
      return super.getBasicUserProfile( username );
    }
    else
    {
      // fetch user profile through JNDI
      return getBasicUserProfileThroughJndi( username );
    }
  }

  @Override
  public void setParameters( Map<String, String> parameters )
  {
    super.setParameters( parameters );

    contextFactory = StringUtils.isBlank( parameters.get( "contextFactory" ) ) ? contextFactory :
      parameters.get( "contextFactory" );

    connectionUrl = parameters.get( "connectionUrl" );
    if ( StringUtils.isBlank( connectionUrl ) )
    {
      throw new SecurityRealmException( "Missing required parameter: connectionUrl" );
    }

    connectionUsername = parameters.get( "connectionUsername" );
    connectionPassword = parameters.get( "connectionPassword" );

    try
    {
      connectTimeout = StringUtils.isBlank( parameters.get( "connectTimeout" ) ) ? connectTimeout :
        Integer.parseInt( parameters.get( "connectTimeout" ) );
    }
    catch ( NumberFormatException e )
    {
      throw new SecurityRealmException( "Invalid value of connectTimeout parameter.", e );
    }

    try
    {
      readTimeout = StringUtils.isBlank( parameters.get( "readTimeout" ) ) ? readTimeout :
        Integer.parseInt( parameters.get( "readTimeout" ) );
    }
    catch ( NumberFormatException e )
    {
      throw new SecurityRealmException( "Invalid value of readTimeout parameter.", e );
    }

    if ( StringUtils.isNotBlank( parameters.get( "referralsHandling" ) ) )
    {
      try
      {
        referralsHandling = ReferralsHandling.valueOf( parameters.get( "referralsHandling" ) );
      }
      catch ( IllegalArgumentException e )
      {
        throw new SecurityRealmException( "Invalid value of referralsHandling parameter.", e );
      }
    }

    derefAliases = StringUtils.isBlank( parameters.get( "derefAliases" ) ) ? derefAliases :
      parameters.get( "derefAliases" );

    userBase = parameters.get( "userBase" );
    if ( StringUtils.isBlank( userBase ) )
    {
      throw new SecurityRealmException( "Missing required parameter: userBase" );
    }

    userSearchQuery = StringUtils.isBlank( parameters.get( "userSearchQuery" ) ) ? userSearchQuery :
      parameters.get( "userSearchQuery" );

    userSearchSubtree = StringUtils.isBlank( parameters.get( "userSearchSubtree" ) ) ? userSearchSubtree :
      Boolean.parseBoolean( parameters.get( "userSearchSubtree" ) );

    try
    {
      authCheckMethod = StringUtils.isBlank( parameters.get( "authCheckMethod" ) ) ? authCheckMethod :
        AuthenticationCheckMethod.valueOf( parameters.get( "authCheckMethod" ) );
    }
    catch ( IllegalArgumentException e )
    {
      throw new SecurityRealmException( "Invalid value of authCheckMethod parameter.", e );
    }

    authCheckCompareAttrPassword = StringUtils.isBlank( parameters.get( "authCheckCompareAttrPassword" ) ) ?
      authCheckCompareAttrPassword : parameters.get( "authCheckCompareAttrPassword" );

    attrFirstName = StringUtils.isBlank( parameters.get( "attrFirstName" ) ) ? attrFirstName :
      parameters.get( "attrFirstName" );

    attrSurname = StringUtils.isBlank( parameters.get( "attrSurname" ) ) ? attrSurname :
      parameters.get( "attrSurname" );

    attrEmail = StringUtils.isBlank( parameters.get( "attrEmail" ) ) ? attrEmail :
      parameters.get( "attrEmail" );

    attrWorkPhoneNumber = StringUtils.isBlank( parameters.get( "attrWorkPhoneNumber" ) ) ? attrWorkPhoneNumber :
      parameters.get( "attrWorkPhoneNumber" );

    attrMobilePhoneNumber = StringUtils.isBlank( parameters.get( "attrMobilePhoneNumber" ) ) ? attrMobilePhoneNumber :
      parameters.get( "attrMobilePhoneNumber" );

    attrAvatarUrl = StringUtils.isBlank( parameters.get( "attrAvatarUrl" ) ) ? null :
      parameters.get( "attrAvatarUrl" );

    setPasswordMatcher( new JNDIPasswordMatcher() );
  }

  protected boolean authenticateThroughJndi( String username, String password )
    throws SecurityRealmException
  {
    DirContext context = null;

    try
    {
      context = open( getDirectoryContextEnvironment() );

      String userDn = findUserDn( context, username );

      if ( userDn == null )
      {
        return false;
      }

      return checkPassword( context, userDn, password );
    }
    finally
    {
      close( context );
    }
  }

  protected boolean checkPassword( DirContext context, String userDn, String password )
  {
    boolean validated;

    if ( authCheckMethod == AuthenticationCheckMethod.BIND )
    {
      validated = checkPasswordByBinding( context, userDn, password );
    }
    else if ( authCheckMethod == AuthenticationCheckMethod.COMPARE )
    {
      validated = checkPasswordByComparing( context, userDn, password );
    }
    else
    {
      throw new SecurityRealmException( "Unexpected authentication check method: " + authCheckMethod );
    }

    return validated;
  }

  protected boolean checkPasswordByBinding( DirContext context, String userDn, String password )
  {
    // an empty password would result in an unauthenticated (anonymous) bind
    if ( password == null || password.isEmpty() )
    {
      return false;
    }

    // authenticate the user by binding with his credentials
    userCredentialsAdd( context, userDn, password );

    boolean validated = false;

    try
    {
      context.getAttributes( "", null );

      // We successfully authenticated as user.
      validated = true;
    }
    catch ( AuthenticationException e )
    {
      // We could not authenticate as user. The invalid user password is almost certainly the reason.
      validated = false;
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error checking user password by binding as user. User DN: " + userDn, e );
    }
    finally
    {
      // rebind with the original credentials
      userCredentialsRemove( context );
    }

    return validated;
  }

  protected boolean checkPasswordByComparing( DirContext context, String userDn, String password )
  {
    try
    {
      Attributes attrs = context.getAttributes( userDn, new String[] { authCheckCompareAttrPassword } );
      String passwordAttrValue = getAttributeValue( authCheckCompareAttrPassword, attrs );

      if ( passwordAttrValue == null )
      {
        throw new SecurityRealmException( "Directory entry of user with DN: " + userDn +
          " is missing password attribute with name: " + authCheckCompareAttrPassword );
      }

      return getPasswordMatcher().matches( password, passwordAttrValue, null );
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error checking user password by comparing. User DN: " + userDn, e );
    }
  }

  protected void close( DirContext context )
  {
    if ( context == null )
    {
      return;
    }

    try
    {
      context.close();
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error closing directory context: " + context, e );
    }
  }

  protected String findUserDn( DirContext context, String username )
  {
    SearchResult result = findUserEntry( context, username, new String[0] );

    if ( result == null )
    {
      return null;
    }

    String userDn = getDistinguishedName( context, userBase, result );

    log.debug( "Found matching user with DN: {}", userDn );

    return userDn;
  }

  protected SearchResult findUserEntry( DirContext context, String username, String[] returnAttrNames )
  {
    SearchControls constraints = new SearchControls();

    if ( userSearchSubtree )
    {
      constraints.setSearchScope( SearchControls.SUBTREE_SCOPE );
    }
    else
    {
      constraints.setSearchScope( SearchControls.ONELEVEL_SCOPE );
    }

    constraints.setReturningAttributes( returnAttrNames );

    String filter = MessageFormat.format( userSearchQuery, escapeFilterValue( username ) );

    try
    {
      NamingEnumeration<SearchResult> results = context.search( userBase, filter, constraints );

      if ( results == null )
      {
        return null;
      }

      if ( !results.hasMore() )
      {
        return null;
      }

      SearchResult result = results.next();

      if ( results.hasMore() )
      {
        results.close();
        throw new SecurityRealmException( "Multiple user entries under search root: " + userBase + " match search filter: " +
                                            filter + ". Only one entry match is expected." );
      }

      log.debug( "Found matching user entry: {}", result );

      return result;
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error searching for user: " + username + " in directory context: " + context, e );
    }
  }

  protected BasicUserProfile getBasicUserProfileThroughJndi( String username )
    throws SecurityRealmException
  {
    DirContext context = null;

    try
    {
      context = open( getDirectoryContextEnvironment() );

      List<String> attrNames = new ArrayList<>();
      attrNames.add( attrFirstName );
      attrNames.add( attrSurname );
      attrNames.add( attrEmail );

      if ( StringUtils.isNotBlank( attrWorkPhoneNumber ) )
      {
        attrNames.add( attrWorkPhoneNumber );
      }

      if ( StringUtils.isNotBlank( attrMobilePhoneNumber ) )
      {
        attrNames.add( attrMobilePhoneNumber );
      }

      if ( StringUtils.isNotBlank( attrAvatarUrl ) )
      {
        attrNames.add( attrAvatarUrl );
      }

      SearchResult result = findUserEntry( context, username, attrNames.toArray( new String[attrNames.size()] ) );

      if ( result == null )
      {
        return null;
      }

      Attributes attrs = result.getAttributes();

      String userDn = getDistinguishedName( context, userBase, result );

      BasicUserProfile userProfile = new BasicUserProfile()
        .withExternalUserId( userDn )
        .withAvatarType( UserAvatarType.NONE );

      // Set first name.
      String firstName = getAttributeValue( attrFirstName, attrs );

      if ( StringUtils.isBlank( firstName ) )
      {
        throw new SecurityRealmException( "Directory entry of user: " + userDn + " is missing '" + attrFirstName +
          "' attribute value." );
      }

      userProfile.setFirstName( firstName );

      // Set surname.
      String surname = getAttributeValue( attrSurname, attrs );

      if ( StringUtils.isBlank( surname ) )
      {
        throw new SecurityRealmException( "Directory entry of user: " + userDn + " is missing '" + attrSurname +
          "' attribute value." );
      }

      userProfile.setSurname( surname );

      // Set email.
      String email = getAttributeValue( attrEmail, attrs );

      if ( StringUtils.isBlank( email ) )
      {
        throw new SecurityRealmException( "Directory entry of user: " + userDn + " is missing '" + attrEmail +
          "' attribute value." );
      }

      userProfile.setEmail( email );

      // Set work phone number.
      String workPhoneNumber = getAttributeValue( attrWorkPhoneNumber, attrs );

      if ( StringUtils.isNotBlank( workPhoneNumber ) )
      {
        userProfile.setWorkPhoneNumber( getPhoneNumberParser().parse( workPhoneNumber, getPhoneNumberParserLocale() ) );
      }

      // Set mobile phone number.
      String mobilePhoneNumber = getAttributeValue( attrMobilePhoneNumber, attrs );

      if ( StringUtils.isNotBlank( mobilePhoneNumber ) )
      {
        userProfile.setMobilePhoneNumber( getPhoneNumberParser().parse( mobilePhoneNumber, getPhoneNumberParserLocale() ) );
      }

      // Set avatar URL.
      String avatarUrl = getAttributeValue( attrAvatarUrl, attrs );

      if ( StringUtils.isNotBlank( avatarUrl ) )
      {
        userProfile.setAvatarUrl( avatarUrl );
        userProfile.setAvatarType( UserAvatarType.EXTERNAL_CUSTOM_URL );
      }

      return userProfile;
    }
    finally
    {
      close( context );
    }
  }

  protected Hashtable<String, String> getDirectoryContextEnvironment()
  {
    Hashtable<String, String> env = new Hashtable<>();

    env.put( Context.INITIAL_CONTEXT_FACTORY, contextFactory );

    if ( StringUtils.isNotBlank( connectionUsername ) )
    {
      env.put( Context.SECURITY_PRINCIPAL, connectionUsername );
    }

    if ( StringUtils.isNotBlank( connectionPassword ) )
    {
      env.put( Context.SECURITY_CREDENTIALS, connectionPassword );
    }

    env.put( Context.PROVIDER_URL, connectionUrl );

    if ( referralsHandling != null )
    {
      env.put( Context.REFERRAL, referralsHandling.name().toLowerCase() );
    }

    if ( StringUtils.isNotBlank( derefAliases ) )
    {
      env.put( DEREF_ALIASES, derefAliases );
    }

    if ( connectTimeout != null )
    {
      env.put( "com.sun.jndi.ldap.connect.timeout", connectTimeout.toString() );
    }

    if ( readTimeout != null )
    {
      env.put( "com.sun.jndi.ldap.read.timeout", readTimeout.toString() );
    }

    return env;
  }

  protected String getDistinguishedName( DirContext context, String base, SearchResult result )
  {
    String resultName = result.getName();

    try
    {
      if ( result.isRelative() )
      {
        // compose a DN by [context's DN] + [full search root DN] + [search result relative entry name]

        // (1) get context's DN
        NameParser parser = context.getNameParser( "" );
        Name contextName = parser.parse( context.getNameInNamespace() );

        // (2) get search root DN
        Name baseName = parser.parse( base );

        // (3) get the search result entry's relative DN
        Name entryName = parser.parse( new CompositeName( resultName ).get( 0 ) );

        // (4) compose the final DN
        Name name = contextName.addAll( baseName );
        name = name.addAll( entryName );

        return name.toString();
      }
      else
      {
        try
        {
          // compose a DN by [search result absolute entry name]

          NameParser parser = context.getNameParser( "" );
          java.net.URI userNameUri = new java.net.URI( resultName );
          String pathComponent = userNameUri.getPath();

          if ( pathComponent.length() < 1 )
          {
            // should not happen
            throw new SecurityRealmException( "Search returned unparseable absolute name: " + resultName );
          }
          else
          {
            Name name = parser.parse( pathComponent.substring( 1 ) );
            return name.toString();
          }
        }
        catch ( URISyntaxException e )
        {
          throw new SecurityRealmException( "Search returned unparseable absolute name: " + resultName );
        }
      }
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error creating DN for search result: " + result, e );
    }
  }

  protected boolean isSystemUser( String username )
  {
    return SYSTEM_USERS.contains( username );
  }

  protected DirContext open( Hashtable<String, String> env )
  {
    try
    {
      return new InitialDirContext( env );
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error creating directory context.", e );
    }
  }

  private String getAttributeValue( String attrId, Attributes attrs )
  {
    if ( attrId == null || attrs == null )
    {
      return null;
    }

    Attribute attr = attrs.get( attrId );

    if ( attr == null )
    {
      return null;
    }

    try
    {
      Object value = attr.get();

      if ( value == null )
      {
        return null;
      }

      if ( ( value instanceof byte[] ) )
      {
        return new String( ( byte[] )value );
      }
      else
      {
        return value.toString();
      }
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error getting value of attribute: " + attrId + " from attributes: " + attrs );
    }
  }

  /**
   * Escapes the characters that have a special meaning in an LDAP search filter value (RFC 4515).
   */
  private static String escapeFilterValue( String value )
  {
    if ( value == null )
    {
      return null;
    }

    StringBuilder sb = new StringBuilder( value.length() );

    for ( char c : value.toCharArray() )
    {
      switch ( c )
      {
        case '\\':
          sb.append( "\\5c" );
          break;
        case '*':
          sb.append( "\\2a" );
          break;
        case '(':
          sb.append( "\\28" );
          break;
        case ')':
          sb.append( "\\29" );
          break;
        case '\u0000':
          sb.append( "\\00" );
          break;
        default:
          sb.append( c );
      }
    }

    return sb.toString();
  }

  private void userCredentialsAdd( DirContext context, String userDn, String password )
  {
    try
    {
      context.addToEnvironment( Context.SECURITY_PRINCIPAL, userDn );
      context.addToEnvironment( Context.SECURITY_CREDENTIALS, password );
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error setting new user credentials in context: " + context, e );
    }
  }

  private void userCredentialsRemove( DirContext context )
  {
    try
    {
      if ( StringUtils.isBlank( connectionUsername ) )
      {
        context.removeFromEnvironment( Context.SECURITY_PRINCIPAL );
      }
      else
      {
        context.addToEnvironment( Context.SECURITY_PRINCIPAL, connectionUsername );
      }

      if ( StringUtils.isBlank( connectionPassword ) )
      {
        context.removeFromEnvironment( Context.SECURITY_CREDENTIALS );
      }
      else
      {
        context.addToEnvironment( Context.SECURITY_CREDENTIALS, connectionPassword );
      }
    }
    catch ( NamingException e )
    {
      throw new SecurityRealmException( "Error restoring original user credentials in context: " + context, e );
    }
  }
}
