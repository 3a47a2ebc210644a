-- Stand-in for the SSO server's partner registration, which the SSO SDK stand-in reads.
-- Safe to run on every connection (H2's INIT runs it so).
CREATE TABLE IF NOT EXISTS sso_partner (
  listener_token VARCHAR(255) PRIMARY KEY,
  site_id VARCHAR(64) NOT NULL,
  login_url VARCHAR(1024) NOT NULL,
  logout_url VARCHAR(1024),
  site_key VARCHAR(255) NOT NULL
);
MERGE INTO sso_partner KEY (listener_token) VALUES ('localhost:8080', '1001',
  'http://localhost:7777/sso/login', 'http://localhost:7777/sso/logout', 'papp-shared-key-0001');
