package com.welnovik.heydo.task;

import android.os.Handler;

import com.welnovik.heydo.tools.XmppManager;

import org.a.a.aj;
import org.a.a.z;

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
			aj connection = XmppManager.getInstance().getConnection();
			z roster = connection.c();
			roster.a(friendName,null,null);
			roster.b(friendName).a(groupName);
			handler.obtainMessage(32784).sendToTarget();
		}catch(Exception e){
			handler.obtainMessage(32785,e.getMessage()).sendToTarget();
		}

	}

}
