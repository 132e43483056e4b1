package com.solrinix.graphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <strong>Class Abstract</strong>
 * BarChartMaker.java is a class for painting BarChart.<br>
 */
public class BarChartMaker extends ShapeMaker{
	/**
	 * The scale used to compute the bar's length
	 */
	private float scale=-1;
	// List of bars
	private List bars=null;
	// If true, bar chart will be paint horizonal,else perpendicular
	private boolean horizonal=false;

	// The gap between the bar and the bound of the chart
	protected static final byte GAP = 6;
	// The space between two neighbouring bars
	protected static final byte BAR_SPACING = 18;

	/**
	 * The bar's style is solid
	 */
	public static final byte STYLE_SOLID=1;
	/**
	 * The bar's style is striped
	 */
	public static final byte STYLE_STRIPED=2;

	/**
	 * The max length of bar's name in the chart
	 */
	private int maxLabelLen=0;
	/**
	 * The max length of bar's value in the chart
	 */
	private int maxValueLen=0;
	/**
	 * The max bar's value in the model
	 */
	private double maxValue=0;
	// If true, then paint a line which indicate the average value
	private boolean toPaintAverageLine=false;
	// The average value of all bars
	private double averageValue;
	// The color which is used to paint the string indicate the name of the bar chart
	private Color nameStringPaintColor=Color.blue;
	// The description of the values, painted along the value axis
	public String valueDescription;
	/**
	 * Return null
	 */
	protected Shape makeShape(DoublePoint[] points) {
		return null;
	}

	/**
	 * Paint all the bars in the chart
	 * @param g2 The Graphics2D
	 */
	public void paint(Graphics2D g2){
		// Return if there is no bar added
		if(getBarCount()==0)return;
		// Caculate the average value
		if(isToPaintAverageLine())caculateAverageValue();
		// The average must be ready before paintBars, because a vertical chart measures its string
		// to size the left margin.
		paintBars(g2);
	}
	/**
	 * Lays out and paints the axes, the optional title and value description, then the bars and
	 * the average line. x0,y0 is the bottom-left corner of the plot area, and larger y lies
	 * further down.
	 */
	private void paintBars(Graphics2D g2){
		// Compute the max length of bar's name,the max length of bar's value
		caculateMaxLength(g2);
		// The length of the average value
		int averageValueStringLength=0;
		boolean horizonal=isHorizonal();
		// In a vertical chart the average value is written left of the value axis, so its width
		// can widen the value margin.
		if(isToPaintAverageLine()&&horizonal==false){
			averageValueStringLength=g2.getFontMetrics().stringWidth(getScaledValue(averageValue, 2, true));
			if(averageValueStringLength>maxValueLen)maxValueLen=averageValueStringLength;
		}
		Font f=g2.getFont();
		// rec is the range object itself, so a zero height or width filled in below is kept for
		// later paints and for translate.
		Rectangle rec=range;
		if(rec.height==0){
			if(horizonal){
				// One row of font size plus BAR_SPACING per bar, one spare row, two font lines and
				// two gaps. With font 12 and 3 bars: (12+18)*4+24+12=156.
				rec.height=(f.getSize()+BAR_SPACING)*(getBarCount()+1)+f.getSize()*2+GAP*2;
			}
			else{
				// A vertical chart with no height runs from rec.y to the owner's bottom edge.
				rec.height=getOwner().getHeight()-rec.y;
			}
		}
		if(rec.width==0){
			if(horizonal){
				rec.width=(getOwner().getWidth()-rec.x-GAP);
			}
			else{
				// The width of the bar chart is max(owner's width,max string length)
				rec.width=Math.max(getOwner().getWidth()-GAP*2,maxLabelLen*getBarCount()*2+GAP*2+maxValueLen+f.getSize());
			}
		}
		// The left-bottom  corner x point of the chart
		int x0=rec.x+(horizonal?(maxLabelLen+GAP*2):(maxValueLen+GAP*3+f.getSize()));
		// The left-bottom corner y point of the chart
		int y0=rec.y+(rec.height-f.getSize()-GAP*2);
		// The bar chart's name string
		String name=getName();
		// Stays 0 without a name, which also raises the top of the left axis.
		int nameStringSpace=0;
		if(name!=null){
			g2.setColor(nameStringPaintColor);
			// The name string's font size is a litlle bigger than the normal font's size
			g2.setFont(f.deriveFont(Font.BOLD,f.getSize()+1));
			// The title baseline sits GAP*2 plus leading below rec.y, and the same amount reserves
			// the title band.
			nameStringSpace=GAP*2+g2.getFontMetrics().getLeading();
			// Draw the bar chart's name string
			g2.drawString(name,(int)(x0+((rec.x+rec.width-x0)/2.0-g2.getFontMetrics().stringWidth(name)/2.0)),rec.y+nameStringSpace);
			// Restore the font
			g2.setFont(f);
		}
		// Room for the longest bar. A horizontal chart leaves space right of the bar for its value
		// text, and a vertical one leaves the title band three times and two gaps above.
		int avaiableLen=horizonal?(rec.width-GAP*3-maxValueLen-(x0-rec.x)):(y0-rec.y-nameStringSpace*3-GAP*2);
		// Check the scale which is used to compute the bar's length
		checkScale(maxValue,avaiableLen);
		// The width of the bar is to ensure all bars can be paint
		int barWidth;
		// Each bar takes twice its width, the bar plus an equal gap, hence the division by
		// getBarCount()*2. For example, 400 px right of x0 and 4 bars give 50, unless the widest
		// label is wider.
		if(horizonal)
			barWidth=Math.max(f.getSize(),(y0-rec.y-GAP)/(getBarCount()*2));
		else
			// The width of the bar is the max(the max string length,all the string can be paint)
			barWidth=Math.max(maxLabelLen,((int)rec.getMaxX()-x0-GAP)/(getBarCount()*2));
		g2.setColor(getShapeColor());
		// The right top corner x point of the chart
		int maxX=(int)rec.getMaxX()-GAP;
		// The bottom axis stops GAP short of maxX so the slanted edge drawn up to maxX closes the
		// floor.
		g2.drawLine(x0, y0, maxX-GAP, y0);
		g2.drawLine(x0, y0, x0, rec.y+(horizonal?nameStringSpace:(nameStringSpace*2)));
		if(!horizonal){
			Color c=Color.yellow;
			g2.setColor(c);
			// A yellow back wall, GAP deep, beside the left axis. The dark lines after it outline
			// the wall and the floor's right edge for a 3D look.
			Shape shadow=new Polygon(
					new int[] {x0+1,x0+GAP-1,x0+GAP-1,x0+1},
					new int[] {y0-1,y0-GAP-1,rec.y+nameStringSpace*2-GAP+1,rec.y+nameStringSpace*2+1},
					4);
			g2.fill(shadow);
			g2.setColor(Color.darkGray);
			g2.drawLine(x0, y0, x0+GAP, y0-GAP);
			g2.drawLine(x0+GAP, y0-GAP, x0+GAP, rec.y+nameStringSpace*2-GAP);
			g2.drawLine(x0+GAP, rec.y+nameStringSpace*2-GAP, x0, rec.y+nameStringSpace*2);
			g2.drawLine(maxX-GAP, y0, maxX, y0-GAP);
			g2.setColor(getShapeColor());
			g2.drawLine(x0+GAP, y0-GAP, maxX, y0-GAP);
		}
		// Draw the description string
		if(valueDescription!=null){
			// Change the name string paint color
			g2.setColor(nameStringPaintColor);
			int x=horizonal?rec.x+(rec.width-g2.getFontMetrics().stringWidth(valueDescription))/2:-(rec.y+(rec.height+g2.getFontMetrics().stringWidth(valueDescription))/2);
			int y=horizonal?rec.y+rec.height:rec.x+f.getSize();
			// The rotation is about the graphics origin, so x and y are taken in rotated space.
			// The matching rotate back undoes it for everything painted later.
			if(!horizonal)g2.rotate(Math.toRadians(-90));
			g2.drawString(valueDescription,x,y);
			if(!horizonal)g2.rotate(Math.toRadians(90));
			g2.setColor(getShapeColor());
		}
		if(horizonal){
			paintHorizonalBars(g2,barWidth,x0,y0);
			if(isToPaintAverageLine())
				paintHorizonalAverageLine(g2,x0,y0,y0-rec.y-1);
		}
		else{
			paintVerticalBars(g2,barWidth,x0,y0);
			if(isToPaintAverageLine())
				paintVerticalAverageLine(g2,x0,y0,rec.width-(x0-rec.x)-1);
		}
	}
	/**
	 * Caculate the max string length ,the max value length of the bar's string
	 */
	private void caculateMaxLength(Graphics2D g2){
		// Compares with the values already in the fields, so larger widths and maxValue from
		// earlier paints are kept.
		for(int i=0;i<getBarCount();i++){
			String label=getBar(i).getName();
			double value=getBar(i).getValue();
			maxValue=Math.max(maxValue,value);
			maxLabelLen=Math.max(maxLabelLen,g2.getFontMetrics().stringWidth(label));
			maxValueLen=Math.max(maxValueLen,g2.getFontMetrics().stringWidth(getScaledValue(value, 2, true)));
		}
		// Empty names or zero-width values fall back to GAP so the margins are never zero.
		maxLabelLen=maxLabelLen==0?GAP:maxLabelLen;
		maxValueLen=maxValueLen==0?GAP:maxValueLen;
	}
	/**
	 * Paint the bars in the chart with horizonal style
	 * @param g2 The Graphics2D
	 * @param barWidth The width of the bar
	 * @param x0  The left-bottom  corner x point of the chart
	 * @param y0  The left-bottom  corner y point of the chart
	 */
	protected void paintHorizonalBars(Graphics2D g2,int barWidth,int x0,int y0){
		// The font metrics of current graphics
		FontMetrics fm=g2.getFontMetrics();
		// The bottom of the chart
		int y=y0;
		// The y offset position of the string
		int strOffsetY=(int)((fm.getHeight()-fm.getDescent()+barWidth)/2.0);
		for(int i=0;i<getBarCount();i++){
			// Bars stack upward, and the first one sits BAR_SPACING+barWidth above the axis.
			y0 -=BAR_SPACING+barWidth;
			// The model to store the bar's information
			BarModel bm=getBar(i);
			// The bar's length
			int barLen=(int)(bm.getValue()*getScale());
			// Draw the bar's name
			g2.setColor(nameStringPaintColor);
			// Names end GAP left of the axis, and strOffsetY centres the baseline on the bar.
			g2.drawString(bm.getName(),x0-GAP-fm.stringWidth(bm.getName()),y0+strOffsetY);
			// Draw the shadow of the bar
			g2.setColor(Color.darkGray);
			// Draw the shadow coordinate
			int offset=GAP-barLen/60;
			// Draw the rectangle
			g2.fillRect(x0+GAP,y0+GAP,barLen+offset-GAP,barWidth);
			// Draw the bar
			g2.setColor(bm.getColor());
			// The shadow starts at x0+GAP and shows offset-1 px past the bar, where
			// offset=GAP-barLen/60. For example, barLen 120 gives 4, so 3 px show, and from 300 on
			// none shows. Passing false gives vertical stripes across this horizontal bar.
			drawBar(g2,false,bm.getStyle(),x0+1,y0,barLen,barWidth);
			// Draw the bar's value
			g2.setColor(g2.getColor().brighter());
			// Written GAP past the bar's end, in a brighter shade of the bar colour.
			g2.drawString(getScaledValue(bm.getValue(), 2, true),x0+GAP+barLen+GAP, y0+strOffsetY);
		}
	}
	/**
	 * Paint the average line in the bar chart with horizonal style
	 * @param g2 The graphics 2d to use
	 * @param x0 The left bottom point x
	 * @param y0 The left bottom point y
	 * @param length The length of the avarage line
	 */
	private void paintHorizonalAverageLine(Graphics2D g2,int x0,int y0,int length){
		// Uses the bars' scale so the line meets bars of exactly the average value.
		int x=x0+(int)(averageValue*getScale());
		g2.drawLine(x,y0,x,y0-length);
		// Draw the average value under the bar
		g2.drawString(getScaledValue(averageValue, 2, true), x, y0+g2.getFontMetrics().getAscent());
	}
	/**
	 * Paint the bars in the chart with perpendicular style
	 * @param g2 The Graphics2D
	 * @param barWidth The width of the bar
	 */
	protected void paintVerticalBars(Graphics2D g2,int barWidth,int x0,int y0){
		int fontSize=g2.getFont().getSize();
		// The center x point of the bar's name or bar's value
		int x=x0+barWidth/2;
		// x is a bar's left edge, starting half a bar width right of the axis and advancing
		// 2*barWidth per bar.
		for(int i=0;i<getBarCount();i++){
			BarModel bm=getBar(i);
			// The bar's length
			int barLen=(int)(bm.getValue()*getScale());
			// Draw the bar's name string below the bar
			g2.setColor(nameStringPaintColor);
			g2.drawString(bm.getName(),x,y0+fontSize+GAP);
			//Draw the shadow
			g2.setColor(bm.getColor().darker());
			int offset=GAP;
			int xOffset=x+barWidth+offset;
			int yOffset=y0-barLen-offset;
			// Top face is a parallelogram GAP high slanting up-right from the bar's top edge, in a
			// darker shade.
			Shape shadow=new Polygon(
					new int[] {xOffset-GAP,x,x+GAP,xOffset-1},
					new int[] {yOffset+offset,yOffset+offset,yOffset,yOffset},
					4);
			g2.fill(shadow);

			// Right face, from the bar top down to the floor line at y0-GAP.
			shadow=new Polygon(
					new int[] {xOffset,xOffset,xOffset-GAP,xOffset-GAP},
					new int[] {yOffset-1,y0-GAP,y0,yOffset+offset-1},
					4);
			g2.fill(shadow);
			// Draw the bar
			g2.setColor(bm.getColor());
			// Passing true gives horizontal stripes across this vertical bar.
			drawBar(g2,true,bm.getStyle(),x,y0-barLen,barWidth,barLen);
			// Draw the bar's value string above the bar
			g2.setColor(getShapeColor());
			// The string whose name is valueStr is composed by the bar's value.
			String valueStr=getScaledValue(bm.getValue(), 2, true);
			// Draw the string in the top of the bar
			g2.drawString(valueStr,x+(barWidth-g2.getFontMetrics().stringWidth(valueStr)+GAP)/2,y0-barLen-GAP-GAP);
			// Switch to next bar,because always one bar space is needed
			x +=2*barWidth;
		}
	}
	/**
	 * Paint the average line of the perpendicular bar chart
	 * @param g2 The Graphics2D
	 * @param x0 The x0
	 * @param y0 The y0
	 * @param length The length of the average value line
	 */
	private void paintVerticalAverageLine(Graphics2D g2,int x0,int y0,int length){
		// Same scale as the bars, subtracted because y grows downward.
		int y=y0-(int)(averageValue*getScale());
		g2.drawLine(x0,y,x0+length,y);
		// Draw the average value under the bar
		String averageValueString=getScaledValue(averageValue, 2, true);
		// The text ends at the axis, with its baseline on the line.
		g2.drawString(averageValueString, x0-g2.getFontMetrics().stringWidth(averageValueString),y);
	}
	/**
	 * Check the scale of bars
	 * @param maxValue The max value of all the bars
	 * @param maxLength The painting width or length of all the chart
	 */
	private void checkScale(double maxValue,int maxLength){
		// Only a scale <=0 is computed, so a positive scale from setScale or an earlier paint is
		// kept when bars change. For example, maxValue 50 and length 200 give 4, so a 50 bar is
		// 200 px. maxValue 0 gives scale 0, which is recomputed on the next paint.
		float s=getScale();
		// If scale<=0 then compute it with maxLength
		if(s<=0){
			setScale((float)(maxValue==0?0:(maxLength/maxValue)));
		}
	}
	/**
	 * Fill the bar in the chart.
	 * The bar's style can be solid or striped
	 * 
	 * @param horizonal If true the stripes are horizonal,else they are perpendicular
	 * @param style The style of the bar
	 * @param x The left-top corner x point of the bar
	 * @param y The left-top corner y point of the bar
	 * @param w The horizonal length of the bar
	 * @param h The perpendicular height of the bar
	 */
	protected void drawBar(Graphics2D g2,boolean horizonal,byte style,int x,int y,int w,int h){
		// Any style other than STYLE_STRIPED, unknown bytes included, is a solid fill.
		switch(style){
		case STYLE_STRIPED:
			if(horizonal){
				int n=y+h;
				// Stripes go on every other pixel row, from y to at most y+h-1.
				for(int y1=y;y1<n;y1+=2){
					g2.drawLine(x, y1,x+w,y1);
				}
			}
			else{
				int n=x+w;
				// The <= also draws a stripe on the right edge x+w.
				for(int x1=x;x1<=n;x1+=2){
					g2.drawLine(x1,y,x1,y+h);
				}
			}
			break;
		default:
			g2.fillRect(x,y,w,h);
			break;
		}
	}
	/**
	 * Refresh the point
	 */
	public boolean refreshPoint(int indx,DoublePoint newPoint){
		return false;
	}
	/**
	 * translate the shape
	 */
	public boolean translate(double offsetX,double offsetY){ 
		Rectangle old=getRange();
		// Offsets are truncated to whole pixels, and the size is kept.
		setRange(new Rectangle(old.x+(int)offsetX,old.y+(int)offsetY,old.width,old.height));

		return true;
	}
	public Cursor getMovingCursor(){
		return Cursor.getDefaultCursor();
	}
	/**
	 * Add a bar to the barchart
	 * 
	 * @param value The value of the bar
	 * @param style The style of the bar
	 * @param c The color of the bar
	 * @param name The name of the bar
	 */
	public void addBar(double value,byte style,Color c,String name){
		// Only finite, non-negative values are accepted. The colour is not checked.
		if(Double.isInfinite(value)||Double.isNaN(value)||value<0){
			throw new IllegalArgumentException("value ="+value);
		}
		if(name==null)throw new NullPointerException("name is null");
		if(bars==null)bars=new ArrayList();
		BarModel oneBar=new BarModel(value, style, c, name);
		bars.add(oneBar);
	}
	private BarModel getBar(int indx){
		checkIndex(indx);
		return (BarModel)bars.get(indx);
	}

	private void checkIndex(int indx) {
		if(bars==null||indx<0||indx>=bars.size())throw new IndexOutOfBoundsException(""+indx);
	}
	public int getBarCount(){
		return bars==null?0:bars.size();
	}
	/**
	 * Remove the bar at the specific index
	 */
	public void removeBar(int indx){
		// An out-of-range index is ignored, unlike getBar, which throws.
		if(bars!=null&&indx>=0&&indx<bars.size())bars.remove(indx);
	}	
	/**
	 * Throw an UnsupportedOperationException always
	 */
	public void setPoints(DoublePoint[] newPoints) {
		throw new UnsupportedOperationException("Please use the method addBar(DoublePoint[])");
	}
	/**
	 * Whether the chart is painted horizonal or perpendicular
	 * @param newHorizonal If true,the chart is painted horizonal 
	 */
	public void setHorizonal(boolean newHorizonal) {
		horizonal = newHorizonal;
	}
	/**
	 * Return true if the chart is painted horizonal
	 */
	public boolean isHorizonal() {
		return horizonal;
	}

	/**
	 * The scale used to compute the bar's length
	 */
	public void setScale(float newScale){
		// Zero or negative is accepted and makes the next paint compute the scale from the data.
		if(Float.isInfinite(newScale)||Float.isNaN(newScale)){
			throw new IllegalArgumentException("newScale ="+newScale);
		}
		scale = newScale;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * The bar model which store the information of the bar's name, style, color and value
	 */
	static class BarModel implements Serializable{
		byte style=STYLE_SOLID;
		Color color=null;
		double value;
		String name;
		BarModel(double value,byte style,Color c,String n){
			setColor(c);
			setName(n);
			setStyle(style);
			setValue(value);
		}
		Color getColor(){
			return color;
		}
		void setColor(Color c){
			this.color=c;
		}
		String getName(){
			return name;
		}
		void setName(String n){
			this.name=n;
		}
		double getValue() {
			return value;
		}
		void setValue(double value) {
			this.value = value;
		}
		byte getStyle() {
			return style;
		}
		void setStyle(byte style) {
			this.style = style;
		}
	}
	/**
	 * If true then paint a line which indicate the average value of all the bars 
	 */
	public void setToPaintAverageLine(boolean b){
		toPaintAverageLine=b;
	}
	/**
	 * Return true if paint a average value line in the bar chart
	 */
	public boolean isToPaintAverageLine(){
		return toPaintAverageLine;
	}
	/**
	 * Set the color which used to paint the bar's name 
	 */
	public void setNameStringPaintColor(Color nw){
		nameStringPaintColor=nw;
	}
	/**
	 * Caculate the average value of all the bar's value
	 */
	public void caculateAverageValue(){
		int cntBars=getBarCount();
		// No bars gives 0 rather than a division by zero.
		if(cntBars==0){
			averageValue=0;
			return;
		}
		double totalValue=0;
		for(int i=0;i<cntBars;i++){
			totalValue+=getBar(i).getValue();
		}
		averageValue=totalValue/cntBars;
	}
}
