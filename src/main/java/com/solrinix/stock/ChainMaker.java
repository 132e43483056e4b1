/*
 * Draws a chain device on top of the base device image. It paints a green square in the top-left
 * corner while the device is online, and the ahead and back tray images when those sides are
 * available. It then adds an arrow for the current direction, and finally the error and warning
 * icons. The direction painters and tray images are plain settable fields, and painting skips any
 * that are still null.
 */
package com.solrinix.stock;

import com.solrinix.image.ImageMaker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.net.URL;

public class ChainMaker extends DeviceMaker {
  private DirectionPainter forwardIcon, backwardIcon;
  private ImageMaker aheadTrayMaker,backTrayMaker;
  public ChainMaker() {
    super();

  }

  public ChainMaker(Point origin,URL im) {
    super(origin,im);

  }

  protected void paint(Graphics2D g2, int width, int height) {
    super.paint(g2, width, height);
    // The cast requires the bound device to be a Chain. Drawing order below is layering order, so
    // later marks cover earlier ones.
    Chain device = (Chain) getDevice();
    if (device.isOnline()) {
      Color oldColor = g2.getColor();
      g2.setColor(Color.green);
      // The square is at most 8 by 8 pixels and shrinks for smaller shapes. The old color is
      // restored so later drawing keeps the caller's color.
      g2.fillRect(0, 0, Math.min(width, 8), Math.min(height, 8));
      g2.setColor(oldColor);
    }
    if(device.isAvailAhead()&&aheadTrayMaker!=null){
      aheadTrayMaker.paint(g2);
    }
    if(device.isAvailBack()&&backTrayMaker!=null){
      backTrayMaker.paint(g2);
    }
    if (device.getDirection() != null) {
      drawDirection(g2,device);
    }
    if (device.getErrorMsg() != null) { // 当前硬件有故障
      super.paintErrorMsg(g2); // 绘制错误的标示
    }
    if (device.getWarningMsg() != null) { // 当前硬件有警告
      paintWarningMsg(g2); // 绘制警告的标示
    }
  }

  private void drawDirection(Graphics2D g2,Chain device) {
    // TRUE picks the forward painter and FALSE picks the backward one; a null direction never
    // reaches here because paint checks it first.
    DirectionPainter p = Boolean.TRUE.equals(device.getDirection())?this.forwardIcon:this.backwardIcon;
    if(p!=null)
       p.drawDirection(g2, 0, 0, 1);
  }
  public void setBackwardIcon(DirectionPainter backwardIcon) {
    this.backwardIcon = backwardIcon;
 }

 public void setForwardIcon(DirectionPainter forwardIcon) {
    this.forwardIcon = forwardIcon;
 }
 public DirectionPainter getBackwardIcon() {
    return backwardIcon;
 }

 public DirectionPainter getForwardIcon() {
    return forwardIcon;
 }


  /**
   * @param aheadTrayMaker the aheadTrayMaker to set
   */
  public void setAheadTrayMaker(ImageMaker aheadTrayMaker) {
    this.aheadTrayMaker = aheadTrayMaker;
  }

  /**
   * @param backTrayMaker the backTrayMaker to set
   */
  public void setBackTrayMaker(ImageMaker backTrayMaker) {
    this.backTrayMaker = backTrayMaker;
  }
  /**
   * @return the aheadTrayMaker
   */
  public ImageMaker getAheadTrayMaker() {
    return aheadTrayMaker;
  }
  /**
   * @return the backTrayMaker
   */
  public ImageMaker getBackTrayMaker() {
    return backTrayMaker;
  }
}
