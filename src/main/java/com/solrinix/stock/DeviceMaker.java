/*
 * Base for image items that each show one Device. The item listens to the device's property
 * changes and repaints its area when they fire. It adds a tooltip with the device ID and its error
 * or warning text, and a context menu built from actions registered in UIManager under the item's
 * name. Subclasses fill in the painting hooks, and the item counts as visible only once a device
 * is set.
 */
package com.solrinix.stock;

import com.solrinix.image.ImageMaker;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.UIManager;

public abstract class DeviceMaker
    extends ImageMaker
    implements PropertyChangeListener {
  /**
   * Set through setDevice; paint dereferences it without a check, so a device must be set before
   * painting.
   */
  protected Device device; // 是否有必要做成弱参用呢？？？
  /**
   * Looked up from the look and feel once, at class load; it may be null, which the paint methods
   * check.
   */
  public static Icon ERROR_ICON = UIManager.getIcon("OptionPane.errorIcon");
  public static Icon WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");
  public DeviceMaker() {
    super(null);
  }

  public DeviceMaker(URL im) {
    super(im);
  }

  public DeviceMaker(Point origin) {
    this(origin.x,origin.y);
  }

  public DeviceMaker(int originX, int originY) {
    super(null);
    setLocation(originX,originY);
  }

  public DeviceMaker(Point origin,URL im) {
    super(im);
    setLocation(origin.x,origin.y);
  }

  public void paint(Graphics2D g2) {
    super.paint(g2);
    String info = device.getInfo();
    if (info != null) {
      paintInfo(g2, info);
    }
  }

  protected  void paintInfo(Graphics2D g2, String info) {
  }

  void showInfoWindow() {
  }

   protected void paintErrorMsg(Graphics2D g2) {
     if (ERROR_ICON != null) {
       // The scale factors never exceed 1, so the icon is only shrunk to fit range, never
       // enlarged; e.g. a 32-pixel icon in a 16-pixel-wide range gives sx 0.5.
       double sx = Math.min(1, range.width / (double)ERROR_ICON.getIconWidth());
       double sy = Math.min(1, range.height /
                            (double)ERROR_ICON.getIconHeight());
       g2.scale(sx, sy);
       ERROR_ICON.paintIcon(getOwner(), g2, 0, 0);
       // Undoing the scale returns later drawing to the caller's coordinates.
       g2.scale(1 / sx, 1 / sy);
     }
   }

   protected void paintWarningMsg(Graphics2D g2) {
     if (WARNING_ICON != null) {
       double sx = Math.min(1, range.width / (double)WARNING_ICON.getIconWidth());
       double sy = Math.min(1, range.height /
                            (double)WARNING_ICON.getIconHeight());
       g2.scale(sx, sy);
       WARNING_ICON.paintIcon(getOwner(), g2, 0, 0);
       g2.scale(1 / sx, 1 / sy);
     }
   }

  public boolean isVisible() {
    if(device!=null&&super.isVisible())
      return true;
    return false;
  }

  public String getToolTipText(Point p) {
    Device d = device;
    if (d == null) {
      return null;
    }
    String msg = d.getErrorMsg();
    if (msg == null) {
      msg = d.getWarningMsg();
    }
    // With a message, the tooltip is HTML with the ID in bold italic and the message on the next
    // line; otherwise it is just the ID. An error message takes precedence over a warning.
    return msg != null ?
        new StringBuilder("<HTML><B><I>").append(d.getID())
        .append("</I></B><BR>")
        .append(msg).toString() : d.getID();
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device d) {
    setDevice(d, this);
  }

  /**
   * When the device changes, the listener moves from the old device to the new one and the item's
   * name becomes the device ID. copyFieldFrom runs either way, so passing a device equal to the
   * held one copies its fields into the held instance.
   */
  public void setDevice(Device d, PropertyChangeListener pcl) {
    if (device == null||!d.equals(device)) {
      if(device!=null&&pcl!=null)
        device.removePropertyChangeListener(pcl);
      device = d;
      if (pcl != null) {
        d.addPropertyChangeListener(pcl);
      }
      setName(String.valueOf(d.getID()));
    }
    device.copyFieldFrom(d);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // Any property other than location marks the item's range as dirty, widened by one pixel to
    // the right and bottom.
    if (evt.getPropertyName() != "location") {
      JComponent owner = getOwner();
      if(owner!=null){
         Rectangle range = getRange();
         RepaintManager.currentManager(owner).addDirtyRegion(owner,range.x,range.y,range.width+1,range.height+1);
      }
    }
  }

  /**
   * Looks up name.stopAction and then name.backAction in UIManager. It returns null when neither
   * is registered, otherwise a menu holding the found actions in that order.
   */
  public JPopupMenu getContextMenu(Point p) {
    JPopupMenu pop = null;
    String name = getName();
    Action a = (Action) UIManager.get(new StringBuilder(String.valueOf(name)).append(
        ".stopAction").
                                      toString());
    if (a != null) {
      pop = new JPopupMenu();
      pop.add(a);
    }
    a = (Action) UIManager.get(new StringBuilder(String.valueOf(name)).append(".backAction").
                               toString());
    if (a != null) {
      if (pop == null) {
        pop = new JPopupMenu();
      }
      pop.add(a);
    }
    return pop;
  }

}
