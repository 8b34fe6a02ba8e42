-- The MariaDB server that LnDataBaseAccess syncs with. Load it as root:
--   mariadb -u root < src/main/sql/expertseeker.sql
-- Its address, user and password for the app are db_url, db_user and db_password in
-- src/main/res/values/strings.xml.
CREATE DATABASE IF NOT EXISTS expertseeker;
USE expertseeker;

-- The newest version of the app; CheckAppVersion asks for an update when it is above the app's
-- own versionCode (AndroidManifest.xml).
CREATE TABLE IF NOT EXISTS app_version (
    version_code INT NOT NULL
);
INSERT INTO app_version (version_code) SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT * FROM app_version);

-- One row a signed-in user: position, visibility, log-in and log-out times, time of the last
-- update, and the meet-up point (NULL when there is none).
CREATE TABLE IF NOT EXISTS users (
    fb_id VARCHAR(64) NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    latitude DOUBLE,
    longitude DOUBLE,
    visible TINYINT NOT NULL DEFAULT 1,
    login_time DATETIME,
    logout_time DATETIME,
    update_time DATETIME,
    meetup_lat DOUBLE,
    meetup_lng DOUBLE,
    meetup_update_time DATETIME
);

-- The app's account, for the socket and for TCP from this machine.
CREATE USER IF NOT EXISTS 'expertseeker'@'localhost' IDENTIFIED BY 'expertseeker';
CREATE USER IF NOT EXISTS 'expertseeker'@'127.0.0.1' IDENTIFIED BY 'expertseeker';
GRANT SELECT ON expertseeker.app_version TO 'expertseeker'@'localhost', 'expertseeker'@'127.0.0.1';
GRANT SELECT, INSERT, UPDATE ON expertseeker.users TO 'expertseeker'@'localhost', 'expertseeker'@'127.0.0.1';
