-- The system user admin, added once: a later start keeps its password and other changes.
-- Initial password: admin (stored as the Base64 text of its SHA-256 digest, as the password
-- matcher computes it).

INSERT INTO qd_user (username, system, account_status, password, password_hash_algorithm, password_status,
                     failed_login_attempt_count, first_name, surname, email, avatar_type, created_at, updated_at)
SELECT 'admin', TRUE, 'ACTIVE', 'jGl25bVBBBW96Qi9Te4V37Fnqchz/Eu4qB9vKrRIqRg=', 'SHA_256', 'VALID',
       0, 'System', 'Administrator', '', 'NONE', LOCALTIMESTAMP, LOCALTIMESTAMP
WHERE NOT EXISTS (SELECT 1 FROM qd_user WHERE username = 'admin');
