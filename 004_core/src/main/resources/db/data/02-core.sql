-- Initial data of settings, connections, licence check, message channel profiles and upgrade
-- tasks. Runs at every start: adds only the rows that are missing and never overwrites a value
-- that has been changed since.

-- a database created from this schema has had the shipped upgrade tasks; it is the one whose
-- application settings do not exist yet, so this comes before them. An older database keeps
-- these rows missing and gets the tasks from the upgrade task runner (spring/upgrade-context.xml).

INSERT INTO qd_upgrade_task ( class_name, executed_at )
SELECT s.class_name, CURRENT_TIMESTAMP
FROM ( VALUES
  ( 'com.selnotec.core.system.upgrade.v2_8_0.post.UpdateMessageChannelProfileConfigsTask' ),
  ( 'com.selnotec.core.system.upgrade.v3_5_0.post.SetApplicationTimeZoneTask' ),
  ( 'com.selnotec.core.system.upgrade.v3_5_0.post.SetConnectionTimeZoneTask' )
) s ( class_name )
WHERE NOT EXISTS ( SELECT 1 FROM qd_application_cfg );

-- application settings that the code reads, each with its master setting

MERGE INTO qd_application_master_cfg t
USING ( VALUES
  ( 'timeZone', 'UTC', 'TIME_ZONE' ),
  ( 'timestampFormat', 'yyyy-MM-dd HH:mm:ss', 'STRING' ),
  ( 'quartz.statistics.showFullJobName', 'false', 'BOOLEAN' ),
  ( 'quartz.statistics.maxJobGroupNameLength', '20', 'INTEGER' ),
  ( 'quartz.statistics.maxJobNameLength', '40', 'INTEGER' ),
  ( 'quartz.statistics.showFullTriggerName', 'false', 'BOOLEAN' ),
  ( 'quartz.statistics.maxTriggerGroupNameLength', '20', 'INTEGER' ),
  ( 'quartz.statistics.maxTriggerNameLength', '40', 'INTEGER' ),
  ( 'tasks.auditTrail.purge.enabled', 'true', 'BOOLEAN' ),
  ( 'tasks.auditTrail.purge.keepDays', '90', 'INTEGER' ),
  ( 'tasks.auditTrail.purge.maxBatchSize', '1000', 'INTEGER' )
) s ( name, "VALUE", value_type )
ON t.name = s.name
WHEN NOT MATCHED THEN INSERT ( name, "VALUE", value_type ) VALUES ( s.name, s."VALUE", s.value_type );

MERGE INTO qd_application_cfg t
USING ( SELECT name, "VALUE", value_type FROM qd_application_master_cfg ) s
ON t.name = s.name
WHEN NOT MATCHED THEN INSERT ( name, "VALUE", default_value, value_type ) VALUES ( s.name, s."VALUE", s."VALUE", s.value_type );

-- master settings of the Quartz scheduler connections that the code reads

MERGE INTO qd_connection_master_cfg t
USING ( VALUES
  ( 'QUARTZ', 'timeZone', 'UTC', 'TIME_ZONE' ),
  ( 'QUARTZ', 'messages.processed.purge.enabled', 'true', 'BOOLEAN' ),
  ( 'QUARTZ', 'messages.processed.purge.keepDays', '7', 'INTEGER' ),
  ( 'QUARTZ', 'messages.processed.purge.maxBatchSize', '1000', 'INTEGER' ),
  ( 'QUARTZ', 'messages.failed.purge.enabled', 'true', 'BOOLEAN' ),
  ( 'QUARTZ', 'messages.failed.purge.keepDays', '30', 'INTEGER' ),
  ( 'QUARTZ', 'messages.failed.purge.maxBatchSize', '1000', 'INTEGER' ),
  ( 'QUARTZ', 'quartz.execHistory.purge.enabled', 'true', 'BOOLEAN' ),
  ( 'QUARTZ', 'quartz.execHistory.purge.keepDays', '30', 'INTEGER' ),
  ( 'QUARTZ', 'quartz.execHistory.purge.maxBatchSize', '1000', 'INTEGER' ),
  ( 'QUARTZ', 'quartz.execHistory.log.purge.enabled', 'true', 'BOOLEAN' ),
  ( 'QUARTZ', 'quartz.execHistory.log.purge.keepDays', '7', 'INTEGER' ),
  ( 'QUARTZ', 'quartz.execHistory.log.purge.maxBatchSize', '1000', 'INTEGER' ),
  ( 'QUARTZ', 'quartz.misfiredTriggers.purge.enabled', 'true', 'BOOLEAN' ),
  ( 'QUARTZ', 'quartz.misfiredTriggers.purge.keepDays', '30', 'INTEGER' ),
  ( 'QUARTZ', 'quartz.misfiredTriggers.purge.maxBatchSize', '1000', 'INTEGER' )
) s ( scheduler_type, name, "VALUE", value_type )
ON t.scheduler_type = s.scheduler_type AND t.name = s.name
WHEN NOT MATCHED THEN INSERT ( scheduler_type, name, "VALUE", value_type ) VALUES ( s.scheduler_type, s.name, s."VALUE", s.value_type );

-- the root folders of the connection tree and of the message channel profile tree

MERGE INTO qd_connection_folder ( connection_folder_id, name, parent_folder_id ) KEY ( connection_folder_id )
VALUES ( 1, 'root', NULL );

MERGE INTO qd_msg_channel_profile_folder ( msg_channel_profile_folder_id, name, parent_folder_id ) KEY ( msg_channel_profile_folder_id )
VALUES ( 1, 'root', NULL );

-- the trial starts when the database is created; trial use longer than 60 days counts as abuse

INSERT INTO qd_license_check ( license_check_id, trial_start_date, max_trial_end_date )
SELECT 1, CURRENT_TIMESTAMP, DATEADD( DAY, 60, CURRENT_TIMESTAMP )
WHERE NOT EXISTS ( SELECT 1 FROM qd_license_check WHERE license_check_id = 1 );
