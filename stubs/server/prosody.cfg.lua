-- XMPP server for the stub backend (stubs/server): Debian's prosody on 127.0.0.1:5222, domain "localhost".
-- Paths are relative to the folder prosody starts in (stubs/server/xmpp.sh makes it). The stub server
-- creates each user's XMPP account by in-band registration, so registration is open, on loopback only.
data_path = "data"
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
admins = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register" }
modules_disabled = { "s2s" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "prosody.log"; error = "prosody.err" }
VirtualHost "localhost"
