/*
 * Removes one user from the roster of the shared XMPP connection on whatever thread runs it. It
 * then sends the handler a success or failure message carrying the user id.
 */
package com.welnovik.heydo.runnable;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class DeleteFriendRunnable extends HandlerRunnable{
	String userId;

	public DeleteFriendRunnable(Handler handler,String userId) {
		super(handler);
		this.userId = userId;
	}

	@Override
	public void run() {
		try{
			Roster roster = XmppManager.getInstance().getConnection()
					.getRoster();
			RosterEntry rosterEntry = roster.getEntry(userId);
			// An id with no roster entry still counts as success, with nothing removed. Only an
			// exception from getting the roster or removing the entry leads to the failure
			// message.
			if (rosterEntry != null) {
				roster.removeEntry(rosterEntry);
			}
			handler.obtainMessage(Const.MSG_DELETE_FRIEND_SUCCESS, userId).sendToTarget();
		}
		catch (Exception e){
			handler.obtainMessage(Const.MSG_DELETE_FRIEND_FAIL, userId).sendToTarget();
		}
	}
	
}
