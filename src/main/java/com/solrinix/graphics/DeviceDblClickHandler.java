package com.solrinix.graphics;

import java.awt.Point;

/**
 * 
 * <p><strong>Interface Description</strong></p>
 * <p>This interface is devoted to handle the double click event in the component which
 * intergrated with the Device interface</p>
 */
public interface DeviceDblClickHandler {
	/**
	 * Define the action when double clicking the Component
	 * @param dev The special device 
	 * @param p The point where is double clicked
	 */
	void doubleClick(ShapeMaker dev,Point p);
}
