/*
 * Adds a contact to the XMPP roster under one group and reports the outcome by handler message:
 * 32784 on success, or 32785 with the exception text on any failure.
 */
package com.welnovik.heydo.task;

import android.os.Handler;

import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

public class AddContactToGroupTask extends BaseTask
{

	private String friendName;
	private String groupName;
	
	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public AddContactToGroupTask(Handler handler) {
		super(handler);
	}

	@Override
	public void run() 
	{
		try{
			XMPPConnection connection = XmppManager.getInstance().getConnection();
			Roster roster = connection.getRoster();
			// friendName and groupName must be set before run; a null nickname is passed, and the
			// contact goes into exactly the one group given.
			roster.createEntry(friendName,null,new String[]{groupName});
			handler.obtainMessage(32784).sendToTarget();
		}catch(Exception e){
			handler.obtainMessage(32785,e.getMessage()).sendToTarget();
		}

	}

}
