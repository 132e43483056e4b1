/*
 * Abstract base for a drawable shape defined by control points, which subclasses turn into an
 * outline through makeShape. paint calls getShape, which takes the screen points, builds the
 * outline and, when the shape is selected, adds a square handle at each point. Points leave the
 * object only as deep copies from getPoints; they change through setPoints, refreshPoint and
 * translate. The range rectangle bounds translation, answers hit and intersection tests, and is
 * the area the owner repaints when selection changes.
 */
package com.solrinix.graphics;

import com.solrinix.graphics.line.ShapePane;
import com.solrinix.util.ZCToolKits;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.JPopupMenu;

public abstract class ShapeMaker implements Serializable {
	/**
	 * Control points in shape coordinates; getPoints returns clones, so editing a returned array
	 * leaves these untouched.
	 */
	protected DoublePoint[] points;
	/**
	 * Bounding rectangle used for movement limits, contains, intersects and repaint; a zero width
	 * means bounds were never set.
	 */
	protected Rectangle range = new Rectangle(0, 0, 0, 0);
	private transient boolean selected = false;
	/**
	 * Index of the selected control point, -1 for none; it is reset whenever the shape is
	 * deselected.
	 */
	private transient int pIndx = -1;
	/**
	 * Side in pixels of the square handle drawn and hit-tested around each control point.
	 */
	public static final int SIZE = 6;
	private Color shapeColor;
	private String name;
	private boolean movable = true;
	private ShapePane owner;
	private Color backgroud;
	private boolean visible = true;
	private DeviceDblClickHandler dblClickHandler;

	public ShapeMaker() {
		super();
	}

	public ShapeMaker(ShapePane owner) {
		super();
		setOwner(owner);
	}

	public ShapeMaker(DoublePoint[] p) {
		super();
		this.points = p;
	}

	public synchronized void paint(Graphics2D g2) {
		Shape sp = getShape();
		if (sp == null)
			return;
		// The previous colour is restored after drawing so later painting on the same Graphics2D
		// is not tinted.
		Color old = g2.getColor();
		if (getShapeColor() != null)
			g2.setColor(getShapeColor());
		g2.draw(sp);
		g2.setColor(old);
	}

	protected Shape getShape() {
		DoublePoint[] ps = getScreenPoints();
		Shape s = makeShape(ps);
		if (s == null)
			return null;
		if (isSelected()) {
			// Outline and handles go into one path so a single draw shows both; a point at (10,20)
			// adds a square from (7,17) to (13,23).
			GeneralPath p = new GeneralPath();
			p.append(s, false);
			if (ps != null) {
				for (int i = 0; i < ps.length; i++) {
					double x = ps[i].getX() - SIZE / 2.0;
					double y = ps[i].getY() - SIZE / 2.0;
					p.append(new Rectangle2D.Double(x, y, SIZE, SIZE), false);
				}
				return p;
			}
			return p;
		}
		return s;
	}

	protected abstract Shape makeShape(DoublePoint[] p);

	/**
	 * Rejects non-positive coordinates and indices outside the array. When point 0 or 1 changes,
	 * point 0 must stay at least SIZE pixels left of and above point 1: with point 0 at (10,10),
	 * moving point 1 to (14,30) fails since 10+6 > 14, and the old point is put back.
	 */
	public boolean refreshPoint(int indx, DoublePoint newPoint) {
		DoublePoint[] ps = getPoints();
		if (newPoint.getX() <= 0 || newPoint.getY() <= 0 || !check(indx, ps))
			return false;
		DoublePoint old = ps[indx];
		points[indx] = newPoint;
		
		if(indx<2)
			if(ps.length>1)
				if (!isTopLeft(0, 1, SIZE)) {
					points[indx] = old;
					return false;
				}
		return true;
	}
	
	/**
	 * 整体平移
	 * @param offsetX，x方向偏移像素
	 * @param offsetY，y方向偏移像素
	 */
	public boolean translate(double offsetX, double offsetY) {
		// A deep copy taken before moving, so every point can be restored at once if one leaves
		// range.
		DoublePoint[] old = getPoints();
		if(old == null)
			return false;
		boolean out = false;
		// Points are shifted in place; the loop stops at the first one that falls outside range.
		for (int i = 0; i < points.length; i++) {
			points[i].translate(offsetX, offsetY);
			if (!range.contains(points[i].getX(), points[i].getY())) {
				out = true;
				break;
			}
		}
		if (out) {
			setPoints(old);
			return false;
		}
		return true;
	}
	
	

	/**
	 * True only when point i sits at least size pixels left of and above point j in screen
	 * coordinates; an invalid index gives false.
	 */
	protected boolean isTopLeft(int i, int j, double size) {
		DoublePoint[] ps = getScreenPoints();
		if (!check(i, ps) || !check(j, ps))
			return false;
		if (ps[i].getX() + size <= ps[j].getX()
				&& ps[i].getY() + size <= ps[j].getY())
			return true;
		else
			return false;
	}

	/**
	 * 判断参数Point是否在本图形范围内
	 * 
	 * @param p
	 *            要判断的元素
	 * @return 若参数Point在本图形范围内，返回true，否则返回false.
	 */
	public boolean contains(Point p) {
		// Hit testing uses only the range rectangle, not the drawn outline.
		if (p == null || !range.contains(p))
			return false;
		return true;
	}

	/**
	 * 查找位于参数Point下的控制点
	 * 
	 * @param p
	 *            要判断的位置
	 * @return 控制点的索引，没有则返回-1
	 */
	public int findControlPointUnder(Point p) {
		int index = -1;
		DoublePoint[] points = this.points;
		if (points == null)
			return index;
		// Searching from the last point means that where handles overlap, the highest index wins.
		for (int i = points.length - 1; i >= 0; i--) {
			if (overlap(points[i], p)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public boolean overlap(DoublePoint a, Point b) {
		if (a == null || b == null)
			return false;
		// The handle square is half-open: with centre (10,10), x from 7 through 12 hits and 13
		// does not.
		double x = a.getX() - SIZE / 2.0;
		double y = a.getY() - SIZE / 2.0;
		if (b.x >= x && b.y >= y && b.x < x + SIZE && b.y < y + SIZE) {
			return true;
		}
		return false;
	}

	public boolean superPosition(int indx, Point p) {
		DoublePoint[] ps = getScreenPoints();
		if (!check(indx, ps))
			return false;
		if (ps[indx] == null)
			return false;
		return overlap(ps[indx], p);
	}

	public final void setSelected(boolean yes) {
		boolean old = selected;
		selected = yes;
		if (!yes) {
			pIndx = -1;
		}
		// Repaint only when the selected state actually flips.
		if (old != yes) {
			repaint();
		}
	}

	private void repaint() {
		Component owner = getOwner();
		if (owner == null)
			return;
		Rectangle dirtyArea = getRange();
		// One pixel is added to width and height so the right and bottom edges of range are
		// redrawn.
		owner.repaint(dirtyArea.x,dirtyArea.y,dirtyArea.width+1,dirtyArea.height+1);
	}
	
	public void setSelectedPoint(int indx) {
		int oldIndx = pIndx;
		pIndx = indx;
		// A non-negative index also marks the shape selected; a negative index leaves the selected
		// flag as it was.
		if (indx >= 0)
			selected = true;
		if (oldIndx != indx)
			repaint();
	}

	public int getSelectedPoint() {
		return pIndx;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPoints(DoublePoint[] newPoints) {
		points = newPoints;
	}

	protected DoublePoint[] getScreenPoints() {
		return getPoints();
	}

	public DoublePoint[] getPoints() {
		return copyPoints(points);
	}

	protected DoublePoint[] copyPoints(DoublePoint[] p) {
		if (p == null)
			return null;
		// Each element is cloned, so the copy shares no DoublePoint with the source; a null array
		// gives null.
		DoublePoint[] ps = new DoublePoint[p.length];
		for (int i = 0; i < p.length; i++) {
			ps[i] = (DoublePoint) (p[i].clone());
		}
		return ps;
	}

	public final void setShapeColor(Color newShapeColor) {
		if (newShapeColor == null)
			return;
		shapeColor = newShapeColor;
	}

	public Cursor getCuror(int pointIndx) {
		// Crosshair for any valid control point index, null otherwise.
		if (!check(pointIndx, getPoints()))
			return null;
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public Cursor getMovingCursor() {
		return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	}

	public final Color getShapeColor() {
		return shapeColor;
	}

	public JPopupMenu getContextMenu(Point p) {
		return null;
	}

	public void setBounds(double x, double y, double w, double h) {
		// Negative sizes are ignored after a console message; otherwise range is set from the
		// diagonal corners.
		if (w < 0 || h < 0) {
			System.out.println("w<0||h<0");
			return;
		}
		range.setFrameFromDiagonal(x, y, x + w, y + h);
	} 

	public void setRange(Rectangle newRange) {
		setBounds(newRange.getX(), newRange.getY(), newRange.getWidth(), newRange
				.getHeight());
	}

	public Rectangle getRange() {
		return range;
	}

	public Object getPointInfo(int indx) {
		DoublePoint[] ps = getPoints();
		if (!check(indx, ps))
			return null;

		// Formats the point as "x, y", passing scale 2 and cutZero true to
		// ZCToolKits.getScaledValue.
		return new StringBuffer().append(
				getScaledValue(ps[indx].getX(), 2, true)).append(", ").append(
				getScaledValue(ps[indx].getY(), 2, true)).toString();
	}

	public static final String getScaledValue(double original, int scale,
			boolean cutZero) {
		return ZCToolKits.getScaledValue(original, scale, cutZero);
	}

	private boolean check(int indx, DoublePoint[] ps) {
		// Valid indices run from 0 to length-1; a null array accepts none.
		return (indx >= 0 && indx < (ps == null ? 0 : ps.length));
	}

	/**
	 * @param newName
	 *            The name to set.
	 */
	public void setName(String newName) {
		this.name = newName;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	public String toString() {
		return new StringBuffer().append(getClass().getName()).append(
				" contructed by ").append(
				points == null ? "no" : points.length + "").append(" point(s).")
				.toString();
	}

	public String getToolTipText(Point p) {
		return null;
	}

	public void setMovable(boolean newMovable) {
		this.movable = newMovable;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setOwner(ShapePane newOwner) {
		this.owner = newOwner;
	}

	public ShapePane getOwner() {
		return owner;
	}

	public void click(Point p){
		
	}
	
	public void doubleClick(Point p){
		if(dblClickHandler!=null)
			dblClickHandler.doubleClick(this,p);
	}

	public void setDblClickHandler(DeviceDblClickHandler dblClickHandler) {
		this.dblClickHandler = dblClickHandler;
	}

	public void setBackgroud(Color newBackgroud) {
		this.backgroud = newBackgroud;
	}
	
	public Color getBackgroud (){
		// Falls back to the owner's background when no colour of its own is set.
		return backgroud!=null?backgroud:getOwner().getBackground();
	}
	
	public void setLocation(Point loc){
		setLocation(loc.x,loc.y);
	}
	
	public void setLocation(int x,int y){
		range.setLocation(x, y);
	}
	
	public Point getLocation(){
		return range.getLocation();
	}
	
	public boolean intersects(Rectangle2D rect){
		// A shape with unset bounds counts as intersecting every rectangle, so it is never
		// skipped.
		if(!hasNotSetBounds()&&!range.intersects(rect))
			return false;
		return true;
	}
	
	public boolean intersects(double x,double y,double w,double h) {
		if(!hasNotSetBounds()&&!range.intersects(x, y, w, h))
			return false;
		return true;
	}
	
	public boolean hasNotSetBounds(){
		// Only the width is tested, so a zero width counts as unset even when the height is not
		// zero.
		if(range.width==0)
			return true;
		return false;
	}
	
	public int getX(){
		return range.x;
	}
	
	public int getY(){
		return range.y;
	}
	
	public int getWidth(){
		return range.width;
	}
	
	public int getHeight(){
		return range.height;
	}
	
	public void setSize(Dimension size){
		range.setSize(size);
	}
	
	public Dimension getSize(){
		return range.getSize();
	}
	
	public void setSize(int w,int h){
		range.setSize(w, h);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
}
