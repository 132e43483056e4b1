package com.solrinix.graphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * <strong>Class Abstract</strong><br>
 * CakeChart.java is a class used to paint Cake chart.<br>
 */
public class CakeChartMaker extends ShapeMaker{
	private List bars=null;

	// The gap used around the cake's information and the chart's name
	protected static final byte GAP = 5;
	public static final byte STYLE_SOLID=1;
	public static final byte STYLE_STRIPED=2;
	private boolean showPercentValue=true;
	/**
	 * The character represents that the cake chart shows nothing of the cake
	 */
	public static final char INFO_NOTHING=0;
	/**
	 * The character represents that the cake chart shows the name of the cake
	 */
	public static final char INFO_NAME=1;
	/**
	 * The character represents that the cake chart shows the cake value string
	 */
	public static final char INFO_VALUE=2;
	/**
	 * The character represents that the cake chart shows the cake name and value string
	 */
	public static final char INFO_NAME_AND_VALUE=INFO_VALUE|INFO_NAME;
	// The cake chart's cake showing information.
	// including the name string and the value string.
	private char cakeInfo=INFO_NAME_AND_VALUE;
	/**
	 * Return null
	 */
	protected Shape makeShape(DoublePoint[] points) {
		return null;
	}

	/**
	 * Always return null reference
	 */
	public Cursor getMovingCursor(){
		return null;
	}
	/**
	 * Paint the cake chart
	 * @param g2 The Graphics2D
	 */
	public void paint(Graphics2D g2){
		// Only the colour is restored here. The rendering hint and font are put back inside.
		Color old=g2.getColor();
		paintCakes(g2);
		g2.setColor(old);
	}
	/**
	 * Holds the same lock as addCake and removeCake(String).
	 */
	private synchronized void paintCakes(Graphics2D g2){
		int barCnt=getCakeCount();
		if(barCnt==0)return;
		// Get the font metrics of current graphics
		FontMetrics fm=g2.getFontMetrics();
		// The max string length of the identification
		int maxLabelLen=0;
		// The max string length of the value string
		int maxValueLen=0;
		// The value total of all the cake
		double totalValue=0;
		String label,value;
		// step 1:Make the max string length of the identification
		// and the value, and then compute the total value of all
		// the cake
		for(int i=0;i<barCnt;i++){
			CakeModel bar=getCake(i);
			label=bar.getName();
			value=getStringValue(bar.getValue());
			totalValue+=bar.getValue();
			maxLabelLen=Math.max(maxLabelLen, fm.stringWidth(label));
			maxValueLen=Math.max(maxValueLen, fm.stringWidth(value));
		}
		// Empty names or values fall back to GAP.
		maxLabelLen=maxLabelLen==0?GAP:maxLabelLen;
		maxValueLen=maxValueLen==0?GAP:maxValueLen;
		// When both name and value are shown, the wider one sets the side margin around the
		// ellipse.
		int maxLen=Math.max(maxLabelLen,maxValueLen);
		// Step 2: Get the ellipse for the cake
		Object oldHintValue=g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// The start angel for every cake
		double startAngel=0;
		// Bit tests, so INFO_NAME_AND_VALUE sets both.
		boolean showName=(getCakeInfo()&INFO_NAME)>0;
		boolean showValue=(getCakeInfo()&INFO_VALUE)>0;
		// Show value in percent(%)
		boolean sp=isShowPercentValue();
		// The spacing between the bound of the graphics and the cake
		int hSpace=(showName&&showValue)?maxLen:(showName?maxLabelLen:(showValue?maxValueLen:0));
		// The ellipse bound
		Rectangle2D ellipseBouds=getEllipse(g2.getFont(),hSpace);
		// The radii of the ellipse
		double radii=ellipseBouds.getWidth()/2;
		// The cake's identification
		String name;
		// The angel,gradian percent value of the current cake
		double angel,gredian,end,start,percent;
		// The current cake's color
		Color c;
		// step 3: Draw the cake and cake info
		for(int i=0;i<barCnt;i++){
			// The current cake information model
			CakeModel bar=getCake(i);
			percent=0;
			// With all values zero every cake is a full circle drawn over the previous ones.
			// Otherwise 30 and 10 give 0.75 and 0.25, that is 270 and 90 degrees.
			if(totalValue==0)
				percent=1;
			else
				percent=bar.getValue()/totalValue;
			// The cake's identification
			name=bar.getName();
			// The current cake's value string
			value=getStringValue(sp?percent*100:bar.getValue());
			// In percent mode 0.75 was formatted as 75 before the "%" is added.
			value=sp?value+"%":value;
			// The cake's angel
			angel=360*percent;
			// The current cake's color 
			c=bar.getColor();
			g2.setColor(c);
			// Set the rendering hint to antialiasing
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			// Draw the arc
			Arc2D arc=new Arc2D.Double(ellipseBouds,startAngel,angel,Arc2D.PIE);
			// Arc2D angles are degrees counterclockwise from 3 o'clock, so slices follow one
			// another counterclockwise.
			switch(bar.getStyle()){
				case STYLE_STRIPED:
					// the solid line
					g2.draw(arc);
					double centerX=arc.getCenterX();
					double centerY=arc.getCenterY();
					// start,end is the arc's angel
					start=startAngel+5;
					// Radial lines start 5 degrees in and stop before the end, because the outline
					// already draws both straight edges.
					end=startAngel+angel;
					// Draw the lines from the center to the arc every 5 degrees
					while(start<end){
						gredian=Math.toRadians(start);
						// Screen y grows downward, so the sine is subtracted.
						g2.draw(new Line2D.Double(centerX,centerY,
								centerX+radii*Math.cos(gredian),centerY-radii*Math.sin(gredian)));
						start+=5;
					}
					break;
				default:
					g2.fill(arc);							
					break;
			}
			// Restored before the labels, so only the slice itself is antialiased.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldHintValue);
			// Paint the cake information-name and value
			if(showValue||showName){
				paintCakeInfo(g2,name,value,arc);
			}
			// Prepare for the next cake 
			startAngel+=angel;
		}
		paintChartName(g2);
	}
	/**
	 * Paint the cake's information
	 * The cake info is composed with two strings -name and value
	 * @param g2 The Graphics2D
	 * @param name The name of the cake
	 * @param value The value string of the cake
	 * @param arc The arc of the cake
	 */
	protected void paintCakeInfo(Graphics2D g2,String name,String value,Arc2D arc){
		boolean showName=(getCakeInfo()&INFO_NAME)>0;
		boolean showValue=(getCakeInfo()&INFO_VALUE)>0;
		// The font metrics to get the width of the string
		FontMetrics fm=g2.getFontMetrics();
		// The length of the name string
		int nameLen=fm.stringWidth(name);
		// The length of the value string
		int valueLen=fm.stringWidth(value);
		// The cake shape is a arc
		// The radii of the arc
		double radii=arc.getWidth()/2;
		// Labels hang on the rim at the slice's middle angle.
		double angelOffset=arc.getAngleStart()+arc.getAngleExtent()/2;
		// The cake illustration draw position offset around the arc-x coordinate
		double offsetX=radii*Math.cos(Math.toRadians(angelOffset));
		// The cake illustration draw position offset around the arc-y coordinate
		double offsetY=radii*Math.sin(Math.toRadians(angelOffset))-fm.getHeight()/2.0;
		// The cake illustration draw position-x
		int x=(int)(arc.getCenterX()+offsetX);
		// The cake illustration draw position-y
		int y=(int)(arc.getCenterY()-offsetY);
		// The cake illustration draw position-y offset to the baseLine
		int height=fm.getHeight();
		int delta=g2.getFont().getSize();
		// Draw the cake illustration
		g2.setColor(getShapeColor());
		if(showValue&&showName){
			// On the left half the text is shifted left by its width plus GAP so it ends at the
			// rim. On the upper half it moves up by the font size.
			x=x+((offsetX>0)?0:(-nameLen-GAP));
			y=y+((offsetY>0)?(-delta):(delta));
			g2.drawString(name,x,(offsetY>0)?(y-height):y);
			// Name goes above value, and a narrower value is centred under the name. If the value
			// is wider on the left half, the offset is doubled so both end at the same x. For
			// example, name 40 and value 60 give -20, so the value spans x-20 to x+40.
			int offset=(nameLen-valueLen)/2;
			offset=offset<0?(offsetX>0?0:(2*offset)):offset;
			g2.drawString(value,x+offset,(offsetY>0)?y:(y+height));
		}
		else{
			x=x+((offsetX>0)?0:(-(showName?nameLen:valueLen)-GAP));
			y=y+((offsetY>0)?(-delta):(delta));
			g2.drawString(showName?name:value,x,y);
		}
	}
	/**
	 * Paint the cake chart's name
	 * @param g2 The Graphics2D
	 */
	protected void paintChartName(Graphics2D g2){
		g2.setColor(getShapeColor());
		String name=getName();
		// A null or blank name paints nothing.
		if(name!=null&&name.trim().length()>0){
			Font old=g2.getFont();
			//The font of the name is a little bigger than current font
			g2.setFont(new Font(old.getName(),old.getStyle(),old.getSize()+1));
			int nameLen=g2.getFontMetrics().stringWidth(name);
			Rectangle rec=getRange();
			int x=rec.x+(rec.width-nameLen)/2;
			// Centred, with the baseline GAP above the range's bottom.
			int y=rec.y+rec.height-GAP;
			g2.drawString(name,x,y);
			g2.setFont(old);
		}
	}
	/**
	 * Compute the ellipse of the cake chart
	 *  
	 * @param f The font used to paint the chart
	 * @param leftSpacing The spacing between the bound and the cake
	 * @return the ellipse
	 */
	protected Rectangle2D getEllipse(Font f,double leftSpacing){
		Rectangle rec=getRange();
		DoublePoint center=null;
		double radii=0;
		int spacing=GAP+GAP+f.getSize();
		// If the height of the paint space is much enough,then it is
		// reasonable to use the bounding's center as the center of the ellipse
		if(rec.height-rec.width>spacing){
			center=new DoublePoint((rec.x+rec.width/2.0),(rec.y+rec.height/2.0));
			radii=(rec.width-leftSpacing*2)/2;
		}
		else{
			center=new DoublePoint((rec.x+rec.width/2.0),(rec.y+rec.height/2.0-spacing));
			radii=(Math.min(rec.width,rec.height)-leftSpacing*2)/2-spacing;
		}
		Rectangle2D ellipseBouds=new Rectangle2D.Double(center.x-radii,center.y-radii,radii*2,radii*2);
		return ellipseBouds;
	}
	/**
	 * return the string presenting value of the cake 
	 */
	public String getStringValue(double value){
		return getScaledValue(value,2,true);
	}
	/**
	 * Add a value cake to the cake chart
	 * @param value The value cake
	 * @param style The style of the cake,which includes solid and striped
	 * @param c The color of the cake
	 * @param name The name of the cake
	 */
	public synchronized void addCake(String name,double value,byte style,Color c){
		if(Double.isInfinite(value)||Double.isNaN(value)||value<0){
			throw new IllegalArgumentException("value ="+value);
		}
		if(name==null)throw new NullPointerException("name is null");
		if(bars==null)bars=new Vector();
		CakeModel oneCake=new CakeModel(value,style,c,name);
		bars.add(oneCake);
	}
	private CakeModel getCake(int indx){
		checkIndex(indx);
		return (CakeModel)bars.get(indx);
	}
	private void checkIndex(int indx) {
		if(bars==null||indx<0||indx>=bars.size())throw new IndexOutOfBoundsException(""+indx);
	}
	public int getCakeCount(){
		return bars==null?0:bars.size();
	}
	/**
	 * Remove the CakChart at the specific index
	 * @param indx
	 */
	public synchronized void removeCake(int indx){
		if(bars!=null&&indx>=0&&indx<bars.size())bars.remove(indx);
	}	
	/**
	 * remove the cakeModel with the specified name
	 * @param name
	 * @return true if a cake was removed
	 */
	public synchronized boolean removeCake(String name){
		// Removes only the first cake whose name equals the given one.
		if(name==null)return false;
		for(int i=0;i<getCakeCount();i++){
			CakeModel cm=getCake(i);
			if(cm.getName().equals(name)){
				removeCake(i);
				return true;
			}
		}
		return false;
	}
	/**
	 * Throw an UnsupportedOperationException always
	 */
	public void setPoints(DoublePoint[] newPoints) {
		throw new UnsupportedOperationException("Please use the method addCake(DoublePoint[])");
	}
	/**
	 * Set the cake chart showing value in the percent style.
	 * @param newShowPercentValue If true the cake chart value
	 * showed in percent style,else cake chart value showed in real value
	 * style.
	 */
	public void setShowPercentValue(boolean newShowPercentValue) {
		showPercentValue = newShowPercentValue;
	}
	/**
	 * Return true if the cake chart shows cake value in percent.
	 */
	public boolean isShowPercentValue() {
		return showPercentValue;
	}
	/**
	 * The cake model which store the information of the value cake
	 * including color,name,style,value
	 */
	class CakeModel implements Serializable{
		byte style=STYLE_SOLID;
		Color color;
		double value;
		String name;
		CakeModel(double value,byte style,Color c,String n){
			// setColor(c) replaces this at once, so a null c leaves the colour null.
			this.color=getShapeColor();
			setColor(c);
			setName(n);
			setStyle(style);
			setValue(value);
		}
		public Color getColor(){
			return color;
		}
		void setColor(Color c){
			this.color=c;
		}
		public String getName(){
			return name;
		}
		void setName(String n){
			this.name=n;
		}
		public double getValue() {
			return value;
		}
		void setValue(double value) {
			this.value = value;
		}
		public byte getStyle() {
			return style;
		}
		void setStyle(byte style) {
			this.style = style;
		}
	}
	/**
	 * Set the cake showing information comprising name and value.
	 */
	public void setCakeInfo(char newCakeInfo) {
		// Only the INFO_NAME and INFO_VALUE bits are read.
		this.cakeInfo = newCakeInfo;
	}
	/**
	 * Return the cake showing information comprising name and value.
	 */
	public char getCakeInfo() {
		return cakeInfo;
	}
}
