-- Users, groups, permissions, user sessions and the audit trail.

CREATE TABLE IF NOT EXISTS qd_user (
  user_id                         BIGINT AUTO_INCREMENT PRIMARY KEY,
  username                        VARCHAR(255) NOT NULL,
  system                          BOOLEAN NOT NULL,
  external_id                     VARCHAR(255),
  account_status                  VARCHAR(32) NOT NULL,
  account_lock_reason             VARCHAR(64),
  account_locked_at               TIMESTAMP,
  account_locked_till             TIMESTAMP,
  password                        VARCHAR(255),
  password_hash_algorithm         VARCHAR(32),
  password_status                 VARCHAR(32),
  last_successful_login_at        TIMESTAMP,
  last_failed_login_at            TIMESTAMP,
  failed_login_attempt_count      INT NOT NULL,
  first_name                      VARCHAR(255),
  surname                         VARCHAR(255),
  email                           VARCHAR(255),
  work_phone_country_code         VARCHAR(16),
  work_phone_national_dest_code   VARCHAR(32),
  work_phone_subscriber_number    VARCHAR(64),
  mobile_phone_country_code       VARCHAR(16),
  mobile_phone_national_dest_code VARCHAR(32),
  mobile_phone_subscriber_number  VARCHAR(64),
  avatar_type                     VARCHAR(32),
  avatar_url                      VARCHAR(1024),
  created_at                      TIMESTAMP,
  updated_at                      TIMESTAMP,
  CONSTRAINT qd_user_username_uq UNIQUE (username)
);

CREATE TABLE IF NOT EXISTS qd_group (
  group_id   BIGINT AUTO_INCREMENT PRIMARY KEY,
  name       VARCHAR(255) NOT NULL,
  system     BOOLEAN NOT NULL,
  created_at TIMESTAMP,
  updated_at TIMESTAMP,
  CONSTRAINT qd_group_name_uq UNIQUE (name)
);

CREATE TABLE IF NOT EXISTS qd_user_permission (
  user_id    BIGINT NOT NULL,
  permission VARCHAR(64) NOT NULL,
  CONSTRAINT qd_user_permission_pk PRIMARY KEY (user_id, permission),
  CONSTRAINT qd_user_permission_user_fk FOREIGN KEY (user_id) REFERENCES qd_user (user_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS qd_group_permission (
  group_id   BIGINT NOT NULL,
  permission VARCHAR(64) NOT NULL,
  CONSTRAINT qd_group_permission_pk PRIMARY KEY (group_id, permission),
  CONSTRAINT qd_group_permission_group_fk FOREIGN KEY (group_id) REFERENCES qd_group (group_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS qd_user_group (
  user_id  BIGINT NOT NULL,
  group_id BIGINT NOT NULL,
  CONSTRAINT qd_user_group_pk PRIMARY KEY (user_id, group_id),
  CONSTRAINT qd_user_group_user_fk FOREIGN KEY (user_id) REFERENCES qd_user (user_id) ON DELETE CASCADE,
  CONSTRAINT qd_user_group_group_fk FOREIGN KEY (group_id) REFERENCES qd_group (group_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS qd_user_session (
  user_session_id  BIGINT AUTO_INCREMENT PRIMARY KEY,
  token            VARCHAR(255) NOT NULL,
  origin           VARCHAR(32),
  user_id          BIGINT NOT NULL,
  last_activity_at TIMESTAMP NOT NULL,
  local_host       VARCHAR(255),
  http_session_id  VARCHAR(255),
  http_server_host VARCHAR(255),
  http_client_host VARCHAR(255),
  reauth_requested BOOLEAN,
  CONSTRAINT qd_user_session_token_uq UNIQUE (token),
  CONSTRAINT qd_user_session_user_fk FOREIGN KEY (user_id) REFERENCES qd_user (user_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS qd_user_session_permission (
  user_session_id BIGINT NOT NULL,
  permission      VARCHAR(64) NOT NULL,
  CONSTRAINT qd_user_session_permission_fk FOREIGN KEY (user_session_id) REFERENCES qd_user_session (user_session_id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS qd_audit_trail_entry (
  audit_trail_entry_id         BIGINT AUTO_INCREMENT PRIMARY KEY,
  entry_kind                   VARCHAR(16) NOT NULL,
  created_at                   TIMESTAMP NOT NULL,
  session_token                VARCHAR(255),
  session_origin               VARCHAR(32),
  session_local_host           VARCHAR(255),
  session_http_server_host     VARCHAR(255),
  session_http_client_host     VARCHAR(255),
  category                     VARCHAR(64) NOT NULL,
  type                         VARCHAR(64) NOT NULL,
  indexed                      BOOLEAN,
  user_id                      BIGINT,
  external_user_id             VARCHAR(255),
  username                     VARCHAR(255),
  target_object_id             VARCHAR(255),
  target_object_name           VARCHAR(1024),
  target_object_path           VARCHAR(4096),
  before_details               CLOB,
  after_details                CLOB,
  target_scheduler_object_name VARCHAR(1024),
  target_scheduler_name        VARCHAR(255),
  target_scheduler_instance_id VARCHAR(255),
  target_job_group_name        VARCHAR(255),
  target_job_name              VARCHAR(255),
  target_trigger_group_name    VARCHAR(255),
  target_trigger_name          VARCHAR(255)
);

CREATE INDEX IF NOT EXISTS qd_audit_trail_entry_created_at_ix ON qd_audit_trail_entry (created_at);
CREATE INDEX IF NOT EXISTS qd_audit_trail_entry_user_ix ON qd_audit_trail_entry (user_id);
CREATE INDEX IF NOT EXISTS qd_audit_trail_entry_target_ix ON qd_audit_trail_entry (category, target_object_id);
CREATE INDEX IF NOT EXISTS qd_audit_trail_entry_scheduler_ix ON qd_audit_trail_entry (target_scheduler_object_name);
