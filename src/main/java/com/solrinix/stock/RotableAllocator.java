package com.solrinix.stock;

/**
 * An allocator that also turns: status is the code whose angle the layout's rotationMark/status
 * elements give.
 */
public class RotableAllocator extends Allocator {
	private byte status;

	public RotableAllocator(String id) {
		super(id);
	}

	public void copyFieldFrom(Device d) {
		super.copyFieldFrom(d);
		setStatus(((RotableAllocator) d).status);
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte v) {
		byte old = status;
		status = v;
		firePropertyChange("status", old, v);
	}
}
