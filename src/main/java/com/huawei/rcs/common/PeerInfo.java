package com.huawei.rcs.common;

import java.io.Serializable;

/**
 * The other party of a call or a chat: its number, as the SDK passes it on in broadcasts.
 */
public class PeerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number;

	public PeerInfo(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
