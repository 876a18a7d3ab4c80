-- Prosody (Debian's package) as the app's XMPP server on this machine, standing in for the
-- app's own server (www.server.example): loopback only, plain c2s without TLS, PLAIN login,
-- in-band registration, roster, vCard-temp with the app's own fields, offline messages; and, as
-- the app's server has its admin channel, the admin console on loopback, where the HTTP stand-in
-- sets a new password or deletes an account. Started and stopped by prosody.sh next to this
-- file, which sets HEYDO_PROSODY_DIR (data, pid and log) and optionally HEYDO_XMPP_PORT and
-- HEYDO_CONSOLE_PORT.

local dir = ENV_HEYDO_PROSODY_DIR or "target/prosody"

run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_HEYDO_XMPP_PORT) or 15222 }
console_ports = { tonumber(ENV_HEYDO_CONSOLE_PORT) or 15582 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"
storage = "internal"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir -- no certificates: TLS is not used

modules_enabled = {
	"roster"; "saslauth"; "disco"; "register"; "vcard"; "offline"; "presence"; "message";
	"iq"; "ping"; "private"; "version"; "time"; "lastactivity";
	"admin_telnet"; -- the admin console (loopback): the HTTP stand-in's user:password and user:delete
	"heydo_friends"; -- mod_heydo_friends.lua next to this file: friendship is mutual
}
plugin_paths = { ENV_HEYDO_PROSODY_PLUGINS }
-- no server-to-server and no HTTP
modules_disabled = { "s2s"; "s2s_auth_certs"; "dialback"; "http"; "bosh"; "websocket" }

-- the XMPP domain of the app (XmppManager.getServerName())
VirtualHost "www.server.example"
