/*
 * Runs the agent message flow end to end against a separate Quartz host process, an e-mail channel
 * to GreenMail, and a closed port as the failing channel. setUp swaps the agent and rule services'
 * licence features and restrictions, and shortens the message service's retry delay and error
 * limit; stop restores them and removes the connection, profiles, mail server and host. Each test
 * adds a rule on the host trigger, waits for the messages it queues, removes the rule, and then
 * runs the internal processing or purging job by hand. With PER_CLASS and OrderAnnotation, the
 * tests share the processed and failed lists in order 1 to 4, so the purge test removes messages
 * from the earlier tests.
 */
package com.selnotec.core.message;

import static com.selnotec.core.message.IMessageChannelProfileService.ROOT_FOLDER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selnotec.core.AbstractService;
import com.selnotec.core.IAgentService;
import com.selnotec.core.InternalJobs;
import com.selnotec.core.ServiceException;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.core.message.channel.ChannelTestMessages;
import com.selnotec.core.scheduler.HostProcess;
import com.selnotec.core.scheduler.quartz.notif.IQuartzExecNotificationRuleService;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.MessageCreatorType;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The messages that the agent of a host (Quartz 2.2.3, a JVM of its own) queues when an execution of
 * its trigger "host.every2s" (job "host.logging", which logs "LoggingJob ran") matches a notification
 * rule: read, processed by the internal job through the e-mail channel to GreenMail, retried and
 * purged; and a test message. Retries here: 2 s after the first error, 4 s after the second, at most
 * 3 errors.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
@TestInstance( TestInstance.Lifecycle.PER_CLASS )
@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
class AgentMessagesTest
{
  @Autowired
  private IMessageService messageService;

  @Autowired
  private IMessageChannelProfileService profileService;

  @Autowired
  private IQuartzExecNotificationRuleService ruleService;

  @Autowired
  private IAgentService agentService;

  @Autowired
  private IConnectionManagementService connectionManagementService;

  @Autowired
  private IConnectionConfigService connectionConfigService;

  @Autowired
  private IInternalJobService internalJobService;

  @Autowired
  private Scheduler internalScheduler;

  private HostProcess host;

  private GreenMail greenMail;

  private SchedulerConnection connection;

  private ILicensedProductFeatures unlicensed;

  private LicenseRestrictions unrestricted;

  private Long goodProfile;

  private Long badProfile;

  /**
   * Filled by tests 1 and 3; the purge test expects these to be removed.
   */
  private final List<Message> processed = new ArrayList<>();

  /**
   * Filled by test 2; the purge test keeps these until failed purging is enabled.
   */
  private final List<Message> failed = new ArrayList<>();

  @BeforeAll
  void startHostAndMailServer()
    throws Exception
  {
    // Starts the host JVM before anything is registered, since the connection is built from it.
    host = HostProcess.start( "v2_2_x", "2.2.3" );
    // Port 0 with dynamicPort takes a free port; profiles read the actual port through
    // getSmtp().getPort().
    greenMail = new GreenMail( new ServerSetup( 0, "127.0.0.1", "smtp" ).dynamicPort() );
    greenMail.start();

    // the agent (ENTERPRISE) is ready for an ENTERPRISE server; rules without audit trail
    ILicensedProductFeatures features = new TestLicensedProductFeatures( 100 )
    {
      @Override
      public Boolean getFeatureValueBoolean( String featureSetId, String featureId )
      {
        // Every boolean feature is on except AuditTrail.
        return !"AuditTrail".equals( featureId );
      }

      @Override
      public String getProductEdition()
      {
        return "ENTERPRISE";
      }
    };
    // The original features and restrictions are kept so that stop can put them back on the shared
    // beans.
    unlicensed = AopTestUtils.<AbstractService>getUltimateTargetObject( agentService ).getLicensedProductFeatures();
    unrestricted = AopTestUtils.<AbstractService>getUltimateTargetObject( ruleService ).getLicenseRestrictions();
    LicenseRestrictions restrictions = new LicenseRestrictions();
    restrictions.setLicensedProductFeatures( features );
    AopTestUtils.<AbstractService>getUltimateTargetObject( ruleService ).setLicenseRestrictions( restrictions );
    for ( Object bean : new Object[] { agentService, ruleService } )
    {
      AopTestUtils.<AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( features );
    }
    MessageService target = AopTestUtils.getUltimateTargetObject( messageService );
    // The first retry after 2 s and at most 3 errors, so the retry test fits in a few seconds.
    // stop sets them back to 60 and 5.
    target.setInitialReprocessDelay( 2 );
    target.setMaxErrorCount( 3 );

    connection = host.getSchedulerConnection( null );
    // nanoTime keeps the names unique across runs in the same database.
    connection.setName( "messages" + System.nanoTime() );
    connection.setId( connectionManagementService.addConnection( connectionManagementService.getRoot().getId(), connection ) );
    goodProfile = profileService.addProfile( ROOT_FOLDER_ID, profile( "good" + System.nanoTime(), greenMail.getSmtp().getPort() ) );
    // Nothing listens on this port, so every delivery through this profile fails.
    badProfile = profileService.addProfile( ROOT_FOLDER_ID, profile( "bad" + System.nanoTime(), ChannelTestMessages.closedPort() ) );
  }

  @AfterAll
  void stop()
    throws Exception
  {
    AopTestUtils.<AbstractService>getUltimateTargetObject( ruleService ).setLicenseRestrictions( unrestricted );
    for ( Object bean : new Object[] { agentService, ruleService } )
    {
      AopTestUtils.<AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( unlicensed );
    }
    MessageService target = AopTestUtils.getUltimateTargetObject( messageService );
    target.setInitialReprocessDelay( 60 );
    target.setMaxErrorCount( 5 );
    connectionManagementService.deleteConnection( connection.getId() );
    profileService.deleteProfile( goodProfile );
    profileService.deleteProfile( badProfile );
    greenMail.stop();
    host.stop();
  }

  private static MessageChannelProfile profile( String name, int smtpPort )
  {
    EmailConfig config = new EmailConfig();
    config.setSmtpHost( "127.0.0.1" );
    config.setSmtpPort( smtpPort );
    config.setSender( "selnotec@example.com" );
    config.setSmtpTlsEnabled( false );
    MessageChannelProfile profile = new MessageChannelProfile();
    profile.setName( name );
    profile.setChannel( MessageChannel.EMAIL );
    profile.setChannelConfig( config );
    return profile;
  }

  /**
   * @return the messages that a rule queued for the next run(s) of the trigger "host.every2s", read
   *         back by their creator once the rule is gone.
   */
  private List<Message> queueMessages( Long profileId, String subject )
    throws Exception
  {
    // Matches successful runs of the host trigger and attaches the run's log to each message.
    Long ruleId = ruleService.addRule( connection, new QuartzExecNotificationRule().withName( subject ).withTriggerGroupName( "host" )
                                                                                   .withTriggerName( "every2s" )
                                                                                   .withConditionExecStatus( ExecStatus.SUCCESS )
                                                                                   .withMessageChannelProfileId( profileId )
                                                                                   .withMessageToAddr( "ops@example.com" )
                                                                                   .withMessageSubjectTemplate( subject )
                                                                                   .withMessageBodyTemplate( "The job ran." )
                                                                                   .withMessageAttachLog( true ) );
    // Polls up to 100 times at 100 ms, about 10 s, until the rule has queued at least one message.
    for ( int i = 0; i < 100 && recent( ruleId ).isEmpty(); i++ )
    {
      Thread.sleep( 100 );
    }
    ruleService.deleteRule( connection, ruleId );
    // Waits 200 ms after deleting the rule, so any message still being queued is included in the
    // list that is read next.
    Thread.sleep( 200 );
    List<Message> messages = recent( ruleId );
    assertFalse( messages.isEmpty() );
    return messages;
  }

  private List<Message> recent( Long ruleId )
  {
    return messageService.getRecentMessagesCreatedBy( connection, MessageCreatorType.QUARTZ_EXEC_NOTIFICATION_RULE, ruleId, null, null );
  }

  private void runProcessingJob()
    throws Exception
  {
    // The assertion requires the job run to return null.
    assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AgentMessageProcessingJob" ) );
  }

  private List<Message> reread( List<Message> messages )
  {
    // getMessage returns null for a message that no longer exists, which the purge test relies on.
    return messages.stream().map( m -> messageService.getMessage( connection, m.getId() ) ).collect( Collectors.toList() );
  }

  private List<MimeMessage> mailsWithSubject( String subject )
    throws Exception
  {
    List<MimeMessage> mails = new ArrayList<>();
    for ( MimeMessage mail : greenMail.getReceivedMessages() )
    {
      if ( subject.equals( mail.getSubject() ) )
      {
        mails.add( mail );
      }
    }
    return mails;
  }

  @Test
  @Order( 1 )
  void aQueuedMessageIsReadDeliveredByTheProcessingJobAndThenShownProcessed()
    throws Exception
  {
    List<Message> messages = queueMessages( goodProfile, "delivered" );
    Message queued = messages.get( 0 );
    assertEquals( "PENDING", queued.getStatus() );
    assertEquals( Long.valueOf( goodProfile ), queued.getChannelProfileId() );
    List<Long> pending = messageService.getPendingMessagesToProcess( connection, new Date() ).stream().map( Message::getId )
                                       .collect( Collectors.toList() );
    assertTrue( pending.contains( queued.getId() ) );
    MessageAttachment log = messageService.getMessageAttachment( connection, queued.getAttachment().get( 0 ).getId() );
    assertEquals( "log.txt", log.getName() );
    assertTrue( log.getContents().contains( "LoggingJob ran" ), log.getContents() );
    // An id with no message gives null rather than an exception.
    assertNull( messageService.getMessage( connection, Long.MAX_VALUE / 10 ) );

    runProcessingJob();

    for ( Message message : reread( messages ) )
    {
      assertEquals( "PROCESSED", message.getStatus() );
      assertTrue( message.getProcessedBy().contains( "AgentMessageProcessingJob" ), message.getProcessedBy() );
      assertNotNull( message.getProcessingFinishedAt() );
    }
    List<MimeMessage> mails = mailsWithSubject( "delivered" );
    assertEquals( messages.size(), mails.size() );
    assertEquals( "ops@example.com", ( ( InternetAddress ) mails.get( 0 ).getAllRecipients()[ 0 ] ).getAddress() );
    // Body part 0 is the text and part 1 is the attached log.
    assertEquals( "log.txt", ( ( Multipart ) mails.get( 0 ).getContent() ).getBodyPart( 1 ).getFileName() );
    assertTrue( messageService.getPendingMessagesToProcess( connection, new Date() ).isEmpty() );
    processed.addAll( messages );
  }

  @Test
  @Order( 2 )
  void aChannelFailureLeavesTheMessageFailedRetriedWithADoublingDelayUpToTheMaximumErrorCount()
    throws Exception
  {
    List<Message> messages = queueMessages( badProfile, "undeliverable" );

    runProcessingJob();
    for ( Message message : reread( messages ) )
    {
      assertEquals( "TEMP_FAILED", message.getStatus() );
      assertEquals( Integer.valueOf( 1 ), message.getErrorCount() );
      assertNotNull( message.getLastErrorDesc() );
      Date lastErrorAt = message.getLastErrorAt().getTime();
      // With error count 1, the query finds the message at a cutoff equal to its last error time,
      // but not 1 ms earlier.
      List<Message> due = messageService.getTempFailedMessagesToProcess( connection, 1, lastErrorAt );
      assertTrue( due.stream().anyMatch( m -> m.getId().equals( message.getId() ) ) );
      assertTrue( messageService.getTempFailedMessagesToProcess( connection, 1, new Date( lastErrorAt.getTime() - 1 ) ).stream()
                                .noneMatch( m -> m.getId().equals( message.getId() ) ) );
    }
    runProcessingJob(); // not due yet
    assertTrue( reread( messages ).stream().allMatch( m -> m.getErrorCount() == 1 ) );

    // 2.2 s passes the 2 s delay after the first error, so this run retries and counts a second
    // error.
    Thread.sleep( 2200 );
    runProcessingJob(); // due 2 s after the first error
    assertTrue( reread( messages ).stream().allMatch( m -> m.getErrorCount() == 2 && "TEMP_FAILED".equals( m.getStatus() ) ) );

    // 2.2 s is short of the 4 s delay after the second error, so the count stays at 2.
    Thread.sleep( 2200 );
    runProcessingJob(); // not due: 4 s after the second error
    assertTrue( reread( messages ).stream().allMatch( m -> m.getErrorCount() == 2 ) );

    // About 4.4 s after the second error the message is retried; the third error reaches the
    // maximum, and the message becomes FAILED.
    Thread.sleep( 2200 );
    runProcessingJob();
    assertTrue( reread( messages ).stream().allMatch( m -> m.getErrorCount() == 3 && "FAILED".equals( m.getStatus() ) ) );
    assertTrue( mailsWithSubject( "undeliverable" ).isEmpty() );
    failed.addAll( messages );
  }

  @Test
  @Order( 3 )
  void pendingMessagesGoFirstThenTheFailedOnesThatAreDue()
    throws Exception
  {
    // A profile of its own, so fixing its port later does not affect the bad profile used by test
    // 2.
    Long profileId = profileService.addProfile( ROOT_FOLDER_ID, profile( "later" + System.nanoTime(), ChannelTestMessages.closedPort() ) );
    try
    {
      List<Message> retried = queueMessages( profileId, "retried" );
      runProcessingJob();
      assertTrue( reread( retried ).stream().allMatch( m -> "TEMP_FAILED".equals( m.getStatus() ) ) );

      // Same name, but now pointing at GreenMail, so the retried messages can be delivered.
      MessageChannelProfile mended = profile( profileService.getProfile( profileId ).getName(), greenMail.getSmtp().getPort() );
      mended.setId( profileId );
      profileService.updateProfile( mended );
      List<Message> fresh = queueMessages( profileId, "fresh" );
      // Makes the TEMP_FAILED messages due, so the next run has both pending and due failed
      // messages.
      Thread.sleep( 2200 );
      runProcessingJob();

      List<Message> retriedNow = reread( retried );
      List<Message> freshNow = reread( fresh );
      // The retry succeeds without adding an error, so the count stays at 1.
      assertTrue( retriedNow.stream().allMatch( m -> "PROCESSED".equals( m.getStatus() ) && m.getErrorCount() == 1 ) );
      assertTrue( freshNow.stream().allMatch( m -> "PROCESSED".equals( m.getStatus() ) ) );
      long lastFresh = freshNow.stream().mapToLong( m -> m.getProcessingStartedAt().getTimeInMillis() ).max().getAsLong();
      long firstRetried = retriedNow.stream().mapToLong( m -> m.getProcessingStartedAt().getTimeInMillis() ).min().getAsLong();
      // Every fresh message started processing no later than the first retried one.
      assertTrue( lastFresh <= firstRetried, lastFresh + " > " + firstRetried );
      assertEquals( retried.size(), mailsWithSubject( "retried" ).size() );
      processed.addAll( retried );
      processed.addAll( fresh );
    }
    finally
    {
      // Removed even if an assertion fails, so no profile with a closed port remains.
      profileService.deleteProfile( profileId );
    }
  }

  private void setting( String name, String value )
  {
    // Connection-level settings that the purging job reads for this connection.
    connectionConfigService.updateEntries( java.util.Collections.singleton( new ConnectionConfigEntry().withName( name ).withValue( value ) ),
                                           connection.getId() );
  }

  @Test
  @Order( 4 )
  void thePurgingJobPurgesWhatItsConnectionSettingsSay()
    throws Exception
  {
    // enabled, 7 and 30 days kept: the messages stay
    assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AgentMessagePurgingJob" ) );
    assertTrue( reread( processed ).stream().allMatch( m -> m != null ) );

    // Processed messages older than 0 days are due. The assertion below shows that, with a batch
    // size of 1, one run still removes all of them.
    setting( "messages.processed.purge.keepDays", "0" );
    setting( "messages.processed.purge.maxBatchSize", "1" );
    // Failed purging is off, so the failed messages stay even with 0 days kept.
    setting( "messages.failed.purge.enabled", "false" );
    setting( "messages.failed.purge.keepDays", "0" );
    assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AgentMessagePurgingJob" ) );
    assertTrue( reread( processed ).stream().allMatch( m -> m == null ) );
    assertTrue( reread( failed ).stream().allMatch( m -> m != null ) );

    setting( "messages.failed.purge.enabled", "true" );
    // Once failed purging is enabled, the 0-day setting removes the failed messages too.
    assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AgentMessagePurgingJob" ) );
    assertTrue( reread( failed ).stream().allMatch( m -> m == null ) );
  }

  @Test
  void aTestMessageGoesThroughTheChannelOfItsConfig()
    throws Exception
  {
    // A test message takes the e-mail config directly, without a saved profile.
    EmailConfig config = ( EmailConfig ) profile( "test", greenMail.getSmtp().getPort() ).getChannelConfig();
    messageService.sendTestMessage( MessageChannel.EMAIL, config, "test@example.com", "test message", "It works." );
    MimeMessage mail = mailsWithSubject( "test message" ).get( 0 );
    assertEquals( "test@example.com", ( ( InternetAddress ) mail.getAllRecipients()[ 0 ] ).getAddress() );
    // Sending over SMS_TWILIO with a null config must fail with a ServiceException.
    assertThrows( ServiceException.class, () -> messageService.sendTestMessage( MessageChannel.SMS_TWILIO, null, "x", "s", "b" ) );
  }
}
