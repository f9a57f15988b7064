/*
 * Exposes one named group chat to remote clients through Binder. Remote calls to add or remove
 * participants, send text or leave are checked against the session status and then forwarded to
 * the local GroupChatSessionListener, keyed by groupName. Any listener exception becomes a bare
 * RemoteException. The notify* methods run on the owning side: they update status or the
 * participant list first, then broadcast the event to every IGroupChatEventListener registered
 * through addSessionListener. The status field defaults to 0 (STATUS_READY), so requests are
 * accepted even before notifyChatGroupCreated runs.
 */
package com.huawei.rcs.message;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSession extends IGroupChatSession.Stub {
	private Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Only STATUS_READY lets requests through; in this class STATUS_END is set only by
	 * notifyChatGroupDeleted.
	 */
	public static final int STATUS_READY = 0;
	
	public static final int STATUS_END = 1;



	/**
	 * Chat session group name
	 */
	private String groupName;
	
	/**
	 * Group chat session status
	 */
	private int status;
	
	/**
	 * Session listeners
	 */
	private final RemoteCallbackList<IGroupChatEventListener> mCallbacks = new RemoteCallbackList<IGroupChatEventListener>();
	
	/**
	 * Session listener
	 */
	private GroupChatSessionListener mSessionListener;
	
	/**
	 * Holds the list reference passed to the constructor, not a copy, so later adds and removes
	 * also change the caller's list.
	 */
	private List<Participant> participants;
	

	
	/**
	 * Constructor
	 */
	public GroupChatSession(String groupName, List<Participant> participants, GroupChatSessionListener listener) {
		this.groupName = groupName;
		this.mSessionListener = listener;
		// A null list is swapped for an empty one so that notifyParticipantAdded and
		// notifyParticipantDeleted can always call add and remove on it.
		if (participants != null)
			this.participants = participants;
		else
			this.participants = new ArrayList<Participant>();

	}
	
	/**
	 * Returns the group name
	 * 
	 * @return String
	 */
	@Override
	public String getGroupName() throws RemoteException {
		return groupName;
	}
	
	/**
	 * Returns the session status
	 * 
	 * @return Status 
	 */
	@Override
	public int getStatus() throws RemoteException {
		return status;
	}
	
	/**
	 * Returns the list of participants
	 * 
	 * @return List of participants
	 */
	@Override
	public List<Participant> getParticipants() throws RemoteException {
		return participants;
	}

	@Override
	public void addParticipant(Participant participant)
			throws RemoteException {
		// Checked here and again in addParticipants, so a single-participant call on an ended
		// session fails before any list is built.
		if (status != STATUS_READY) {
			throw new RemoteException();
		}

		if (mSessionListener == null) {
			throw new RemoteException();
		}

		// Wraps the one participant so both add paths reach the listener through one call.
		List<Participant> ps = new ArrayList<Participant>(1);
		ps.add(participant);

		this.addParticipants(ps);
	}

	@Override
	public void addParticipants(List<Participant> participants)
			throws RemoteException {
		if (status != STATUS_READY) {
			throw new RemoteException();
		}

		// An empty or null request returns quietly, even when no listener is set.
		if ( participants == null ||  participants.size() == 0) {
			return;
		}

		if (mSessionListener == null) {
			throw new RemoteException();
		}
		
		try {
			// Only asks the listener to add members; the local list changes later, when
			// notifyParticipantAdded is called for each participant that was actually added.
			mSessionListener.addParticipants(groupName, participants);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	@Override
	public void removeParticipant(Participant participant)
			throws RemoteException {
		if (status != STATUS_READY) {
			throw new RemoteException();
		}

		if ( participants == null ||  participants.size() == 0) {
			return;
		}

		if (mSessionListener == null) {
			throw new RemoteException();
		}

		List<Participant> ps = new ArrayList<Participant>(1);
		ps.add(participant);

		this.removeParticipants(ps);
	}

	@Override
	public void removeParticipants(List<Participant> participants)
			throws RemoteException {
		if (status != STATUS_READY) {
			throw new RemoteException();
		}

		if ( participants == null ||  participants.size() == 0) {
			return;
		}

		if (mSessionListener == null) {
			throw new RemoteException();
		}
		try {
			// As with adding, the local list is not touched here; notifyParticipantDeleted updates
			// it.
			mSessionListener.removeParticipants(groupName, participants);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	@Override
	public long sendTextMessage(String text) throws RemoteException {
		if (status != STATUS_READY) {
			throw new RemoteException();
		}

		// With no listener the call does nothing and returns 0, so callers cannot tell that case
		// apart from a listener that itself returned 0.
		long id = 0;
		if (mSessionListener != null) {
			try {
				id = mSessionListener.sendGroupTextMessage(groupName, text);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RemoteException();
			}
		}

		return id;
	}

	@Override
	public void leaveGroup() throws RemoteException {
		if (status != STATUS_READY) {
			throw new RemoteException();
		}

		if (mSessionListener == null) {
			throw new RemoteException();
		}
		try{
			// Leaving does not change status; the session stays READY until notifyChatGroupDeleted
			// runs.
			mSessionListener.leaveGroup(groupName);
		} catch(Exception e){
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	/**
	 * Adds a session listener.
	 * 
	 * @param listener Session listener
	 */
	@Override
	public void addSessionListener(IGroupChatEventListener listener) throws RemoteException {
		if (listener != null) {
			mCallbacks.register(listener);
		}
	}

	/**
	 * Removes a session listener
	 * 
	 * @param listener Session listener
	 */
	@Override
	public void removeSessionListener(IGroupChatEventListener listener) throws RemoteException {
		if (listener != null) {
			mCallbacks.unregister(listener);
		}
	}

	/**
	 * Notifies group chat created
	 */
	public void notifyChatGroupCreated() {
	    status = STATUS_READY;
		// Each beginBroadcast must be paired with finishBroadcast. Per-callback RemoteExceptions
		// are caught inside the loop, so one failed client does not stop the others from being
		// notified.
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleSessionStarted();
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies group chat deleted
	 */
	public void notifyChatGroupDeleted() {
	    status = STATUS_END;
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleSessionTerminated();
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies participant added
	 * 
	 * @param p Participant
	 */
	public void notifyParticipantAdded(Participant p) {
		// No duplicate check: notifying the same participant twice adds it twice.
		participants.add(p);
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {

				mCallbacks.getBroadcastItem(i).handleParticipantAdded(p);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies participant deleted
	 * 
	 * @param p Participant
	 */
	public void notifyParticipantDeleted(Participant p) {
		// List.remove removes the first element equal to p, so matching depends on
		// Participant.equals. If p is not found the list is unchanged, but listeners are still
		// notified.
		participants.remove(p);
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleParticipantDeleted(p);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

}
