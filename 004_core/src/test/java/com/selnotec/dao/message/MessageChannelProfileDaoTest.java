/*
 * Checks the message channel profile DAO against the database of the shared Spring test context,
 * with each step in its own transaction through inTx. addProfile stores a Twilio SMS profile.
 * Plain JDBC then reads the raw columns to show that the channel is stored as a number and the
 * configuration as text. Changes to loaded profiles and moves between folders use no DAO call, and
 * they must appear in the next transaction. The folder check builds its own tree under root folder
 * 1 and deletes the whole tree at the end.
 */
package com.selnotec.dao.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;
import com.selnotec.domain.model.message.channel.sms.TwilioConfig;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Message channel profiles: the channel stored as its code and the configuration as its XML form,
 * in-place changes and moves written at commit, name-ordered folders, deletion with content.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class MessageChannelProfileDaoTest
{
  @Autowired
  private MessageChannelProfileDao messageChannelProfileDao;

  @Autowired
  private DataSource dataSource;

  @Autowired
  private PlatformTransactionManager transactionManager;

  /**
   * Runs the work in a new transaction and returns its result; the transaction commits on return
   * and rolls back on a RuntimeException or Error.
   */
  private <T> T inTx( Supplier<T> work )
  {
    return new TransactionTemplate( transactionManager ).execute( status -> work.get() );
  }

  /**
   * Stores a profile with the given Twilio account sid in the given folder, with both sides of the
   * folder link set, and returns the id after commit.
   */
  private Long addProfile( Long folderId, String name, String accountSid )
  {
    // as MessageChannelProfileService.addProfile
    return inTx( () -> {
      TwilioConfig config = new TwilioConfig();
      config.setAccountSid( accountSid );
      MessageChannelProfile profile = new MessageChannelProfile();
      profile.setName( name );
      profile.setChannel( MessageChannel.SMS_TWILIO );
      profile.setChannelConfig( config );
      MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );
      folder.getProfile().add( profile );
      profile.setFolder( folder );
      return messageChannelProfileDao.insertProfile( profile );
    } );
  }

  @Test
  void profileIsStoredWithChannelCodeAndConfigXmlAndInPlaceChangesAreWritten()
  {
    Long profileId = addProfile( 1L, "twilio", "AC1" );

    JdbcTemplate jdbc = new JdbcTemplate( dataSource );
    // The channel column holds the number the mapping gives SMS_TWILIO; it is read after
    // addProfile has committed.
    assertEquals( 16, jdbc.queryForObject( "select msg_channel_id from qd_msg_channel_profile where msg_channel_profile_id = ?",
                                           Integer.class, profileId ) );
    // The configuration column is text that contains the account sid.
    assertTrue( jdbc.queryForObject( "select msg_channel_cfg from qd_msg_channel_profile where msg_channel_profile_id = ?",
                                     String.class, profileId ).contains( "AC1" ) );

    inTx( () -> {
      MessageChannelProfile profile = messageChannelProfileDao.getProfile( profileId );
      assertEquals( MessageChannel.SMS_TWILIO, profile.getChannel() );
      ( (TwilioConfig) profile.getChannelConfig() ).setAccountSid( "AC2" );
      return null;
    } );

    inTx( () -> {
      assertEquals( "AC2", ( (TwilioConfig) messageChannelProfileDao.getProfile( profileId ).getChannelConfig() ).getAccountSid() );
      // The unknown id -1 is skipped, which leaves one profile.
      Set<MessageChannelProfile> profiles = messageChannelProfileDao.getProfiles( Set.of( profileId, -1L ) );
      assertEquals( 1, profiles.size() );
      // The set fetched by id is part of the full list.
      assertTrue( messageChannelProfileDao.getProfiles().containsAll( profiles ) );
      messageChannelProfileDao.deleteProfile( profileId );
      return null;
    } );

    inTx( () -> {
      assertNull( messageChannelProfileDao.getProfile( profileId ) );
      return null;
    } );
  }

  @Test
  void foldersComeOrderedByNameMovesAreWrittenAndDeletionTakesTheContent()
  {
    Long parentId = inTx( () -> messageChannelProfileDao.insertFolder( 1L, "tree" ) );
    Long bId = inTx( () -> messageChannelProfileDao.insertFolder( parentId, "b" ) );
    Long aId = inTx( () -> messageChannelProfileDao.insertFolder( parentId, "a" ) );
    Long profileId = addProfile( bId, "p", "AC3" );

    inTx( () -> {
      assertEquals( List.of( "a", "b" ), names( messageChannelProfileDao.getFolder( parentId ).getChildrenFolder() ) );
      // Renaming a to "c" changes the order to b, c.
      messageChannelProfileDao.renameFolder( aId, "c" );

      // as MessageChannelProfileService.moveProfile: no DAO call
      MessageChannelProfile profile = messageChannelProfileDao.getProfile( profileId );
      // The profile leaves its old folder's list and joins the target's, with both sides updated.
      profile.getFolder().getProfile().remove( profile );
      MessageChannelProfileFolder target = messageChannelProfileDao.getFolder( aId );
      profile.setFolder( target );
      target.getProfile().add( profile );
      return null;
    } );

    inTx( () -> {
      assertEquals( List.of( "b", "c" ), names( messageChannelProfileDao.getFolder( parentId ).getChildrenFolder() ) );
      assertEquals( aId, messageChannelProfileDao.getProfile( profileId ).getFolder().getId() );
      // Deleting the parent must also delete its sub-folders and the moved profile, as the next
      // step checks.
      messageChannelProfileDao.deleteFolder( parentId );
      return null;
    } );

    inTx( () -> {
      assertNull( messageChannelProfileDao.getFolder( aId ) );
      assertNull( messageChannelProfileDao.getProfile( profileId ) );
      assertTrue( names( messageChannelProfileDao.getFolder( 1L ).getChildrenFolder() ).stream().noneMatch( "tree"::equals ) );
      return null;
    } );
  }

  /**
   * Keeps the order the DAO returned, so the order assertions check the DAO.
   */
  private static List<String> names( List<MessageChannelProfileFolder> folders )
  {
    return folders.stream().map( MessageChannelProfileFolder::getName ).collect( Collectors.toList() );
  }
}
