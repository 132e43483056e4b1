/*
 * Shows the storage cells of a stock in a split pane. The top pane (Store, created by loadData)
 * draws one strip per line, and each strip's layer count comes from the Stock's getPxx text.
 * Selecting a strip fetches that line's cells from the server and puts a FACE_VIEW copy of the
 * Line into the bottom pane (lineRenderer). There the cells are grouped into Column objects and
 * each Cell is drawn with a fill level, a colour and a lock label. Clicking a cell selects it and
 * refreshes it from the server. Double-clicking opens the IUPane editor in a face view, or a
 * CellCompare table in the side view.
 */
package com.ralvolor.wcs.client;

import com.ralvolor.mcs.client.DblClkToEnableLnr;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.graphics.DoublePoint;
import com.solrinix.graphics.ShapeMaker;
import com.solrinix.graphics.line.ShapePane;
import com.solrinix.stock.Stock;
import com.solrinix.stock.StockCell;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.RowIndexTable;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * 仓位状态信息窗
 */
public class CellStatusPane extends JPanel {
    /**
     * Shared by every instance; SIDE_BORDER frames the top Store pane and FACE_BORDER frames the
     * bottom pane.
     */
    static final Border SIDE_BORDER = new TitledBorder("左视图");
    static final Border FACE_BORDER = new TitledBorder("正视图");
    /**
     * Created on the first getCellEditor call, then re-initialised and reused for every edited
     * cell.
     */
    private IUPane iuPane;
    /**
     * Stays null until loadData receives a non-null Stock, so the top half of the split pane is
     * empty until then.
     */
    private Store storeRenderer;
    /**
     * Holds at most one Line, in FACE_VIEW. Line.drawFace reads this pane's size and border
     * directly to lay out its columns.
     */
    private final ShapePane lineRenderer = new ShapePane();
    private static final int MARGIN = 10;
    /**
     * The popup and its label are shared by all lines and both context-menu kinds; each request
     * empties the popup and fills it again.
     */
    private JPopupMenu pop;
    private JLabel lblDetail;
    private final JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * The modal editor dialog, created on the first double-click on a cell and reused afterwards
     * with a fresh content pane.
     */
    private JDialog d;
    /**
     * Read only while painting the face view, so it can be assigned after jbInit has built the
     * components.
     */
    private final boolean revertPaintColumns;
    /**
     * Created on first use by getStockCellInfo to format Date values with the default date-time
     * style.
     */
    private DateFormat dateFormat;

    /**
     * @param revertPaintColumns 是否反序绘制
     */
    public CellStatusPane(boolean revertPaintColumns) {
        // Building the components does not depend on revertPaintColumns, which is only consulted
        // inside drawFace.
        jbInit();
        this.revertPaintColumns = revertPaintColumns;
    }

    private void jbInit() {
        // Only the bottom half is filled here; the top Store pane is added by loadData once data
        // has arrived.
        setLayout(new BorderLayout());
        add(sp);
        sp.setBottomComponent(lineRenderer);
        lineRenderer.setPreferredSize(new Dimension(900, 100));
        sp.setDividerLocation(100);
        sp.setPreferredSize(new Dimension(900, 400));
        lineRenderer.setForeground(Color.white);
        lineRenderer.setBackground(Color.gray.brighter());
        lineRenderer.setBorder(FACE_BORDER);
    }

    /**
     * 整个仓库
     */
    class Store extends ShapePane {
        /**
         * The preferred size is a quarter of the screen in each direction, for example 480x270 on
         * a 1920x1080 screen.
         */
        Store() {
            Dimension ss = getToolkit().getScreenSize();
            setPreferredSize(new Dimension((int) (ss.width * 0.25f),
                    (int) (ss.height * 0.25f)));
        }

        /**
         * The strip ranges depend on this pane's size and border insets. They are recomputed only
         * when lines exist and the bounds actually changed, which avoids work on repeated layout
         * passes.
         */
        public void setBounds(int x, int y, int w, int h) {
            Object old = getBounds();
            super.setBounds(x, y, w, h);
            if (getShapeMakerCnt() > 0 && !old.equals(getBounds())) {
                resetShapeBounds();
            }
        }

        /**
         * 由原始输入数据加载分排信息
         */
        public void loadLines(Stock s) {
            // Lines from the previous stock are dropped first so that shape indexes match the new
            // parse order. Joining is decided after all lines are added because it depends on the
            // total count.
            removeAllShapeMakers();
            int lineCnt = loadLinesImpl(s);
            // The first line is never joined, and lines at index end or beyond are not joined
            // either. With 5 lines, end = 5-1-1 = 3, so only indexes 1 and 2 join. With 4 lines,
            // end = 3 as well, so again only indexes 1 and 2 join.
            int end = lineCnt - 1 - (lineCnt % 2);
            for (int i = 0; i < lineCnt; i++) {
                Line l = (Line) getShapeMaker(i);
                l.setJoin((i > 0) && (i < end));
            }
            repaint();
        }

        /**
         * Returns the number of lines added, or 0 when the stock or its getPxx text is null.
         */
        protected int loadLinesImpl(Stock s) {
            if (s == null || s.getPxx() == null) {
                return 0;
            }
            // Tokens are split on ';' or space, and each has the form "lineNo=columns*layers". For
            // "01=12*5;02=12*6" this builds line "01" with layerCnt 5 (left side, first token) and
            // line "02" with 6 (not left side). The part before '*' is not used. A token without
            // '=' makes substring throw, and a non-numeric layer part makes parseInt throw.
            StringTokenizer linesString = new StringTokenizer(s.getPxx(), "; ");
            int countLines = 0;
            while (linesString.hasMoreTokens()) {
                countLines++;
                String lineInfo = linesString.nextToken();
                int indexDelimeter = lineInfo.indexOf('=');
                String lineNo = lineInfo.substring(0, indexDelimeter);
                Line L = createLine(lineNo);
                String columnsMultiplyLayers = lineInfo
                        .substring(indexDelimeter + 1);
                L.layerCnt = Integer.parseInt(columnsMultiplyLayers.substring(1
                        + columnsMultiplyLayers.indexOf('*')));
                // Odd-numbered tokens (first, third, ...) are left-side lines; isLeftSide later
                // decides which edge of the strip gets the thick bar.
                L.setLeftSide((countLines % 2) == 1);
                addShapeMaker(L);
            }
            if (countLines > 0) {
                resetShapeBounds();
            }
            return countLines;
        }

        /**
         * Overridable factory so that loadLinesImpl can produce Line subclasses.
         */
        protected Line createLine(String lineNo) {
            return new Line(lineNo);
        }

        /**
         * Places each strip inside the area left after the border insets. The height is the full
         * inner height, and every strip is TIMES*gap wide.
         */
        protected void resetShapeBounds() {
            Border border = getBorder();
            int x = 0, y = 0, w = getWidth(), h = getHeight();
            if (border != null) {
                Insets borderInsets = border.getBorderInsets(this);
                x += borderInsets.left;
                y += borderInsets.top;
                w -= borderInsets.left + borderInsets.right;
                h -= borderInsets.top + borderInsets.bottom;
            }
            int cnt = getShapeMakerCnt();
            if (h < 0 || cnt <= 0) {
                return;
            }
            // Each strip takes TIMES units and each pair adds one extra unit. With an inner width
            // of 600 and 4 lines, gap = 600/(2+4) = 100. The strips then sit at x 0, 200, 300 and
            // 500, so a gap of 100 comes before every odd index. Because gap is never below MIN,
            // many lines can run past the right edge.
            int gap = w / ((cnt >> 1) + Line.TIMES * cnt);

            if (gap < Line.MIN) {
                gap = Line.MIN;
            }
            w = gap * Line.TIMES;

            for (int i = 0; i < cnt; i++) {
                if (i % 2 != 0) {
                    x += gap;
                }
                getShapeMaker(i).setRange(new Rectangle(x, y, w, h));
                x += w;
            }
        }

        /**
         * 选中分排变化时，重新加载该分排的库位并显示其正视图
         *
         * @return true表示当前选中分排有变化
         */
        protected boolean setSelectedShape(int indexShape, int point) {
            // Every change of selection fetches the line's cells again. Because setCells clears
            // the cached face, getFace builds a fresh face copy. Deselecting (index -1) empties
            // the bottom pane.
            boolean changed = super.setSelectedShape(indexShape, point);
            if (changed) {
                boolean b = indexShape != -1;
                Line l = b ? (Line) getShapeMaker(indexShape) : null;
                if (l != null) {
                    l.setCells(getLineCells("", l.serialNo));
                }
                setLineMaker(lineRenderer, b ? l.getFace() : null);
            }
            return changed;
        }

        /**
         * The owner is set before the line is added so that the line and its cells repaint against
         * the bottom pane.
         */
        private void setLineMaker(ShapePane sp, Line l) {
            sp.removeAllShapeMakers();
            if (l != null) {
                l.setOwner(sp);
                sp.addShapeMaker(l);
            }
            sp.repaint();
        }
    }

    /*
     * 一条分排
     */
    class Line extends ShapeMaker {
        /**
         * PLAT_VIEW marks the strips drawn in the Store pane; FACE_VIEW marks the copies made by
         * getFace for the bottom pane.
         */
        public static final byte PLAT_VIEW = 0;
        public static final byte FACE_VIEW = 1;
        /**
         * MIN is the smallest strip gap and TIMES the strip width in gap units, both used by
         * resetShapeBounds.
         */
        public static final int MIN = 2;
        public static final int TIMES = 1;
        private byte direction = PLAT_VIEW;
        private final String serialNo; // 该分排的编号
        /**
         * Holds Cell objects from getLineCells, or null until the line is selected. getCellsInfo
         * also accepts raw StockCell entries.
         */
        protected List cells; // 本分排的库位集合(库位按列序存放)
        /**
         * Built lazily by getCellsByColumn and reset by setCells; getCell reads it directly.
         */
        protected List<Column> columns;
        private boolean leftSide; // 是否左视分排
        private boolean join = false; // 此条分排是否完整
        private transient Cell selectedCell; // 当前焦点库位
        /**
         * Cached by getFace and cleared by setCells, so a face always reflects the most recently
         * loaded cells.
         */
        transient Line facialLine; // 本左视分排对应的正视分排
        /**
         * Parsed from the part after '*' in getPxx and copied to the face and to each Column
         * before painting.
         */
        int layerCnt = 1;
        private final Rectangle facialMakerBounds = new Rectangle(MARGIN,
                MARGIN, 0, 0);

        Line(String serialNo) {
            this.serialNo = serialNo;
            setMovable(false);
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setDirection(byte dir) {
            direction = dir;
        }

        public byte getDirection() {
            return direction;
        }

        public JPopupMenu getContextMenu(Point p) {
            // With no point there is no menu. The face view shows the clicked cell's detail; the
            // side view shows counts for the whole line.
            return (p == null) ? null : (direction == FACE_VIEW) ? getContextMenuOnCell(p) : getContextMenuOnLine(p);
        }

        private JPopupMenu getContextMenuOnCell(Point p) {
            Cell cr = getCell(p);
            if (cr == null) {
                return null;
            }
            // getDetail returns null for a cell that is not selected, so a right-click first
            // selects the cell. That selection also refreshes the cell from the server.
            if (!cr.isSelected()) {
                click(p);
            }

            if (cr.getDetail() == null) {
                return null;
            }
            if (pop == null) {
                pop = new JPopupMenu();
                lblDetail = new JLabel();
                lblDetail.setBackground(SystemColor.info);
            }
            pop.removeAll();
            lblDetail.setText(cr.getDetail());
            Dimension ps = lblDetail.getPreferredSize();
            Dimension nw = ps.getSize();
            // The label is capped at 700x400, and only a capped label is wrapped in a scroll pane.
            // A 900x300 label becomes a 700x300 viewport, while a 300x200 label is added directly.
            nw.setSize(Math.min(700, ps.width), Math.min(400, ps.height));
            if (!ps.equals(nw)) {
                JScrollPane c = new JScrollPane(lblDetail);
                pop.add(c);
                c.getViewport().setPreferredSize(nw);
            } else {
                pop.add(lblDetail);
            }
            pop.pack();
            return pop;
        }

        /**
         * Reuses the shared popup. If it was first created by getContextMenuOnCell, the label
         * keeps the info background colour set there.
         */
        private JPopupMenu getContextMenuOnLine(Point p) {
            if (pop == null) {
                pop = new JPopupMenu();
                lblDetail = new JLabel();
            } else {
                pop.removeAll();
            }
            lblDetail.setText(getCellsInfo());
            pop.add(lblDetail);
            pop.pack();
            return pop;
        }

        /**
         * Builds an HTML table with four rows: total cells, cells whose getZyl() is 0, cells whose
         * getSbh() equals StockCell.MANDATORY, and cells with any other non-null getSbh() except
         * StockCell.UNLOCKED. Returns null while no cells are loaded.
         */
        private String getCellsInfo() {
            List cells = this.cells;
            if (cells == null) {
                return null;
            }
            int cntCells = cells.size();
            int cntEmptyCells = 0;
            int cntMandatoryLockedCells = 0;// 人工锁定数
            int cntAutoLockedCells = 0;// 自动锁定数
            for (int i = 0; i < cntCells; i++) {
                Object one = cells.get(i);
                StockCell a = one instanceof Cell ? ((Cell) one).getStockCell() : (StockCell) one;
                if (a.getZyl() == 0) {
                    cntEmptyCells++;
                }
                if (a.getSbh() != null) {
                    if (StockCell.MANDATORY.equals(a.getSbh())) {
                        cntMandatoryLockedCells++; // 人工锁定
                    } else if (!StockCell.UNLOCKED.equals(a.getSbh())) {
                        cntAutoLockedCells++; // 自动锁定
                    }
                }
            }

            StringBuffer ret = new StringBuffer("<HTML>");
            ret.append("<TABLE border=1>");
            final String SPACE = "</TD><TD>";
            final String START = "<TR><TD>";
            final String END = "</TD></TR>";
            ret.append(START).append("总库位数").append(SPACE).append(cntCells).append(END);
            ret.append(START).append("空库位数").append(SPACE).append(cntEmptyCells).append(END);
            ret.append(START).append("人工锁定数").append(SPACE).append(cntMandatoryLockedCells).append(END);
            ret.append(START).append("自动锁定数").append(SPACE).append(cntAutoLockedCells).append(END);
            return ret.toString();
        }

        /**
         * No outline shape is produced; all drawing is done in paint.
         */
        public Shape makeShape(DoublePoint[] dp) {
            return null;
        }

        public void paint(Graphics2D g2) {
            switch (direction) {
                case PLAT_VIEW:
                    drawSide(g2);
                    break;
                case FACE_VIEW:
                    drawFace(g2);
                    break;
                default:
                    break;
            }
        }

        /**
         * 左视图
         */
        protected void drawSide(Graphics2D g2) {
            // One text line is kept free at the bottom for the line label, and the remaining
            // height is split evenly among the layers, with each layer at least 2 px tall. With a
            // range 215 px high, a 15 px font and 10 layers, avHeight = 200 and layerH = 20.
            Rectangle r = getRange();
            int layerCnt = this.layerCnt;
            int avHeight = r.height - g2.getFontMetrics().getHeight();
            if (layerCnt == 0 || avHeight <= 0) {
                return;
            }
            float layerH = (float) avHeight / layerCnt;
            if (layerH < 2) {
                layerH = 2f;
            }
            int x1 = r.x, x2 = x1 + r.width;
            float y1 = r.y + avHeight;
            float offset = 0f;
            String str;
            FontMetrics fm;
            Font old;
            // A selected strip is filled yellow behind its layer lines, not including the label
            // area.
            if (isSelected()) {
                Color c = g2.getColor();
                g2.setColor(Color.yellow);
                g2.fillRect(r.x, r.y, r.width + 1, avHeight + 1);
                g2.setColor(c);
            }

            str = toString();
            fm = g2.getFontMetrics();
            g2.drawString(str, (x1 + x2 - fm.stringWidth(str)) >> 1, y1
                    + fm.getAscent());
            old = g2.getFont();
            fm = null;
            // Layer numbers are drawn only when a layer is at least 16 px tall, in a font half the
            // layer height. With layerH 20 the font size is 10, and offset centres the text
            // vertically within the layer.
            if (layerH >= 16) {
                g2.setFont(old.deriveFont(layerH / 2f));
                fm = g2.getFontMetrics();
                offset = (layerH + fm.getAscent() - fm.getDescent()) / 2f;
            }
            for (int c = 1; c <= layerCnt; c++) {
                g2.drawLine(x1, (int) y1, x2, (int) y1);
                y1 -= layerH;
                // Only even layers are numbered. The number is drawn after y1 has moved up, so it
                // sits inside the layer just drawn.
                if (fm != null && (c & 1) == 0) {
                    str = String.valueOf(c);
                    g2.drawString(str, (x1 + x2 - fm.stringWidth(str)) >> 1,
                            y1 + offset);
                }
            }

            g2.setFont(old);
            // A 2 px bar runs down the left edge of a left-side line and down the right edge
            // otherwise.
            g2.fillRect(isLeftSide() ? x1 : x2 - 1, r.y, 2, avHeight + 5);
            g2.drawLine(x1, (int) y1, x2, (int) y1);
        }

        /**
         * 正视图
         */
        protected void drawFace(Graphics2D g2) {
            // Lays out the columns across the whole inner area of the bottom pane rather than a
            // range set by the pane. The range is overwritten here, and hit-testing later uses the
            // column ranges set during this paint.
            final int columnCnt = getColumnCount();
            if (columnCnt <= 0) {
                return;
            }
            int x = 0, y = 0, w = lineRenderer.getWidth(), h = lineRenderer
                    .getHeight();
            Border border = lineRenderer.getBorder();
            if (border != null) {
                Insets borderInsets = border.getBorderInsets(lineRenderer);
                x += borderInsets.left;
                y += borderInsets.top;
                w -= borderInsets.left + borderInsets.right;
                h -= borderInsets.top + borderInsets.bottom;
            }
            Rectangle r = range = new Rectangle(x, y, w, h);
            facialMakerBounds.setSize(w, h);
            // Leftover pixels go one each to the first columns painted. A width of 1003 with 10
            // columns gives colW 100 and remainder 3, so the first three painted columns are 101
            // px wide.
            int colW = r.width / columnCnt;
            if (colW < 2) {
                return;
            }
            int remainder = r.width % columnCnt;
            // Each column's range is taller than the inner area by one font height; Column.paint
            // subtracts its label height and ascent from it.
            Rectangle bounds = new Rectangle(r.x, r.y, 0, r.height
                    + g2.getFontMetrics().getHeight());
            Rectangle clip = g2.getClipBounds();

            // In reverse order the last column is painted at the left, so the extra remainder
            // pixels also go to the highest-index columns.
            if (revertPaintColumns) {
                // 反序绘制
                for (int i = columnCnt - 1; i >= 0; i--) {
                    w = colW;
                    if (remainder > 0) {
                        remainder--;
                        w++;
                    }
                    bounds.width = w;
                    Column col = getColumn(i);
                    // Columns outside the clip are skipped, and their ranges keep the values from
                    // an earlier paint.
                    if (clip.intersects(bounds)) {
                        col.layerCnt = this.layerCnt;
                        col.setRange(bounds);
                        col.setOwner(getOwner());
                        col.paint(g2);
                    }
                    bounds.x += w;
                }
            } else {
                for (int i = 0; i < columnCnt; i++) {
                    w = colW;
                    if (remainder > 0) {
                        remainder--;
                        w++;
                    }
                    bounds.width = w;
                    Column col = getColumn(i);
                    if (clip.intersects(bounds)) {
                        col.layerCnt = this.layerCnt;
                        col.setRange(bounds);
                        col.setOwner(getOwner());
                        col.paint(g2);
                    }
                    bounds.x += w;
                }
            }
        }

        /**
         * Clearing both caches forces getFace and getCellsByColumn to rebuild from the new list.
         */
        protected void setCells(List cells) {
            this.cells = cells;
            facialLine = null;
            columns = null;
        }

        /**
         * In the face view, a double-click on a cell selects it and opens the shared modal editor
         * dialog near the click. The cell is repainted after the dialog closes. In the side view,
         * the line's comparison data is requested and shown in a modal CellCompare dialog.
         */
        public void doubleClick(Point p) {
            super.doubleClick(p);
            StockCell target = null;
            Cell c = null;
            Component ce = null;
            if (direction == FACE_VIEW) {
                c = getCell(p);
                if (c != null) {
                    if (!c.isSelected()) {
                        click(p);
                    }

                    target = c.getStockCell();
                    if ((ce = getCellEditor(null, target)) != null) {
                        if (d == null) {
                            d = ZCFixPanel.createDialog(getOwner(), "库位状态信息", true);
                        }
                        d.setContentPane((JPanel) ce);
                        d.pack();
                        d.setLocation(ShapePane.getLocationRelativeTo(d,
                                getOwner(), p));
                        d.setVisible(true);

                        if (c != null) {
                            c.repaint(0);
                        } else if (target.getSbh() != null) {
                            // discard all existing info and reload a full one
                            setCells(getLineCells(null, serialNo));
                            lineRenderer.removeAllShapeMakers();
                            lineRenderer.addShapeMaker(getFace());
                            lineRenderer.repaint();
                        }
                    }
                    return;
                }
                return;
            }

            String lineNo = serialNo;
            // The returned value must be a Vector; CellCompare uses it directly as the table's row
            // data.
            ObjectFromServlet ofs = SecureAccesser
                    .commitRequest(99, 46, lineNo);
            if (!SecureAccesser.isSuccess(ofs, getOwner())) {
                return;
            }
            ZCFixPanel.showWithDialog(getOwner(), "库位状态比对", true, new CellCompare(
                    lineNo, (Vector) ofs.getReturnedValue()));
        }

        /**
         * In the side view, or when no cells are loaded, the whole line is marked selected.
         * Otherwise the previous cell is deselected and the cell under the point is selected.
         * Clicking between cells leaves no cell selected.
         */
        public synchronized void click(Point p) {
            if (cells == null || direction == PLAT_VIEW) {
                setSelected(true);
                return;
            }
            Cell old = selectedCell;
            Cell sc = getCell(p);

            if (sc != old) {
                if (old != null) {
                    old.setSelected(false);
                }
                if (sc != null) {
                    sc.setSelected(true);
                }
            }
            selectedCell = sc;
        }

        public void setJoin(boolean b) {
            join = b;
        }

        public boolean isJoin() {
            return join;
        }

        public void setLeftSide(boolean left) {
            leftSide = left;
        }

        public boolean isLeftSide() {
            return leftSide;
        }

        /**
         * The face shares the same cells list and, if already built, the same columns list. A face
         * is built only once per setCells call.
         */
        protected Line getFace() {
            Line l = facialLine;
            if (l == null) {
                l = new Line(serialNo);
                l.setCells(cells);
                l.columns = columns;
                l.direction = FACE_VIEW;
                l.setLeftSide(isLeftSide());
                l.setJoin(isJoin());
                l.layerCnt = layerCnt;
                facialLine = l;
            }
            return l;
        }

        public final int getColumnCount() {
            return getCellsByColumn().size();
        }

        public Column getColumn(int index) {
            return (Column) getCellsByColumn().get(index);
        }

        /**
         * Groups consecutive cells with the same column number into Column objects backed by
         * subList views of cells. The column values "01","01","02" give column "01" for indexes 0
         * to 1 and column "02" for index 2. This grouping relies on cells being ordered by column;
         * the same column number appearing apart yields two Column objects.
         */
        private List getCellsByColumn() {
            List<Column> columns = this.columns;
            if (columns != null) {
                return columns;
            }
            this.columns = columns = new ArrayList<Column>();
            int start, size = (cells == null) ? 0 : cells.size();
            if (size == 0) {
                return columns;
            }
            String lastColumnNo = null;
            for (int i = start = 0; i < size; i++) {
                String columnNo = ((Cell) cells.get(i)).getStockCell()
                        .getColumn();
                if (!columnNo.equals(lastColumnNo)) {
                    if (i > 0) {
                        columns.add(new Column(lastColumnNo, cells.subList(
                                start, i)));
                        start = i;
                    }
                    lastColumnNo = columnNo;
                }
            }
            if (lastColumnNo != null) {
                columns.add(new Column(lastColumnNo, cells.subList(start, size)));
            }
            return columns;
        }

        /**
         * Reads the columns field as it stands, so it expects getCellsByColumn to have run
         * already, which drawFace does through getColumnCount. Each hit test uses the bounds set
         * by the last paint.
         */
        protected Cell getCell(Point p) {
            List columns = this.columns;
            for (int i = 0; i < columns.size(); i++) {
                Column aColumn = (Column) columns.get(i);
                if (aColumn.contains(p)) {
                    return aColumn.getCellOn(p);
                }
            }
            return null;
        }

        /**
         * Only the face view has tooltips, and each shows the getKwbh() value of the cell under
         * the point.
         */
        public String getToolTipText(Point p) {
            switch (direction) {
                case FACE_VIEW:
                    Cell cr = getCell(p);
                    return (cr != null) ? cr.getStockCell().getKwbh() : null;
                default: // plat view
                    break;
            }
            return null;
        }

        /**
         * Used as the label drawn under each side strip.
         */
        public String toString() {
            return serialNo.concat("排");
        }
    }

    /**
     * 一列
     */
    class Column extends ShapeMaker {
        /**
         * layerCnt is copied from the owning Line in drawFace just before each paint.
         */
        private final String serialNo; // 该列的编号
        private List cells; // 本列的库位集合(库位按层次序存放)
        protected int layerCnt = 1;

        Column(String serialNo) {
            this(serialNo, null);
        }

        Column(String serialNo, List cells) {
            this.serialNo = serialNo;
            setCells(cells);
        }

        List getCells() {
            return cells;
        }

        int getLayerCnt() {
            return layerCnt;
        }

        /**
         * Linear scan; uses each cell's bounds from the last Column.paint.
         */
        Cell getCellOn(Point p) {
            int n = cells.size();
            for (int i = 0; i < n; i++) {
                Cell cr = (Cell) cells.get(i);
                if (cr.contains(p)) {
                    return cr;
                }
            }
            return null;
        }

        void setCells(List cells) {
            this.cells = cells;
        }

        public Shape makeShape(DoublePoint[] dp) {
            return null;
        }

        /**
         * The column label goes at the bottom of the range. When the label is wider than the
         * column, it is rotated 90 degrees and its width is used as the vertical space to reserve.
         */
        public void paint(Graphics2D g2) {
            Rectangle r = range;
            float x = r.x, y = r.y;
            float w = r.width, height = r.height;
            FontMetrics fm = g2.getFontMetrics();
            int columnNoStringHeight = fm.getHeight();
            String str = toString();
            int columnNoStringWidth = fm.stringWidth(str);
            AffineTransform old = g2.getTransform();
            if (columnNoStringWidth > (w - fm.getLeading())) {
                int temp = columnNoStringHeight;
                columnNoStringHeight = columnNoStringWidth;
                columnNoStringWidth = temp;
                height -= columnNoStringHeight;
                g2.translate(x + (w - columnNoStringWidth), y + height
                        - fm.getDescent() - fm.getLeading());
                g2.rotate(java.lang.Math.toRadians(90), columnNoStringHeight / 2,
                        0);
            } else {
                height -= columnNoStringHeight;
                g2.translate(x + (w - columnNoStringWidth) / 2f, y + height);
            }
            g2.setColor(Color.black);
            g2.drawString(str, 0, 0);
            g2.setTransform(old);
            // The label's ascent is also removed, so the outline and cells end above the label.
            height -= fm.getAscent();

            // After the outline is drawn, x and y move one pixel inward, and the width and height
            // shrink by 3 for the cell area.
            g2.draw(new Rectangle2D.Float(x++, y++, w - 1, height - 2));
            int n = cells.size();
            w -= 3;
            height -= 3;
            // Cells are placed by their parsed getLayer() value rather than their list order, and
            // layer 1 sits in the bottom slot. With a cell-area height of 100 and 5 layers,
            // cellHeight is 20 and layer 1 starts at y0-20. A non-numeric layer makes parseInt
            // throw.
            float cellHeight = height / layerCnt, y0 = y + height;
            Cell c;
            Rectangle clip = g2.getClipBounds();
            for (int L = 0; L < n; L++) {
                c = (Cell) cells.get(L);
                y = y0
                        - Integer.parseInt(c.getStockCell().getLayer())
                        * cellHeight;
                // Bounds and owner are updated only for cells that meet the clip.
                if (clip.intersects(x, y, w, cellHeight)) {
                    c.setBounds(x, y, w, cellHeight);
                    c.setOwner(getOwner());
                    c.paint(g2);
                }
            }
        }

        public String toString() {
            return serialNo;
        }
    }

    /**
     * 一个具体库位
     */
    class Cell {
        private final StockCell stockCell; // 对应的库位记录
        private final Rectangle bounds = new Rectangle(0, 0, 0, 0);
        private boolean selected;
        private transient Object info;
        private transient JComponent owner;
        static final String LOCKED_STRING = "锁定";

        Cell(StockCell cell) {
            stockCell = cell;
        }

        /**
         * The dirty area is widened by 1 px on each side so that the border stroke is redrawn too.
         */
        public void repaint(long tm) {
            if (owner != null) {
                owner.repaint(tm, bounds.x - 1, bounds.y - 1, bounds.width + 2,
                        bounds.height + 2);
            }
        }

        /**
         * 绘制库位，下方填充部分表示占用比例
         */
        public void paint(Graphics2D g2) {
            // Draws the border, fills from the bottom in proportion to getZyl(), overlays a grid
            // when the cell is selected, and adds a lock label for locked cells. The original
            // colour is restored at the end.
            Color oldColor = g2.getColor();
            int x = bounds.x;
            int y = bounds.y;
            int w = bounds.width;
            int h = bounds.height;

            g2.setColor(getBorderColor(stockCell.getKwlx()));
            for (int i = 0; i < 1; i++) {
                g2.drawRect(x + i, y + i, w - (i << 1), h - (i << 1));
            }

            // With a cell 44 px high, the fill area is 40 px. A getZyl() of 0.5 fills the lower 20
            // px starting at y+3+20.
            float proportion = stockCell.getZyl();
            if (proportion > 0) {
                g2.setColor(getFillColor(stockCell.getZlzt()));
                int x0 = x + 2, y0 = y + 3, width = w - 3, height = h - 4;
                g2.fillRect(x0, (int) (y0 + height * (1f - proportion)),
                        width, (int) (height * proportion));
            }
            Color currentColor = g2.getColor();
            if (isSelected()) {
                // The selection grid uses 8 px spacing and is drawn in yellow, or in white when
                // the current colour is already yellow.
                g2.setColor(Color.yellow == g2.getColor() ? Color.white
                        : Color.yellow);
                int gap = 8, y2 = y + h - 2;
                for (int x0 = x + 1; x0 < x + w; x0 += gap) {
                    g2.drawLine(x0, y + 1, x0, y2);
                }

                int x2 = x + w - 2;
                for (int y0 = y + 1; y0 < y + h; y0 += gap) {
                    g2.drawLine(x + 1, y0, x2, y0);
                }
            }
            // Any non-null getSbh() other than StockCell.UNLOCKED gets the lock text. It is drawn
            // in the inverse of the current colour, in a font sized to the smaller of 2/5 of the
            // width and 3/5 of the height, and centred in the cell.
            if ((stockCell.getSbh() != null)// 文字的加入
                    && !StockCell.UNLOCKED.equals(stockCell.getSbh())) {
                g2.setColor(new Color(255 - currentColor.getRed(), 255
                        - currentColor.getGreen(), 255 - currentColor.getBlue()));
                Font old = g2.getFont();
                g2.setFont(old.deriveFont(Math.min(w * 2f / 5, h * 3f / 5)));
                FontMetrics fm = g2.getFontMetrics();
                g2.drawString(LOCKED_STRING, x
                                + (((w - fm.stringWidth(LOCKED_STRING)) >> 1)), y
                                + (((h + fm.getAscent() - fm.getDescent()) >> 1))
                );
                g2.setFont(old);
            }

            g2.setColor(oldColor);
        }

        boolean contains(Point p) {
            return bounds.contains(p);
        }

        void setBounds(double x, double y, double w, double h) {
            bounds.setFrame(x, y, w, h);
        }

        public void setOwner(JComponent newOwner) {
            owner = newOwner;
        }

        /**
         * Returns null for a cell that is not selected. Otherwise it uses info when that is set,
         * or the HTML built by getStockCellInfo.
         */
        synchronized String getDetail() {
            return isSelected() ? ((info != null) ? info.toString() : getStockCellInfo(stockCell)) : null;
        }

        public StockCell getStockCell() {
            return stockCell;
        }

        public String toString() {
            return stockCell.getKwbh();
        }

        /**
         * Does nothing when the state does not change. Selecting a cell sends a server request
         * through updateCell that refreshes its StockCell in place.
         */
        synchronized void setSelected(boolean b) {
            if (selected == b) {
                return;
            }

            selected = b;
            repaint(0);
            if (!b) {
                return;
            }
            updateCell("", stockCell);
        }

        boolean isSelected() {
            return selected;
        }
    }

    /**
     * Shows the wait cursor only on the split pane and restores the panel's cursor afterwards. On
     * a failed request the panes are left unchanged; on success the bottom pane is cleared before
     * the lines are reloaded.
     */
    public void loadData(Object param) {
        Cursor old = getCursor();
        sp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Stock s = getStockCells("");
        if (s != null) {
            if (storeRenderer == null) {
                storeRenderer = new Store();
                storeRenderer.setBorder(SIDE_BORDER);
                storeRenderer.setBackground(Color.gray.brighter());
                storeRenderer.setForeground(Color.darkGray);
                sp.setTopComponent(storeRenderer);
            }
            lineRenderer.removeAllShapeMakers();
            lineRenderer.repaint();
            storeRenderer.loadLines(s);
        }

        sp.setCursor(old);
    }

    /**
     * Returns null when SecureAccesser.isSuccess rejects the response.
     */
    public Stock getStockCells(Object stockID) {
        ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 23, stockID);
        if (SecureAccesser.isSuccess(ofs, this)) {
            return (Stock) ofs.getReturnedValue();
        }
        return null;
    }

    /**
     * Wraps each returned StockCell in a Cell in the order the server sends them. getCellsByColumn
     * depends on that order. Returns null on failure, which a Line treats as having no cells.
     */
    public List getLineCells(Object stockID, String lineNo) {
        ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 24, lineNo);
        if (SecureAccesser.isSuccess(ofs, this)) {
            StockCell[] stockCells = (StockCell[]) ofs.getReturnedValue();
            List<Object> result = new ArrayList<Object>(stockCells.length);
            for (int i = 0; i < stockCells.length; i++) {
                result.add(new Cell(stockCells[i]));
            }
            return result;
        }
        return null;
    }

    /**
     * The single shared IUPane is re-initialised for each cell. Its save button follows
     * InstViewer.authorizedToCtrl at the time of the call.
     */
    public EditPaneRoot getCellEditor(Object stockID, StockCell cell) {
        if (iuPane == null) {
            iuPane = new IUPane();
        }
        iuPane.init(stockID, cell);
        iuPane.setSaveEnabled(InstViewer.authorizedToCtrl);
        return iuPane;
    }

    /**
     * Copies seven fields from the server's reply into the given StockCell in place, so every Cell
     * wrapping it shows the new values on its next paint. On failure the cell stays unchanged. The
     * return value is always null.
     */
    public String updateCell(Object stockID, StockCell cell) {
        ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 25, cell);
        if (SecureAccesser.isSuccess(ofs, this)) {
            StockCell nw = (StockCell) ofs.getReturnedValue();
            cell.setWzlb(nw.getWzlb());
            cell.setZyl(nw.getZyl());
            cell.setTpbh(nw.getTpbh());
            cell.setZlzt(nw.getZlzt());
            cell.setKwlx(nw.getKwlx());
            cell.setSbh(nw.getSbh());
            cell.setKcxx(nw.getKcxx());
        }
        return null;
    }

    /**
     * Builds a four-column HTML table from the getKcxx() rows, and returns null when no entry is a
     * List. With no getKcxx() data, it returns getTpbh() for cells whose getZyl() is above 0, and
     * null otherwise.
     */
    private String getStockCellInfo(StockCell sc) {
        List kcxx = sc.getKcxx();
        if (kcxx != null && !kcxx.isEmpty()) {
            StringBuffer kcxxStr = new StringBuffer("<HTML>");
            int j; // 循环计数器

            kcxxStr.append("<TABLE border=1>");
            kcxxStr.append("<TR>");
            String fields[] = {"存货描述", "数量", "入库时间", "托盘号"};
            for (j = 0; j < fields.length; j++) {
                kcxxStr.append("<TD>").append(fields[j]).append("</TD>");
            }
            kcxxStr.append("</TR>");

            boolean hasDetail = false;

            // Only List entries produce rows. Cells past the end of a short row are left out, and
            // null or empty values show as &nbsp;.
            for (int i = 0; i < kcxx.size(); i++) {
                if (!(kcxx.get(i) instanceof List)) {
                    continue;
                }

                List row = (List) kcxx.get(i);
                kcxxStr.append("<TR>"); // 一个内部表格的row begin
                for (j = 0; j < fields.length && j < row.size(); j++) {
                    Object fieldValue = j < row.size() ? row.get(j) : "&nbsp;";
                    if (fieldValue == null || "".equals(fieldValue)) {
                        fieldValue = "&nbsp;";
                    } else if (fieldValue instanceof Date) {
                        if (dateFormat == null) {
                            dateFormat = DateFormat.getDateTimeInstance();
                        }
                        fieldValue = dateFormat.format((Date) fieldValue);
                    }
                    kcxxStr.append("<TD>").append(fieldValue).append("</TD>");
                }

                kcxxStr.append("</TR>"); // 一个内部表格的row end
                hasDetail = true;
            }

            return hasDetail ? kcxxStr.toString() : null;
        } else {
            return sc.getZyl() > 0 ? sc.getTpbh() : null;
        }
    }

    /**
     * Maps "0" to red, "1" to blue and "2" to dark green; null and any other value give black.
     */
    Color getFillColor(Object zlzt) {
        if (zlzt == null) {
            return Color.black;
        } else if ("0".equals(zlzt)) {
            return Color.red;
        } else if ("1".equals(zlzt)) {
            return Color.blue;
        } else if ("2".equals(zlzt)) {
            return Color.green.darker();
        } else {
            return Color.black;
        }
    }

    /**
     * Uses the same mapping as the fill colour; Cell.paint passes getKwlx() here.
     */
    Color getBorderColor(Object zlzt) {
        return getFillColor(zlzt);
    }

    /**
     * Editor for one cell's empty flag; the shared instance is shown in the dialog created by
     * Line.doubleClick.
     */
    class IUPane extends EditPaneRoot {
        private final JLabel txtCellNo = new JLabel();
        private final JCheckBox chkSameLayer = new JCheckBox("同排同层全部库位?");
        private final JCheckBox chkSameColumn = new JCheckBox("同排同列全部库位?");
        private final JCheckBox chkEmpty = new JCheckBox("空货位");

        public void init(Object stockId, StockCell sc) {
            super.init(sc);
            txtCellNo.setText(sc.getKwbh());
            // The checkbox starts ticked when the cell's getZyl() is 0.
            chkEmpty.setSelected(sc.getZyl() == 0);
        }

        void setSaveEnabled(boolean yes) {
            cmdSave.setEnabled(yes);
        }

        public JPanel jbInit(AbstractButton cmdSave) {
            ZCFixPanel zp = new ZCFixPanel();
            zp.addComToModel(new JLabel("目标库位："));
            zp.addComToModel(txtCellNo);
            // The same-layer and same-column boxes appear only when the system property
            // wmcs.debugMode is "true". They start disabled and get the shared
            // DblClkToEnableLnr.single listener. Without that property they stay unticked, so save
            // sends false for both.
            if ("true".equals(System.getProperty("wmcs.debugMode"))) {
                zp.addComToModel(chkSameLayer);
                chkSameLayer.addMouseListener(DblClkToEnableLnr.single);
                chkSameLayer.setEnabled(false);
                zp.addComToModel(chkSameColumn);
                chkSameColumn.addMouseListener(DblClkToEnableLnr.single);
                chkSameColumn.setEnabled(false);
            }
            zp.newLine();
            zp.addComToModel(chkEmpty);
            return zp.getSubPane();
        }

        /**
         * The request carries only the cell number and a getZyl() of 0 or 1, taken from the
         * checkbox.
         */
        protected Object getNewData() {
            StockCell old = (StockCell) param;
            StockCell sc = new StockCell(old.getKwbh());
            sc.setZyl(chkEmpty.isSelected() ? 0 : 1);
            return sc;
        }

        /**
         * Each bulk option needs a confirmation, and declining aborts without a request. The
         * payload is the new cell followed by the two flags. On success the edited cell is
         * refreshed from the server. After a bulk change the whole line is reloaded and the bottom
         * pane gets a fresh face.
         */
        public boolean save(AbstractButton cmdSave) {
            boolean sameLayer = false;
            boolean sameColumn = false;
            sameLayer = chkSameLayer.isSelected();
            sameColumn = chkSameColumn.isSelected();

            if (sameLayer
                    && !ZCFixPanel.isSure(this, "是否确定要设定同层上所有库位的状态信息为同一值？")) {
                return false;
            }

            if (sameColumn
                    && !ZCFixPanel.isSure(this, "是否确定要设定同列上所有库位的状态信息为同一值？")) {
                return false;
            }

            StockCell old = (StockCell) param;
            StockCell nw = (StockCell) getNewData();
            ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 26,
                    new Object[]{nw, new Boolean(sameLayer),
                            new Boolean(sameColumn)});

            if (SecureAccesser.isSuccess(ofs, this)) {
                old.setZyl(nw.getZyl());
                updateCell("", old);
                ShapePane sp = lineRenderer;
                if (sameLayer || sameColumn) {
                    // Index 0 is the face Line shown in the bottom pane. setCells clears its
                    // cached face, so getFace builds a new one from the reloaded cells.
                    Line l = (Line) sp.getShapeMaker(0);
                    l.setCells(getLineCells("", l.serialNo));
                    l.setOwner(sp);
                    sp.removeAllShapeMakers();
                    sp.addShapeMaker(l.getFace());
                }

                sp.repaint();
            }
            return ofs.isSuccess();
        }
    }

    class CellCompare extends JPanel implements ActionListener {
        /**
         * Rows come from the server's comparison Vector in the order: cell number, tray number,
         * management record, monitoring flag.
         */
        RWTableModel tm = new RWTableModel(new String[]{"库位号", "托盘号",
                "管理记录", "监控标记"}, 0);
        JButton 更新监控库位记录表 = null;
        final String lineNo;

        CellCompare(String lineNo, Vector 结果) {
            super(new BorderLayout());
            tm.setDataVector(结果);
            RowIndexTable table = new RowIndexTable(tm);
            table.setVisibleRowCount(28);
            TableCellRenderer rdr = new ZCRenderer("有货", "无货");
            // Columns 2 and 3 are drawn with ZCRenderer using the two labels given; column 0 is
            // coloured by DiffRenderer.
            table.getColumnModel().getColumn(2).setCellRenderer(rdr);
            table.getColumnModel().getColumn(3).setCellRenderer(rdr);
            table.getColumnModel().getColumn(0).setCellRenderer(
                    new DiffRenderer());

            add(new JScrollPane(table));
            // The update button exists only when InstViewer.authorizedToCtrl is true at
            // construction.
            if (InstViewer.authorizedToCtrl) {
                更新监控库位记录表 = new JButton("以管理系统记录为准更新");
                更新监控库位记录表.addActionListener(this);
                add(ZCFixPanel.getButtonPane(
                        new Component[]{更新监控库位记录表}), BorderLayout.SOUTH);
            }
            this.lineNo = lineNo;
        }

        /**
         * Sends the line number and the table's current rows. On success the line selected in the
         * Store pane is reloaded and shown again as a face, and the enclosing dialog is closed.
         * This assumes the selected strip is still the compared line.
         */
        public void actionPerformed(ActionEvent e) {
            ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 47,
                    new Object[]{lineNo, tm.getDataVector()});
            if (SecureAccesser.isSuccess(ofs, this)) {
                Line l = (Line) storeRenderer.getSelectedShape();
                if (l != null) {
                    l.setCells(getLineCells("", l.serialNo));
                    l.getFace().setOwner(lineRenderer);
                    lineRenderer.removeAllShapeMakers();
                    lineRenderer.addShapeMaker(l.getFace());
                    lineRenderer.repaint();
                }
                SwingUtilities.getWindowAncestor(this).dispose();
            }
        }

        /**
         * Installed only on column 0, so it compares columns 2 and 3 of the same row and paints
         * the cell red when they differ, white otherwise.
         */
        class DiffRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value, boolean isSelected, boolean hasFocus, int row,
                                                           int column) {
                Component c = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                TableModel tm = table.getModel();
                if (!tm.getValueAt(row, column + 2).equals(
                        tm.getValueAt(row, column + 3))) {
                    c.setBackground(Color.red);
                } else {
                    c.setBackground(Color.white);
                }
                return c;
            }
        }
    }
}
