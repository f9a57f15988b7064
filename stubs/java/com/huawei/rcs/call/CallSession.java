/*
 * Stand-in for a call of the SDK's call module (see CallApi). One instance per call travels in
 * every broadcast of that call; each request changes the status as the remote party and the
 * registrar would answer it.
 */
package com.huawei.rcs.call;

import android.content.Intent;
import android.util.Log;

import com.huawei.rcs.common.PeerInfo;

import java.io.Serializable;

public class CallSession implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_OUTGOING = 1;
	public static final int STATUS_INCOMING = 2;
	public static final int STATUS_CONNECTED = 3;
	public static final int STATUS_UNHOLD = 4;
	public static final int STATUS_HOLD = 5;

	private static long sNextSessionId = 1;

	private final long sessionId;
	private final PeerInfo peer;
	int status = STATUS_IDLE;
	private final StringBuilder dtmf = new StringBuilder();

	CallSession(String number) {
		sessionId = sNextSessionId++;
		peer = new PeerInfo(number);
	}

	public PeerInfo getPeer() {
		return peer;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getErrCode() {
		return 0;
	}

	public int getStatus() {
		return status;
	}

	/** The DTMF digits sent in this call so far. */
	public String getDtmf() {
		return dtmf.toString();
	}

	public void hold() {
		setStatus(STATUS_HOLD);
	}

	public void unHold() {
		setStatus(STATUS_UNHOLD);
	}

	public void terminate() {
		setStatus(STATUS_IDLE);
	}

	public void accept(int type) {
		setStatus(STATUS_CONNECTED);
	}

	public void sendDtmf(String digits) {
		Log.i("CallSession", "sendDtmf " + digits);
		dtmf.append(digits);
	}

	/**
	 * Blind transfer: the registrar takes the REFER and reports its result (0 = done).
	 */
	public int callUnattendedTransfer(String number) {
		Log.i("CallSession", "transfer to " + number);
		CallApi.send(new Intent(CallApi.EVENT_CALL_TRANSFER_TERMED).putExtra(CallApi.PARAM_TRANSFER_RESULT, 0));
		return 0;
	}

	void setStatus(int newStatus) {
		status = newStatus;
		CallApi.send(new Intent(CallApi.EVENT_CALL_STATUS_CHANGED)
				.putExtra(CallApi.PARAM_CALL_SESSION, this)
				.putExtra(CallApi.PARAM_NEW_STATUS, newStatus));
	}
}
