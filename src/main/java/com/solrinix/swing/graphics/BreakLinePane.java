/*
 * Draws several named polylines on a chart through a ShapePane that holds exactly one
 * BreakLineMaker, added in the constructor. Every chart setting and line operation is forwarded to
 * that maker. Adding or removing shape makers throws, so the maker always stays at index 0. Before
 * each paint the maker's drawing area is recomputed from the current pane size minus the margin.
 * The main method builds a three-line sample chart in a frame.
 */
package com.solrinix.swing.graphics;

import com.solrinix.graphics.DoublePoint;
import com.solrinix.graphics.ShapeMaker;
import com.solrinix.graphics.line.BreakLineMaker;
import com.solrinix.graphics.line.ShapePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * 绘制多折线图
 */
@SuppressWarnings("serial")
public final class BreakLinePane extends ShapePane {
    /** 边距 */
    private Insets margin = new Insets(10, 10, 10, 10);

    public BreakLinePane() {
        // Goes through super because this class's addShapeMaker always throws.
        super.addShapeMaker(new BreakLineMaker());
    }

    public void addShapeMaker(ShapeMaker sm) {
        throw new UnsupportedOperationException("Please use the method addLine(DoublePoint[],Color,String)");
    }

    public void removeAllShapeMakers() {
        throw new UnsupportedOperationException("Can't remove default shapeMaker");
    }

    private BreakLineMaker getMaker() {
        // The cast holds because the constructor puts a BreakLineMaker at index 0 and nothing can
        // add or remove makers afterwards.
        return (BreakLineMaker)super.getShapeMaker(0);
    }

    public void addLine(DoublePoint[] points, Color c, String name) {
        // Each line is a point array with a colour and a name; the name is the key used by
        // removeLine(String).
        getMaker().addLine(points, c, name);
    }

    public void removeLine(int indx) {
        getMaker().removeLine(indx);
    }

    public void removeLine(String lineName) {
        getMaker().removeLine(lineName);
    }

    public void removeAllLines() {
        getMaker().removeAllLines();
    }

    public void setAxisXText(String newAxisXText) {
        getMaker().setAxisXText(newAxisXText);
    }

    public String getAxisXText() {
        return getMaker().getAxisXText();
    }

    public void setAxisYText(String newAxisYText) {
        getMaker().setAxisYText(newAxisYText);
    }

    public String getAxisYText() {
        return getMaker().getAxisYText();
    }

    public void setGapXCnt(int newGapXCnt) {
        getMaker().setGapXCnt(newGapXCnt);
    }

    public int getGapXCnt() {
        return getMaker().getGapXCnt();
    }

    public void setGapYCnt(int newGapYCnt) {
        getMaker().setGapYCnt(newGapYCnt);
    }

    public int getGapYCnt() {
        return getMaker().getGapYCnt();
    }

    public void setName(String newName) {
        // Overrides the component's name property and stores the value in the maker instead; the
        // demo uses it as the chart title.
        getMaker().setName(newName);
    }

    public String getName() {
        return getMaker().getName();
    }

    public void setMargin(Insets newMargin) {
        // A null argument is ignored, so paint can always read the margin fields.
        if (newMargin != null) {
            this.margin = newMargin;
        }
    }

    public Insets getMargin() {
        return margin;
    }

    public void paint(Graphics g) {
        BreakLineMaker m = getMaker();
        Insets margin = getMargin();
        // Insets are (top, left, bottom, right), so with margin (10, 50, 10, 10) and size 700 by
        // 500 the range is Rectangle(50, 10, 640, 480).
        m.setRange(new Rectangle(margin.left, margin.top,
                this.getSize().width - margin.left - margin.right,
                this.getSize().height - margin.top - margin.bottom));

        // The range must be set before super.paint so the maker draws with the current size.
        super.paint(g);
    }

    public static void main(String[] args) {
        BreakLinePane sp = new BreakLinePane();
        sp.addLine(new DoublePoint[]{new DoublePoint(1990, 1000),
                new DoublePoint(1990, 300), new DoublePoint(1993, 200),
                new DoublePoint(1994, 400), new DoublePoint(1995, 120),
                new DoublePoint(1996, 620),
                new DoublePoint(1997, 320), new DoublePoint(1998, 620),
                new DoublePoint(1999, 510), new DoublePoint(2001, 600),
                }, Color.cyan, "营业收入");
        sp.addLine(new DoublePoint[]{new DoublePoint(1991, 25),
                new DoublePoint(1992, 200), new DoublePoint(1993, 50),
                new DoublePoint(1994, 400), new DoublePoint(1995, 120),
                new DoublePoint(1996, 150),
                new DoublePoint(1997, 200), new DoublePoint(1998, 200),
                new DoublePoint(2002, 110),
                }, Color.white, "经营成本");
        sp.addLine(new DoublePoint[]{new DoublePoint(1991, 0),
                new DoublePoint(1992, 10), new DoublePoint(1993, 20),
                new DoublePoint(1994, 20), new DoublePoint(1995, 12),
                new DoublePoint(1996, 43.5),
                new DoublePoint(1997, 22), new DoublePoint(1998, 50),
                new DoublePoint(2002, 31),
                }, Color.green, "上缴税额");
        sp.setGapXCnt(12);
        sp.setGapYCnt(15);
        sp.setAxisXText("年度");
        sp.setName("图一 某某房屋中介公司历年收益表");
        sp.setAxisYText("成交额（元）");
        // A left margin of 50 leaves room beside the plot area.
        sp.setMargin(new Insets(10, 50, 10, 10));
        sp.setSize(new Dimension(700, 500));
        // The preferred size is what pack uses below.
        sp.setPreferredSize(sp.getSize());
        sp.setMinimumSize(sp.getSize());

        JFrame f = new JFrame();
        f.setLocation(50, 50);
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(sp, BorderLayout.CENTER);

        // pack replaces this 500 by 500 size with the panel's 700 by 500 preferred size plus the
        // frame decorations.
        f.setSize(500, 500);
        f.pack();
        f.setVisible(true);

    }

}
