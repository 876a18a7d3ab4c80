/*
 * Holds one contact's profile and moves it between the a05 table, the a03 table and the server
 * vCard. loadProfileOrVcard strips the resource from the jid and fills the fields from the cached
 * a05 row. When a fetch is requested or no row exists, it uses loadByVcard instead, which ends in
 * saveLocal; it then reads alias and presence from a03 for the current account. saveVcard writes
 * the fields onto the server card and then to a05. The id field ties the object to its a05 row: -1
 * makes saveLocal insert a row and keep the new id, and any other value makes it update that row.
 */
package com.welnovik.heydo.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.tools.cache.BitmapLruCache;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class XmppVcard {

	private static final String TAG = "XmppVcard";

	protected static Object lock = new Object();

	private Context context;
	private long id;
	private String jid;
	private String nickname;// 用户昵称
	private String hometown;// 连接状态
	private String country;// 国家
	private String province;// 省份
	private String address;// 地址
	private String sex;// 性别
	private String signature;// 签名
	private long birthday;// 生日
	private long birthdaySecond;
	private long onlineTime;// 在线时间
	private String realName;// 真实姓名
	private String bloodGroup;// 血型
	private String phone;// 手机号码
	private String occupation;// 职业
	private String email;// email

	private byte[] avatar;// 头像

	private String remark;// 备注

	/**
	 * _id of the matching a03 row, or -1 while none has been read.
	 */
	private long friendId;
	/**
	 * Stays -1 until loadProfileOrVcard finds an a03 row, then becomes 0.
	 */
	private long state;
	private String alias;
	private String presence;// 在线状态
	/**
	 * Set from AccountManager in loadProfileOrVcard and used to restrict the a03 lookup to that
	 * account's rows.
	 */
	private String currentAccount;// 当前用户的jid

	public XmppVcard(Context context) {
		super();
		this.context = context;
		jid = null;
		currentAccount = null;
		nickname = null;
		hometown = null;
		country = null;
		province = null;
		address = null;
		sex = null;
		signature = null;
		// Integer.MIN_VALUE, widened to long, means unset. saveLocal and saveVcard write birthday,
		// birthdaySecond and onlineTime every time, so an unset value is stored as that number.
		birthday = Integer.MIN_VALUE;
		birthdaySecond = Integer.MIN_VALUE;
		onlineTime = 0;
		realName = null;
		bloodGroup = null;
		phone = null;
		occupation = null;
		email = null;
		id = -1;
		avatar = null;
		alias = null;
		friendId = -1;
		state = -1;
		// Defaults to the roster item type none as text, and keeps that value unless an a03 row
		// supplies a presence.
		presence = org.jivesoftware.smack.packet.RosterPacket.ItemType.none.toString();
	}

	/**
	 * 加载当前用户资料
	 */
	public synchronized void loadCurrentProfile(Connection connection) {
		// Loads cache-first for the account that AccountManager reports. Any exception is dropped,
		// leaving the fields as loadProfile left them.
		try {
			AccountManager accountManager = AccountManager.getInstance(context);
			String currentAccount = accountManager.getJid();
			loadProfile(connection, currentAccount);
		} catch (Exception e) {

		}
	}

	/**
	 * Fills this object for contactJid. The server card is fetched when flag is true and the
	 * connection is connected and authenticated, or when no cached row exists; otherwise the
	 * cached row is read. The synchronized methods share this object's lock, so loads on one
	 * instance do not interleave, but saveLocal and saveVcard are not synchronized.
	 */
	public synchronized void loadProfileOrVcard(Connection connection, String contactJid, boolean flag) {
		jid = JidUtils.removeResourceSuffix(contactJid);

		boolean useVcard = false;
		long staleId = -1;
		try {
			List<HashMap<String, String>> list = null;
			// Only the first matching row is used. String.valueOf turns a null jid into the text
			// null before escaping.
			list = DatabaseManager.getInstance(context).query(
					"a05",
					new String[] { "a0502",
							"a0503",
							"a0504",
							"a0505",
							"a0506",
							"a0507",
							"a0508",
							"a0509",
							"a0510",
							"a0511",
							"a0512",
							"a0513",
							"a0514",
							"a0515",
							"a0516",
							"_id" }, "a0501"
							+ "=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid)), null, null);

			// The server is used only when connection is non-null and both isConnected() and isAuthenticated() are true.
			// Otherwise flag is ignored.
			if (connection == null || !connection.isConnected()
					|| !connection.isAuthenticated()) {
				useVcard = false;
			} else {
				useVcard = flag;
			}
			if (list.size() > 0) {
				HashMap<String, String> userInfo = list.get(0);

				if (useVcard) {
					// The old row is kept until the fetch has saved a new one. id is cleared so
					// saveLocal after the fetch inserts a new row.
					staleId = Long.parseLong(userInfo.get("_id"));
					id = -1;
				}

				if (!useVcard) {

					nickname = userInfo
							.get("a0502");
					hometown = userInfo
							.get("a0503");
					country = userInfo.get("a0504");
					province = userInfo
							.get("a0505");
					address = userInfo.get("a0506");
					sex = userInfo.get("a0507");
					signature = userInfo
							.get("a0508");
					// Long.parseLong throws on a missing or non-numeric column, and the outer
					// catch then ends reading at this point, so the later fields and id keep their
					// earlier values.
					birthday = Long.parseLong(userInfo
							.get("a0509"));
					birthdaySecond = Long.parseLong(userInfo
							.get("a0510"));
					onlineTime = Long.parseLong(userInfo
							.get("a0511"));
					realName = userInfo
							.get("a0512");
					bloodGroup = userInfo
							.get("a0513");
					phone = userInfo.get("a0514");
					occupation = userInfo
							.get("a0515");
					email = userInfo.get("a0516");
					id = Long.parseLong(userInfo
							.get("_id"));
				}
			} else {
				// With no cached row the fetch is attempted even without a usable connection.
				// Failures are caught inside loadByVcard.
				useVcard = true;
			}

			if (useVcard) {// 本地不存在 从服务器获取
				Logger.getInstance().info("XmppVcardflag = true loadByVcard--->");
				loadByVcard(connection, jid);
				// Example: a cached row with _id 7 and a successful fetch put a new row's id, say
				// 12, into id, and row 7 is deleted. If the fetch failed before saveLocal, id is
				// still -1 and is set back to 7, so the object keeps pointing at the old row.
				if (staleId != -1) {
					if (id != -1) {
						DatabaseManager.getInstance(context).delete(
								"a05",
								"_id" + "=" + staleId,
								null);
					} else {
						id = staleId;
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Runs in its own try, so the a03 lookup happens even when the a05 step failed.
		try {
			AccountManager accountManager = AccountManager.getInstance(context);
			currentAccount = accountManager.getJid();
			List<HashMap<String, String>> list = null;
			list = DatabaseManager
					.getInstance(context)
					.query("a03",
							new String[] { "_id",
									"a0302",
									"a0303",
									"a0304" },
							String.format("%s=%s and %s=%s",
									"a0301", DatabaseUtils.sqlEscapeString(String.valueOf(jid)),
									"a0305", DatabaseUtils.sqlEscapeString(String.valueOf(currentAccount))),
									null, null);
			// With several rows the last one wins; with none, friendId, alias, presence and state
			// keep their previous values.
			for (HashMap<String, String> map : list) {
				friendId = Long.parseLong(map
						.get("_id"));
				alias = map.get("a0302");
				presence = map.get("a0303");
				state = 0;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// 优先从本地数据库加载
	public synchronized void loadProfile(Connection connection, String contactJid) {
		loadProfileOrVcard(connection, contactJid, false);
	}

	/**
	 * 查询好友资料并保存本地
	 */
	public synchronized void loadByVcard(Connection connection, final String contactJid) {
		// Any exception, such as a failed load or a non-numeric birthday field, skips the
		// remaining steps including saveLocal. Fields already set stay in memory.
		try {
			VCard vCard = new VCard();
			vCard.load(connection, contactJid);
			Roster roster = connection.getRoster();
			setNickname(vCard.getNickName());
			// hometown holds the contact's roster presence, either online or unavailable.
			if (roster.getPresence(contactJid).getType() != org.jivesoftware.smack.packet.Presence.Type.unavailable) {
				setHometown("online");
			} else {
				setHometown("unavailable");
			}

			// The avatar goes to the avatar field and to the avatar file cache keyed by contactJid.
			// It is not stored in a05.
			byte[] avatar = vCard.getAvatar();
			setAvatar(avatar);

			if (avatar != null) {
				BitmapLruCache.put(contactJid, avatar);
			}
			// Like nickname, these fields are overwritten, even with null, when the card lacks
			// them. From birthday_second on, fields change only when the card has them.
			setSex(vCard.getField("sex"));
			setSignature(vCard.getField("sign"));

			setCountry(vCard.getField("country"));
			setProvince(vCard.getField("province"));
			setAddress(vCard.getField("address"));
			// A numeric birthday field takes priority; otherwise the BDAY value is converted by
			// CommonUtils.parseDateToMillis.
			if (vCard.getField("birthday") != null) {
				setBirthday(Long.valueOf(vCard.getField("birthday")));
			} else {
				setBirthday(CommonUtils.parseDateToMillis(vCard.getField("BDAY")));
			}

			if (vCard.getField("birthday_second") != null) {
				setBirthdaySecond(Long.valueOf(vCard.getField("birthday_second")));
			}

			if (vCard.getField("online_time") != null) {
				setOnlineTime(Long.valueOf(vCard.getField("online_time")));
			}

			if (vCard.getField("real_name") != null) {
				setRealName(vCard.getField("real_name"));
			}

			if (vCard.getField("blood_group") != null) {
				setBloodGroup(vCard.getField("blood_group"));
			}

			if (vCard.getField("phone") != null) {
				setPhone(vCard.getField("phone"));
			}

			if (vCard.getField("occupation") != null) {
				setOccupation(vCard.getField("occupation"));
			}
			if (vCard.getField("email") != null) {

				setEmail(vCard.getField("email"));
			}
			Logger.getInstance().debugMessage("XmppVcard loadByVcard(");

			// Inserts a row when id is -1, which loadProfileOrVcard arranges before refetching a
			// cached row.
			saveLocal();

		} catch (Exception e) {
			Log.i(TAG, "XmppVcard---> loadByVcard--->exception");
			e.printStackTrace();
		}
	}

	/**
	 * Loads the current server card first, so fields left empty here keep their server values,
	 * then overwrites the rest. jid must already be set. An XMPPException from load or save
	 * propagates and skips saveLocal.
	 */
	public void saveVcard(Connection connection) throws XMPPException {
		VCard vCard = new VCard();
		vCard.load(connection, jid);
		if (!CommonUtils.isEmpty(nickname)) {
			vCard.setNickName(nickname);
			Log.i(TAG, "保存昵称");
		}
		if (!CommonUtils.isEmpty(sex)) {
			vCard.setField("sex", sex);
			Log.i(TAG, "保存性别");
		}
		if (!CommonUtils.isEmpty(signature)) {
			vCard.setField("sign", signature);
		}
		if (!CommonUtils.isEmpty(country)) {
			vCard.setField("country", country);
		}
		if (!CommonUtils.isEmpty(province)) {
			vCard.setField("province", province);
		}
		if (!CommonUtils.isEmpty(address)) {
			vCard.setField("address", address);
		}

		// These three fields are sent every time, so an unset birthday is uploaded as the text of
		// Integer.MIN_VALUE.
		vCard.setField("birthday", String.valueOf(birthday));
		vCard.setField("birthday_second", String.valueOf(birthdaySecond));
		vCard.setField("online_time", String.valueOf(onlineTime));

		if (!CommonUtils.isEmpty(realName)) {
			vCard.setField("real_name", realName);
		}
		if (!CommonUtils.isEmpty(bloodGroup)) {
			vCard.setField("blood_group", bloodGroup);
		}
		if (!CommonUtils.isEmpty(phone)) {
			vCard.setField("phone", phone);
		}
		if (!CommonUtils.isEmpty(occupation)) {
			vCard.setField("occupation", occupation);
		}
		if (!CommonUtils.isEmpty(email)) {
			vCard.setField("email", email);
		}

		// An empty or null avatar leaves the server picture unchanged.
		if (avatar != null && avatar.length > 0) {
			vCard.setAvatar(avatar);
			BitmapLruCache.put(jid, avatar);
		}

		vCard.save(connection);
		// the local copy, which the profile screens read first, follows the server
		saveLocal();
	}

	/**
	 * Empty strings are left out of the values, so an update never clears those columns and a null
	 * field never overwrites a stored one. The three numbers are always written. Exceptions are
	 * printed and dropped.
	 */
	public void saveLocal() {
		// 保存本地
		try {

			ContentValues mContentValues = new ContentValues();

			if (!CommonUtils.isEmpty(jid)) {
				mContentValues.put("a0501", jid);
			}
			if (!CommonUtils.isEmpty(nickname)) {
				mContentValues.put("a0502", nickname);
			}
			if (!CommonUtils.isEmpty(hometown)) {
				mContentValues
						.put("a0503", hometown);
			}
			if (!CommonUtils.isEmpty(country)) {
				mContentValues.put("a0504", country);
			}
			if (!CommonUtils.isEmpty(province)) {
				mContentValues.put("a0505", province);
			}
			if (!CommonUtils.isEmpty(address)) {
				mContentValues.put("a0506", address);
			}
			if (!CommonUtils.isEmpty(sex)) {
				mContentValues.put("a0507", sex);
			}
			if (!CommonUtils.isEmpty(signature)) {
				mContentValues.put("a0508",
						signature);
			}

			mContentValues.put("a0509", birthday);
			mContentValues.put("a0510",
					birthdaySecond);
			mContentValues
					.put("a0511", onlineTime);

			if (!CommonUtils.isEmpty(realName)) {
				mContentValues
						.put("a0512", realName);
			}
			if (!CommonUtils.isEmpty(bloodGroup)) {
				mContentValues.put("a0513",
						bloodGroup);
			}
			if (!CommonUtils.isEmpty(phone)) {
				mContentValues.put("a0514", phone);
			}
			if (!CommonUtils.isEmpty(occupation)) {
				mContentValues.put("a0515",
						occupation);
			}
			if (!CommonUtils.isEmpty(email)) {
				mContentValues.put("a0516", email);
			}
			// The new row's id is kept, so later calls on this object update that row.
			if (id != -1) {
				DatabaseManager.getInstance(context).update(
						"a05", mContentValues,
						"_id" + "=" + id, null);
			} else {
				id = DatabaseManager.getInstance(context).insert(
						"a05", mContentValues);
			}

			Log.i(TAG, "保存到本地");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Updates only the online/unavailable flag and writes it to a05. Without a connection, or
	 * unless isConnected() and isAuthenticated() are both true, nothing happens. Exceptions are dropped.
	 */
	public void refreshPresence() {
		try {
			Connection connection = XmppManager.getInstance().getConnection();
			if (connection == null) {
				return;
			}
			if (connection.isConnected() && connection.isAuthenticated()) {
				Roster roster = connection.getRoster();
				if (roster.getPresence(jid).getType() != org.jivesoftware.smack.packet.Presence.Type.unavailable) {
					setHometown("online");
				} else {

					setHometown("unavailable");

				}
				// Inserts a new a05 row if id is still -1.
				saveLocal();
			}
		} catch (Exception e) {

		}

	}

	public long getId() {
		return id;
	}

	/**
	 * The value set here decides whether the next saveLocal updates that a05 row or, with -1,
	 * inserts a new one.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	/**
	 * 获取显示名称
	 */
	public String getDisplayName() {

		// alias is used only when it is non-empty and differs from JidUtils.removeServerPart(jid).
		// Otherwise a non-empty nickname is used, and failing both, that removeServerPart value.
		if (!CommonUtils.isEmpty(alias)
				&& !JidUtils.removeServerPart(jid).equals(alias)) {
			return alias;
		} else if (!CommonUtils.isEmpty(nickname)) {
			return nickname;
		} else {
			return JidUtils.removeServerPart(jid);
		}
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getBirthdaySecond() {
		return birthdaySecond;
	}

	public void setBirthdaySecond(long birthdaySecond) {
		this.birthdaySecond = birthdaySecond;
	}

	public long getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public long getState() {
		return state;
	}

	public void setState(long state) {
		this.state = state;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	/**
	 * Neither saveLocal nor saveVcard writes remark.
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
