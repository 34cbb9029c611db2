-- Stand-in for the push provider's XMPP server: Prosody (Debian) configured for the push client
-- (com.melralin.apps.xmpp.service) as notes/push.md describes: c2s on 127.0.0.1:5222, STARTTLS
-- required, in-band registration, non-SASL login (legacyauth), domain "localhost".
-- A template: the start (standin.Prosody) writes it to target/prosody/prosody.cfg.lua with @DIR@
-- replaced by that folder, makes a self-signed certificate there and runs prosody -F on it.
run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
certificates = "@DIR@"
log = { { levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" } }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
allow_registration = true
authentication = "internal_hashed" -- internal_plain crashes on a legacy login by an unknown user
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "posix"; "legacyauth"; "register"; "offline"; "ping" }
modules_disabled = { "s2s" }

VirtualHost "localhost"
	ssl = { certificate = "@DIR@/localhost.crt"; key = "@DIR@/localhost.key" }
