/*
 * Serializable value object whose constructors chain, so each one sets number first. Name and uri
 * stay null unless they are given, and after construction only the name can change.
 */
package com.huawei.rcs.common;

import java.io.Serializable;

/**
 * The other party of a call or a chat: its number, as the SDK passes it on in broadcasts, with
 * the display name and the URI where they are known.
 */
public class PeerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number;

	private String name;

	private String uri;

	public PeerInfo(String number) {
		this.number = number;
	}

	public PeerInfo(String name, String number) {
		// Goes through the one-argument constructor, so the number is assigned in one place only.
		this(number);
		this.name = name;
	}

	public PeerInfo(String name, String number, String uri) {
		this(name, number);
		this.uri = uri;
	}

	public String getNumber() {
		return number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}
}
