/*
 * Draws a line chart inside the range rectangle inherited from ShapeMaker. The chart has two axes
 * with arrow heads, tick marks with value labels, any number of polylines, a legend, and the name
 * of the line that holds the selected point. Each line is added as a point array and kept as a
 * CurveLineModel entry; getPoints joins all of them into one array, which the superclass caches.
 * Scales, the origin offset, the origin value and the data bounds are derived lazily from that
 * array. reset clears them all together whenever the lines, the gap counts or the range change.
 */
package com.solrinix.graphics.line;

import com.solrinix.graphics.DoublePoint;
import com.solrinix.graphics.ShapeMaker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreakLineMaker extends ShapeMaker {

    /**
     * Pixels per data unit on each axis; a value of 0 or less marks it as not yet computed, which
     * is how reset forces a recalculation.
     */
    private double      scaleX       = 0;
    private double      scaleY       = 0;
    /**
     * Number of tick intervals per axis; getXGap divides the range width by this count plus 2, and
     * getYGap divides the height by this count plus 3.
     */
    private int         gapXCnt      = 10;
    private int         gapYCnt      = 10;
    /**
     * Pixel offset of the axis crossing, measured from the left and bottom edges of the range;
     * created lazily by getOrigin.
     */
    private DoublePoint origin;
    /**
     * Data value shown at the axis crossing, which is the minimum x and minimum y of all points.
     */
    private DoublePoint originValue;
    /**
     * Half-length of a tick mark, and the half-width of each arrow head.
     */
    private static final float H        = 3;

    /**
     * Screen positions written by makeShape: the axis crossing (oX, oY) and the range corners (X0,
     * Y0) to (Xn, Yn); paint and getScreenPoints read them afterwards.
     */
    private transient float oX           = 0;
    private transient float oY           = 0;
    private transient float X0           = 0;
    private transient float Y0           = 0;
    private transient float Xn           = 0;
    private transient float Yn           = 0;

    private String          axisXText;
    private String          axisYText;

    private List                        lines        = null;
    /**
     * Index into lines of the line that contains the selected point, or -1; paintLines rewrites it
     * on every paint.
     */
    private transient  int          selectedLine = -1;
    private transient  double[][] minMax;

    protected Shape getShape() {
        // The screen points are computed here only so that makeShape can see whether any data
        // exists.
        return makeShape(getScreenPoints());
    }

    /*
     * Builds the two axes with their arrow heads; also updates the cached
     * range bounds and the screen position of the origin.
     */
    protected Shape makeShape(DoublePoint[] ps) {
        // ps is only tested for null: with no lines getPoints returns null, so no axes are drawn
        // and paint stops early.
        if (ps == null)
            return null;

        Rectangle range = getRange();
        X0 = (float) range.getX();
        Y0 = (float) range.getY();
        Xn = X0 + (float) range.getWidth();
        Yn = Y0 + (float) range.getHeight();

        DoublePoint po = getOrigin();
        oX = X0 + (float) po.getX();
        // Screen y grows downward, so the origin is measured up from the bottom edge Yn.
        oY = Yn - (float) po.getY();

        GeneralPath path = new GeneralPath();
        path.append(new Line2D.Double(X0, oY, Xn, oY), false);
        // Each arrow head is two strokes running 6 pixels back from the axis end, H pixels to
        // either side.
        path.append(new Line2D.Double(Xn, oY, Xn - 6, oY - H), false);
        path.append(new Line2D.Double(Xn, oY, Xn - 6, oY + H), false);
        path.append(new Line2D.Double(oX, Y0, oX, Yn), false);
        path.append(new Line2D.Double(oX, Y0, oX - H, Y0 + 6), false);
        path.append(new Line2D.Double(oX, Y0, oX + H, Y0 + 6), false);
        return path;
    }

    public synchronized void paint(Graphics2D g2) {
        Shape sp = getShape();
        if (sp == null)
            return;

        Color old = g2.getColor();

        GeneralPath path = new GeneralPath();
        path.append(sp, false);
        FontMetrics fm = g2.getFontMetrics();
        int fontSize = g2.getFont().getSize();
        float step = (float) getXGap();
        // Tick labels sit one text row below the x axis.
        float y = oY + H + fontSize;
        double sx = getScaleX();
        double sy = getScaleY();
        float x;
        String str;
        DoublePoint ov = getOriginValue();

        // ticks and labels on the x axis
        for (x = oX+step; x < (Xn - 6); x += step) {
            path.append(new Line2D.Double(x, oY - H, x, oY), false);
            // Inverse of the mapping in getScreenPoints: pixels from the origin divided by the
            // scale, plus the origin value.
            str = getScaledValue(((x - oX) / sx) + ov.getX(), 2, true);
            g2.drawString(str, x - fm.stringWidth(str) / 2.0F, y);
        }
        if (axisXText != null)
            g2.drawString(axisXText, Xn - fm.stringWidth(axisXText), oY + H + fontSize * 2);
        if((str = getName()) != null)
            g2.drawString(str, (Xn + oX - fm.stringWidth(str))/2, Yn - H);

        // ticks and labels on the y axis
        step = (float) getYGap();
        // The loop stops below Y0+6+fontSize, which leaves room for the arrow head and the y-axis
        // title.
        for (y = oY - step; y > (Y0 + 6 + fontSize); y -= step) {
            path.append(new Line2D.Double(oX, y, oX + H, y), false);
            str = getScaledValue(((oY - y) / sy) + ov.getY(), 2, true);
            // Labels are right-aligned against the left side of the y axis and shifted down half a
            // font height so they line up with their tick.
            g2.drawString(str, oX - fm.stringWidth(str) - H, y + fontSize / 2.0F);
        }
        if (axisYText != null)
            g2.drawString(axisYText, oX - fm.stringWidth(axisYText) - H, Y0 + fontSize + 6);

        // The origin value is written as "x,y", right-aligned just below-left of the axis
        // crossing.
        str = getScaledValue(ov.getX(), 2, true) + "," + getScaledValue(ov.getY(), 2, true);
        g2.drawString(str, oX - fm.stringWidth(str), oY + H + fontSize);
        g2.draw(path);

        // paintLines must run before the selection block below, because it sets selectedLine.
        paintLines(g2);

        if (selectedLine != -1) {
            CurveLineModel clm = ((CurveLineModel)lines.get(this.selectedLine));
            String name = clm.getName();
            if(name != null){
                // getSelectedPoint indexes the joined point array, and getScreenPoints() maps that
                // same array, so the index picks the selected point's screen position.
                DoublePoint p = getScreenPoints()[getSelectedPoint()];
                g2.setColor(clm.getColor());
                g2.drawString(name, (int)p.getX(), (int)p.getY());
            }
        }

        // legend
        if (lines != null) {
            // Legend rows start at the top of the range, one x gap to the right of the y axis.
            // Each row is a coloured segment one gap long followed by the line name, and rows are
            // one font height apart.
            y = Y0 + g2.getFont().getSize();
            step = (float) getXGap();
            x = oX+step;
            for (int i = 0, n = lines.size(); i < n; i++) {
                CurveLineModel clm = (CurveLineModel) lines.get(i);
                String name = clm.getName();

                g2.setColor(clm.getColor());
                g2.drawLine((int)x, (int)y, (int)(x + step), (int)y);
                if(name != null){
                    g2.setColor(old);
                    g2.drawString(name, (int)(x + step + H), (int)(y + fontSize / 2.0D));
                }
                y += g2.getFont().getSize();
            }
        }
        g2.setColor(old);
    }

    /*
     * Draws every line; the line holding the selected point is drawn with
     * markers and remembered in selectedLine.
     */
    private void paintLines(Graphics2D g2) {
        // Antialiasing is switched on only for the curves; the previous hint is put back at the
        // end.
        Object oldHintValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color c = g2.getColor();
        this.selectedLine = -1;
        if (lines != null) {
            int pIndx = getSelectedPoint();
            int start=0, end=0;
            for (int i = 0, n = lines.size(); i < n; i++) {
                CurveLineModel cl = (CurveLineModel) lines.get(i);

                DoublePoint[] linePoint = cl.getPoints();
                start  = end;
                end += linePoint.length;

                boolean isSelectedLine = (pIndx >= start)  && ( pIndx < end);
                if(isSelectedLine)
                    this.selectedLine = i;
                Shape oneLine = getLineShape(cl.getPoints(), isSelectedLine);
                if (oneLine != null) {
                    // A line with no colour is drawn in the graphics colour that was current on
                    // entry.
                    g2.setColor(cl.getColor() == null ? c : cl.getColor());
                    g2.draw(oneLine);
                }
            }
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHintValue);
    }

    protected Shape getLineShape(DoublePoint[] ps, boolean paintRec) {
        DoublePoint[] points = getScreenPoints(ps);
        if (points == null)
            return null;

        GeneralPath path = new GeneralPath();

        int cnt = points.length;
        float x, y, lastX, lastY;
        for (int i = 0; i < cnt; i++) {
            x = (float) points[i].getX();
            y = (float) points[i].getY();

            if (i > 0) {
                lastX = (float) points[i - 1].getX();
                lastY = (float) points[i - 1].getY();
                // A point that repeats the previous one exactly adds no segment.
                if (x != lastX || y != lastY)
                    path.lineTo(x,y);
            } else
                path.moveTo(x,y);

            if (paintRec) {
                path.append(new Rectangle2D.Float(x - 3, y - 3, 6, 6), false);
                // Appending the marker square leaves the current point at a corner of the square;
                // moving back to the data point makes the next segment start from the point.
                path.moveTo(x,y);
            }
        }
        return path;
    }

    /*
     * Points of all lines concatenated in order; the result is cached in the
     * superclass until reset() clears it.
     */
    public DoublePoint[] getPoints(){
        // The superclass holds the joined array until reset clears it, and callers receive
        // copyPoints of it.
        if(super.getPoints() != null)
            return super.copyPoints(super.getPoints());

        if(lines == null || lines.size() == 0) {
            return null;
        }

        int cnt = 0;
        DoublePoint[] all = new DoublePoint[cnt];
        for (int i = 0; i < lines.size(); i++) {
            CurveLineModel item = (CurveLineModel) lines.get(i);
            DoublePoint[] temp = item.getPoints();
            cnt += temp.length;
            // The array is regrown for each line and the old contents are copied in front.
            // Example: lines of 3 and 4 points give lengths 3 and then 7.
            temp = new DoublePoint[cnt];
            System.arraycopy(all, 0, temp, 0, all.length);
            System.arraycopy(item.getPoints(), 0, temp, all.length, item.getPoints().length);
            all = temp;
        }
        // super.setPoints is called directly because this class's own setPoints always throws.
        super.setPoints(all);
        return super.copyPoints(super.getPoints());

    }

    protected DoublePoint[] getScreenPoints() {
        return getScreenPoints(getPoints());
    }

    /*
     * Maps data values to screen coordinates relative to the axis origin.
     */
    private DoublePoint[] getScreenPoints(DoublePoint[] raw) {
        if (raw == null)
            return null;
        double origalVX = getOriginValue().getX();
        double origalVY = getOriginValue().getY();
        DoublePoint[] ps = new DoublePoint[raw.length];
        for (int i = 0; i < raw.length; i++) {
            try {
                // x grows to the right from oX and y grows upward from oY. Example: origin value
                // (0,0), scaleX 5 and scaleY 6 map the data point (20,25) to (oX+100, oY-150). A
                // point whose mapping throws is left as null.
                ps[i] = new DoublePoint((raw[i].getX()- origalVX) * getScaleX() + oX, oY - (raw[i].getY() - origalVY) * getScaleY());
            } catch (Exception e) {
            }
        }
        return ps;
    }

    /**
     * Points cannot be edited one by one, and the chart cannot be moved, so these edit requests
     * are refused.
     */
    public boolean refreshPoint(int indx, DoublePoint newPoint) {
        return false;
    }

    public boolean contains(Point p) {
        // Any point inside the whole range rectangle counts as a hit on the chart.
        Rectangle range = getRange();
        return range.contains(p);
    }

    public Cursor getMovingCursor() {
        return Cursor.getDefaultCursor();
    }

    public boolean translate(double offsetX, double offsetY) {
        return false;
    }

    /*
     * Pixels per data unit on the x axis, computed lazily.
     */
    private double getScaleX() {
        if (scaleX <= 0) {
            double[][] minMax = getMinMax();
            // The data span per tick interval is computed first. With equal minimum and maximum
            // the scale falls back to 1; otherwise it becomes pixels per gap divided by units per
            // gap.
            scaleX = (minMax[0][1] - minMax[0][0]) / getGapXCnt();
            if (scaleX == 0)
                scaleX = 1;
            else
                scaleX = getXGap() / scaleX;
        }
        return scaleX;
    }

    /*
     * Pixels per data unit on the y axis, computed lazily.
     */
    private double getScaleY() {
        if (scaleY <= 0){
            double[][] minMax = getMinMax();
            // Example: a height of 390 with gapYCnt 10 gives a 30-pixel gap; a y span of 0 to 50
            // gives 5 units per gap, so scaleY is 6.
            scaleY = (minMax[1][1] - minMax[1][0]) / getGapYCnt();
            if (scaleY == 0)
                scaleY = 1;
            else
                scaleY = getYGap() / scaleY;
        }
        return scaleY;
    }

    public void setGapXCnt(int newGapXCnt) {
        // Counts below 1 are ignored. The cached scales are cleared only when the count actually
        // changes.
        if(newGapXCnt < 1)
            return;
        int old = this.gapXCnt;
        this.gapXCnt = newGapXCnt;
        if(old == gapXCnt)
            return;
        reset();
    }

    public int getGapXCnt() {
        return this.gapXCnt;
    }

    public void setGapYCnt(int newGapYCnt) {
        if(newGapYCnt < 1)
            return;
        int old = this.gapYCnt;
        this.gapYCnt = newGapYCnt;
        if(old == gapYCnt)
            return;
        reset();
    }

    public int getGapYCnt() {
        return this.gapYCnt;
    }

    private DoublePoint getOrigin() {
        if(origin == null)
            origin = new DoublePoint(getXGap(), getYGap() * 2.0D);
        return origin;
    }

    private double getXGap() {
        return getRange().getWidth() / (getGapXCnt() + 2.0D);
    }

    private double getYGap() {
        return getRange().getHeight() / (getGapYCnt() + 3.0D);
    }

    private DoublePoint getOriginValue() {
        if(originValue == null){
            double[][] minMax = getMinMax();
            // Using the minimum values puts the lowest data value of each axis at the crossing.
            originValue = new DoublePoint(minMax[0][0], minMax[1][0]);
        }
        return originValue;
    }

    public void setAxisXText(String newAxisXText) {
        this.axisXText = newAxisXText;
    }

    public String getAxisXText() { return this.axisXText; }

    public void setAxisYText(String newAxisYText) {
        this.axisYText = newAxisYText;
    }

    public String getAxisYText() { return this.axisYText; }

    public synchronized void addLine(DoublePoint[] points, Color c, String name) {
        // Null or empty arrays are ignored. The array is stored as given, not copied, and every
        // cache is cleared so the chart is rebuilt from the new data.
        if(points == null || points.length == 0)
            return;
        if(this.lines == null)
            this.lines = new ArrayList(3);
        this.lines.add(new CurveLineModel(points, c, name));
        this.reset();
    }

    public synchronized void removeAllLines() {
        // The selection is cleared even when there are no lines.
        super.setSelectedPoint(-1);

        if (this.lines == null) {
            return;
        }

        this.reset();

        this.lines.clear();
    }

    public synchronized void removeLine(int indx) {
        if (lines != null) {
            if (indx >= 0 && indx < lines.size()) {
                lines.remove(indx);
                this.reset();
            }
        }
        // selectedLine comes from the last paint, so this clears the selection when the removed
        // index held the selected point.
        if(this.selectedLine == indx)
            super.setSelectedPoint(-1);
    }

    public synchronized void removeLine(String lineName) {
        if (lines == null)
            return;
        for (int i = 0; i < this.lines.size(); i++) {
            CurveLineModel oneLine = (CurveLineModel) this.lines.get(i);
            // A null name matches only lines without a name. Every matching line is removed, and i
            // is stepped back because each removal shifts later lines down by one.
            if(oneLine.getName() == null){
                if(lineName == null){
                    removeLine(i);
                    i--;
                }
            } else if (oneLine.getName().equals(lineName)) {
                removeLine(i);
                i--;
            }
        }
    }

    /*
     * Returns {{minX, maxX}, {minY, maxY}} over all points.
     */
    private double[][] getMinMax() {
        if(this.minMax != null)
            return this.minMax;
        DoublePoint[] ps = getPoints();

        if (ps == null || ps.length == 0) {
            // With no points, each axis range spans from Double.MIN_VALUE to Double.MAX_VALUE.
            this.minMax = new double[][] { { Double.MIN_VALUE, Double.MAX_VALUE },
                      { Double.MIN_VALUE, Double.MAX_VALUE } };
            return this.minMax;
        }

        double[][] minMax = { { Double.MAX_VALUE, Double.NEGATIVE_INFINITY },
                  { Double.MAX_VALUE, Double.NEGATIVE_INFINITY } };

        for (int i = 0; i < ps.length; i++) {
            minMax[0][0] = Math.min(ps[i].getX(), minMax[0][0]);
            minMax[0][1] = Math.max(ps[i].getX(), minMax[0][1]);
            minMax[1][0] = Math.min(ps[i].getY(), minMax[1][0]);
            minMax[1][1] = Math.max(ps[i].getY(), minMax[1][1]);
        }
        return minMax;
    }

    public void setPoints(DoublePoint[] newPoints) {
        throw new UnsupportedOperationException("Please use the method addLine(DoublePoint[])");
    }

    public void setRange(java.awt.Rectangle newRange) {
        // A copy of the old range is taken before the superclass stores the new one, so the two
        // can be compared. The caches are reset only when the range differs.
        Rectangle old = (Rectangle) getRange().clone();
        super.setRange(newRange);
        if(old != null && old.equals(newRange))
            return;
        this.reset();
    }

    /*
     * Drops all cached scaling data and the cached point list.
     */
    private void reset(){
        this.scaleX = 0;
        this.scaleY = 0;
        this.origin = null;
        this.originValue = null;
        this.minMax = null;
        // super.setPoints(null) drops the cached joined array, so the next getPoints rebuilds it
        // from lines.
        super.setPoints(null);
    }

    /**
     * One curve: its points, colour and legend name. As an inner class it reads the outer shape
     * colour for its default colour, but the constructor always replaces that default with the
     * colour passed in, even when that colour is null.
     */
    class CurveLineModel implements Serializable {
        Color         lineColor = BreakLineMaker.this.getShapeColor();
        DoublePoint[] points    = null;
        String        name;

        CurveLineModel(DoublePoint[] ps, Color c, String n) {
            setColor(c);
            setName(n);
            points = ps;
        }

        void setPoints(DoublePoint[] newPoints) {
            // Rejects a null or empty array and any null element, reporting the index of the first
            // null element found.
            if (newPoints == null || newPoints.length == 0)
                throw new IllegalArgumentException("newPoints is null or newPoints.lengh==0");
            for (int i = 0; i < newPoints.length; i++) {
                if (newPoints[i] == null)
                    throw new IllegalArgumentException("newPoints[" + i + "] is null");
            }
            points = newPoints;
        }

        DoublePoint[] getPoints() {
            return points;
        }

        Color getColor() {
            return lineColor;
        }

        void setColor(Color c) {
            lineColor = c;
        }

        String getName() {
            return name;
        }

        void setName(String n) {
            this.name = n;
        }

        public String toString() {
            // Lists the name followed by every point as "[x,y]".
            String str = "the line " + getName() + "'points is ";
            if (this.points == null) str += "null";
            for (int i = 0; i < points.length; i++) {
                str += "[" + points[i].getX() + "," + points[i].getY() + "]";
            }
            return str;
        }
    }

}
