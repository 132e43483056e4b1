package com.solrinix.stock;

import java.beans.PropertyChangeEvent;
import java.util.Map;

/**
 * An allocator maker that also turns its image (around its top-left corner) by the angle, in
 * degrees, that revolveAngles gives for the device's status code. A code without an angle draws it
 * unturned.
 */
public class RotableAllocatorMaker extends AllocatorMaker {
	private Map<Byte, Double> revolveAngles;

	protected void locate() {
		RotableAllocator a = (RotableAllocator) device;
		if (horizonalPath != null)
			setLocation(horizonalPath.getPoint(Math.max(0, a.getColumn())),
					revolveAngles == null ? null : revolveAngles.get(Byte.valueOf(a.getStatus())));
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("status" == evt.getPropertyName())
			locate();
		super.propertyChange(evt);
	}

	public Map<Byte, Double> getRevolveAngles() {
		return revolveAngles;
	}

	public void setRevolveAngles(Map<Byte, Double> revolveAngles) {
		this.revolveAngles = revolveAngles;
		locate();
	}
}
