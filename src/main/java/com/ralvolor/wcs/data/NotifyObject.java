package com.ralvolor.wcs.data;

import java.io.Serializable;

/**
 * An instruction step whose status feedback the server is still waiting for, with the time the
 * wait began.
 */
public class NotifyObject implements Serializable {
	private final String description;
	private final long createtTime = System.currentTimeMillis();

	public NotifyObject(String description) {
		this.description = description;
	}

	/** When the wait began (ms). */
	public long getCreatetTime() {
		return createtTime;
	}

	/** How long it has waited so far, e.g. "75秒". */
	public String getDelay() {
		return (System.currentTimeMillis() - createtTime) / 1000 + "秒";
	}

	public String toString() {
		return description;
	}
}
