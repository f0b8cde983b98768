/*
 * Runs the profile service inside the full Spring context and drives its folder tree through adds,
 * reads, renames, moves and deletions, expecting each refused step to throw ServiceException. The
 * context and its database are shared, so every folder made at the root carries a per-run prefix,
 * and reads of the root are filtered by it. setUp captures the service's licence features and
 * binds a current user to the thread. tearDown puts those features back on both services and on
 * LicenseRestrictions, so the licensed audit test cannot pass its licence on to later tests.
 */
package com.selnotec.core.message;

import static com.selnotec.core.message.IMessageChannelProfileService.ROOT_FOLDER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.core.security.CurrentUser;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The tree of message channel profile folders and profiles, from the server's context: names unique
 * per folder, sorted reads, paths, moves written at commit, deletion, and the audit trail when
 * licensed.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class MessageChannelProfileServiceTest
{
  @Autowired
  private IMessageChannelProfileService profileService;

  @Autowired
  private IAuditTrailService auditTrailService;

  @Autowired
  private LicenseRestrictions licenseRestrictions;

  /**
   * The features the service holds before a test changes them; tearDown restores them.
   */
  private ILicensedProductFeatures unlicensed;

  /** Folder names start with it: the context and its database are shared by the tests. */
  private final String prefix = "t" + System.nanoTime() + "-";

  @BeforeEach
  void setUp()
  {
    // getUltimateTargetObject unwraps the Spring proxies to reach the AbstractService instance
    // whose features are read here and reset later.
    unlicensed = AopTestUtils.<AbstractService>getUltimateTargetObject( profileService ).getLicensedProductFeatures();
    // Binds a current user to the thread for the service calls. The session token reuses the
    // prefix, so it differs per run, and the user stays unauthenticated.
    CurrentUser.initialize( new CurrentUser.CurrentUserDetails().withSessionToken( prefix ).withSessionOrigin( UserSessionOrigin.GUI )
                                                                .withAuthenticated( false ) );
  }

  @AfterEach
  void tearDown()
  {
    // The user is unbound first, so the thread carries no user into the next test.
    CurrentUser.cleanup();
    // The audit test licenses both beans, so each gets the captured features back.
    for ( Object bean : new Object[] { profileService, auditTrailService } )
    {
      AopTestUtils.<AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( unlicensed );
    }
    licenseRestrictions.setLicensedProductFeatures( unlicensed );
  }

  /**
   * Builds the least a profile needs here: the e-mail channel with only an SMTP host in its
   * config.
   */
  private static MessageChannelProfile profile( String name )
  {
    EmailConfig config = new EmailConfig();
    config.setSmtpHost( "127.0.0.1" );
    MessageChannelProfile profile = new MessageChannelProfile();
    profile.setName( name );
    profile.setChannel( MessageChannel.EMAIL );
    profile.setChannelConfig( config );
    return profile;
  }

  private List<String> names( List<?> items )
  {
    // Folder listings and profile listings come back as different types; any other element fails
    // the cast.
    return items.stream().map( o -> o instanceof MessageChannelProfile ? ( ( MessageChannelProfile ) o ).getName()
                                                                     : ( ( MessageChannelProfileFolder ) o ).getName() )
                .collect( Collectors.toList() );
  }

  @Test
  void treeWithUniqueNamesSortedReadsPathsMovesAndDeletion()
  {
    // b is made before a, so the sorted read below shows ordering by name rather than by
    // insertion.
    Long b = profileService.addFolder( ROOT_FOLDER_ID, prefix + "b" );
    Long a = profileService.addFolder( ROOT_FOLDER_ID, prefix + "a" );
    Long sub = profileService.addFolder( b, "sub" );
    // A second root folder with a's name is refused.
    assertThrows( ServiceException.class, () -> profileService.addFolder( ROOT_FOLDER_ID, prefix + "a" ) );
    Long mail = profileService.addProfile( sub, profile( "mail" ) );
    // "Alerts" is added after "mail" but must still be listed first.
    profileService.addProfile( sub, profile( "Alerts" ) );
    assertThrows( ServiceException.class, () -> profileService.addProfile( sub, profile( "mail" ) ) );

    // Other tests' folders also sit at the root, so only this run's prefixed names are kept.
    List<String> rootFolders = names( profileService.getFolder( ROOT_FOLDER_ID, Locale.US ).getChildrenFolder() ).stream()
                                 .filter( n -> n.startsWith( prefix ) ).collect( Collectors.toList() );
    assertEquals( Arrays.asList( prefix + "a", prefix + "b" ), rootFolders );
    MessageChannelProfileFolder tree = profileService.getFolder( b, Locale.US );
    // getFolder returns the subtree: sub is b's only child, and its profiles come back sorted by
    // name.
    assertEquals( Arrays.asList( "Alerts", "mail" ), names( tree.getChildrenFolder().get( 0 ).getProfile() ) );
    // Paths are built from the root with a leading slash and no trailing one; the root itself is
    // just "/".
    assertEquals( "/" + prefix + "b/sub", profileService.getFolderPath( sub ) );
    assertEquals( "/" + prefix + "b/sub/mail", profileService.getProfilePath( mail ) );
    assertEquals( "/", profileService.getFolderPath( ROOT_FOLDER_ID ) );

    // Renaming onto a sibling's name is refused, just as adding one is.
    assertThrows( ServiceException.class, () -> profileService.renameFolder( a, prefix + "b" ) );
    profileService.renameFolder( a, prefix + "c" );
    // Moving b under its own child sub would make a cycle, so it is refused.
    assertThrows( ServiceException.class, () -> profileService.moveFolder( b, sub ) );
    // sub keeps its profiles when it moves, so mail's path now runs through the renamed c.
    profileService.moveFolder( sub, a );
    assertEquals( "/" + prefix + "c/sub/mail", profileService.getProfilePath( mail ) );
    // Moving a folder to the parent it already has is refused too.
    assertThrows( ServiceException.class, () -> profileService.moveFolder( sub, a ) );
    assertThrows( ServiceException.class, () -> profileService.moveFolder( ROOT_FOLDER_ID, a ) );

    profileService.moveProfile( mail, b );
    assertEquals( prefix + "b", profileService.getProfileParent( mail ).getName() );
    // With the first mail moved out, sub can take that name again.
    Long second = profileService.addProfile( sub, profile( "mail" ) );
    // b already holds a profile named mail, so the name check applies to moves as well.
    assertThrows( ServiceException.class, () -> profileService.moveProfile( second, b ) );
    // updateProfile gets a fresh object carrying second's id. Renaming it to Alerts clashes with
    // the profile still in sub.
    MessageChannelProfile renamed = profile( "Alerts" );
    renamed.setId( second );
    assertThrows( ServiceException.class, () -> profileService.updateProfile( renamed ) );
    renamed.setName( "mail2" );
    profileService.updateProfile( renamed );
    profileService.moveProfile( second, b );
    // After both moves, b's profiles read back sorted as mail, mail2.
    assertEquals( Arrays.asList( "mail", "mail2" ), names( profileService.getFolder( b, Locale.US ).getProfile() ) );

    // Deleting a also removes sub and its profiles. Reading a deleted folder or profile returns
    // null rather than throwing.
    profileService.deleteFolder( a );
    assertNull( profileService.getFolder( sub, Locale.US ) );
    profileService.deleteProfile( second );
    assertNull( profileService.getProfile( second ) );
    // The root cannot be deleted.
    assertThrows( ServiceException.class, () -> profileService.deleteFolder( ROOT_FOLDER_ID ) );
    // Removes b and the mail inside it, so this run leaves no folders behind in the shared
    // database.
    profileService.deleteFolder( b );
  }

  @Test
  void eachChangeIsAuditedWhenLicensed()
  {
    // Both services and LicenseRestrictions get licensed features here, and tearDown undoes that.
    TestLicensedProductFeatures features = new TestLicensedProductFeatures( 100 );
    TestLicensedProductFeatures.license( profileService, 100 );
    TestLicensedProductFeatures.license( auditTrailService, 100 );
    licenseRestrictions.setLicensedProductFeatures( features );

    // Seven changes follow, each expected to leave one audit entry: two folder adds, a profile
    // add, a move, a folder rename, a profile delete and a folder delete.
    Long folder = profileService.addFolder( ROOT_FOLDER_ID, prefix + "f" );
    Long target = profileService.addFolder( ROOT_FOLDER_ID, prefix + "g" );
    // The profile name also carries the prefix, because the entries are filtered by target name.
    Long profile = profileService.addProfile( folder, profile( prefix + "p" ) );
    profileService.moveProfile( profile, target );
    profileService.renameFolder( folder, prefix + "h" );
    profileService.deleteProfile( profile );
    // The folder is empty by now: its profile was moved out and then deleted.
    profileService.deleteFolder( folder );

    // Other tests write to the same trail, so only entries of this category whose target starts
    // with this run's prefix are kept.
    List<AuditTrailEntry> entries = auditTrailService.getAllEntries( null, 100, null ).stream()
                                                     .filter( e -> e.getCategory() == AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE
                                                                   && e.getTargetObjectName().startsWith( prefix ) )
                                                     .collect( Collectors.toList() );
    // The types are compared after sorting, so the order in which entries come back does not
    // matter. The folder rename is recorded as FLD_UPDATE.
    assertEquals( Arrays.asList( "MSG_CHANNEL_PROFILE_ADD", "MSG_CHANNEL_PROFILE_DELETE", "MSG_CHANNEL_PROFILE_FLD_ADD", "MSG_CHANNEL_PROFILE_FLD_ADD",
                                 "MSG_CHANNEL_PROFILE_FLD_DELETE", "MSG_CHANNEL_PROFILE_FLD_UPDATE", "MSG_CHANNEL_PROFILE_MOVE" ),
                  entries.stream().map( e -> e.getType().name() ).sorted().collect( Collectors.toList() ) );
    AuditTrailEntry move = entries.stream().filter( e -> e.getType() == AuditTrailEntryType.MSG_CHANNEL_PROFILE_MOVE ).findFirst().get();
    // A move is audited as the profile's path before and after, here /<prefix>f/<prefix>p and then
    // /<prefix>g/<prefix>p.
    assertEquals( "/" + prefix + "f/" + prefix + "p", move.getBeforeDetails() );
    assertEquals( "/" + prefix + "g/" + prefix + "p", move.getAfterDetails() );
    // This delete comes after the entries were read, so it stays out of the asserted list.
    profileService.deleteFolder( target );
  }
}
