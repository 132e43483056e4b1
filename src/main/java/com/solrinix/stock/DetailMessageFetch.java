package com.solrinix.stock;

/**
 * Supplies the detail text shown in a device's context popup.
 */
public interface DetailMessageFetch {
	/** HTML text about the device of dm, or null when there is none. */
	String getHTMLFormattedMessageFor(DeviceMaker dm);
}
