-- Stands in for the app's own XMPP server's friend handling: friendship there is mutual. The
-- app's requester sends "subscribe" (ActivityContactDetail, AddFriendTask) and the other side
-- only answers "subscribed" (FragmentChat), which on a plain RFC 6121 server leaves the
-- requester subscribed "to" and the accepting side "from"; the app counts only "both" as a
-- friend (a0303 of its roster copy). So when a user approves a contact's pending request, this
-- module also subscribes the user to that contact, approved at once: both rosters become "both",
-- both get a roster push, and the user gets the contact's presence.
local rostermanager = require "core.rostermanager";
local st = require "util.stanza";
local jid_bare, jid_split = require "util.jid".bare, require "util.jid".split;

local function make_mutual(username, host, contact)
	local node, contact_host = jid_split(contact);
	if contact_host ~= host or not node then
		return;
	end
	local user = username .. "@" .. host;
	local roster = rostermanager.load_roster(username, host);
	local contact_roster = rostermanager.load_roster(node, host);
	local item, contact_item = roster[contact], contact_roster[user];
	if not item or item.subscription ~= "from" or not contact_item or contact_item.subscription ~= "to" then
		return;
	end
	item.subscription, item.ask = "both", nil;
	contact_item.subscription = "both";
	rostermanager.save_roster(username, host, roster, contact);
	rostermanager.save_roster(node, host, contact_roster, user);
	rostermanager.roster_push(username, host, contact);
	rostermanager.roster_push(node, host, user);
	-- the contact's available resources answer with their presence
	module:send(st.presence({ type = "probe", from = user, to = contact }));
end

module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.type ~= "subscribed" or not stanza.attr.to then
		return;
	end
	local contact = jid_bare(stanza.attr.to);
	-- only an answer to a request (not a pre-approval), checked before mod_presence clears it
	if rostermanager.is_contact_pending_in(origin.username, origin.host, contact) then
		local username, host = origin.username, origin.host;
		module:add_timer(0, function()
			make_mutual(username, host, contact);
		end);
	end
end, 10);
