package com.welnovik.heydo.profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One chat message as it travels: toString() is the body of the XMPP message and the text stored
 * in a04.a0404, and parse() reads it back. The text is a JSON object with "body", "type" (the
 * MessageCallback name) and "extras" (string values, e.g. "subtype", "time"). Text that is not
 * such an object, as sent by other clients, is read as a plain text message.
 */
public class ChatMessage {

	/**
	 * The kind of message; ChatAdapter draws each one differently.
	 */
	public enum MessageCallback {
		PLANTEXT, BIG_EMOTION, CHESS
	}

	private static final String KEY_BODY = "body";
	private static final String KEY_TYPE = "type";
	private static final String KEY_EXTRAS = "extras";

	private String body;
	private MessageCallback type;
	private Map<String, String> extras;

	public ChatMessage() {
		body = null;
		type = MessageCallback.PLANTEXT;
		extras = new HashMap<String, String>();
	}

	/**
	 * A null text gives a message without body, so readers fall back to the stored text.
	 */
	public static ChatMessage parse(String text) {
		ChatMessage message = new ChatMessage();
		if (text == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(text);
			if (!json.has(KEY_BODY) && !json.has(KEY_TYPE)) {
				message.setBody(text);
				return message;
			}
			message.setBody(json.optString(KEY_BODY, null));
			if (json.has(KEY_TYPE)) {
				try {
					message.setType(MessageCallback.valueOf(json.getString(KEY_TYPE)));
				} catch (IllegalArgumentException e) {
					// an unknown type from another version is shown as text
				}
			}
			JSONObject extras = json.optJSONObject(KEY_EXTRAS);
			if (extras != null) {
				Iterator<String> keys = extras.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					message.extras.put(key, extras.optString(key));
				}
			}
		} catch (JSONException e) {
			message.setBody(text);
		}
		return message;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public MessageCallback getType() {
		return type;
	}

	public void setType(MessageCallback type) {
		this.type = type;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_BODY, body);
			if (type != null) {
				json.put(KEY_TYPE, type.name());
			}
			if (!extras.isEmpty()) {
				json.put(KEY_EXTRAS, new JSONObject(extras));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
