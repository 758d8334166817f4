-- Chat server of the local run (Debian's prosody): loopback only, domain im.example (the domain
-- the app's chat code uses), plain login without TLS, multi-user chat for group chats
-- (group.im.example) and organisation groups (discussion.im.example).
-- Start: prosody --config stubs/prosody/prosody.cfg.lua -F  (after mkdir -p /tmp/prosody-waiqing)   (accounts: prosodyctl --config ... register <uid> im.example <password>)

run_as_root = true
pidfile = "/tmp/prosody-waiqing/prosody.pid"
data_path = "/tmp/prosody-waiqing"
certificates = "/tmp/prosody-waiqing"
log = { info = "/tmp/prosody-waiqing/prosody.log", error = "/tmp/prosody-waiqing/prosody.err" }

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard"; "ping"; "offline"; "posix";
}
modules_disabled = { "s2s"; "tls"; }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

VirtualHost "im.example"

Component "group.im.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public = false
	max_history_messages = 50

Component "discussion.im.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public = false
	max_history_messages = 50
