/*
 * A Swing component that keeps an ordered list of ShapeMaker objects, paints each visible one over
 * its own background and sends mouse and keyboard input to at most one selected maker at a time. A
 * mouse press picks the innermost shape under the pointer and its control point, and stores the
 * shape's list index in currentShape. Later drags either move the whole shape or move its selected
 * control point, and clicks or Enter are forwarded as click or doubleClick. Tab cycles the
 * selection, and a right-button release opens the maker's context menu, placed so that it stays on
 * screen. The removal methods shift or reset currentShape so that it keeps pointing at the same
 * maker.
 */
package com.solrinix.graphics.line;

import com.solrinix.graphics.DoublePoint;
import com.solrinix.graphics.ShapeMaker;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputListener;

/**
 * Classe pane affichant des lignes. Travaille avec des {@link ShapeMaker} qui
 * donnent la forme des lignes. Un pane peut supporter un certain nombre de tels
 * objets.
 **/
public class ShapePane extends JComponent implements MouseInputListener
{
	/**
	 * List order is paint order, so later makers are drawn over earlier ones.
	 */
	private final ArrayList<ShapeMaker> shapeMakers = new ArrayList<ShapeMaker>();
	/**
	 * Index into shapeMakers of the selected maker, or -1 when nothing is selected.
	 */
	private transient int currentShape = -1;
	/**
	 * Pointer position at the press or at the last accepted translate step. It is null after a
	 * release, which makes mouseDragged ignore further drags.
	 */
	private transient Point last = null;
	/**
	 * Records whether this pane is registered as its own motion listener, so repeated calls never
	 * add it twice.
	 */
	private boolean mouseMotionEnabled;
	
	public ShapePane()
	{
		// Enables key events so processKeyEvent receives them even though no KeyListener is
		// registered.
		this.enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		// Tab and Shift+Tab reach processKeyEvent, which cycles the shapes, instead of moving focus.
		setFocusTraversalKeysEnabled(false);
		setBackground(Color.black);
		// This foreground becomes the colour of any maker that has none of its own.
		setForeground(Color.yellow);
		this.addMouseListener(this);
		setMouseMotionEnabled(true);
		
		// The ToolTipManager instance is shared, so these delays (shown after 100 ms, hidden after
		// 3000 ms) apply to every component in the application.
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		ttm.registerComponent(this);
		ttm.setDismissDelay(3000);
		ttm.setInitialDelay(100);
	}
	
	public void setMouseMotionEnabled(boolean yes)
	{
		if (mouseMotionEnabled == yes) return;
		mouseMotionEnabled = yes;
		if (yes)	addMouseMotionListener(this);
		else	removeMouseMotionListener(this);
	}
	
	public boolean isMouseMotionEnabled()
	{ 	return mouseMotionEnabled; }

	@Override
	protected void processKeyEvent(KeyEvent e)
	{
		// Enter acts on the selected maker at the top-left corner of its range: with no modifier
		// it clicks, with Alt alone it double-clicks, and other modifiers do nothing. Enter is not
		// consumed.
		if (currentShape != -1 && e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_PRESSED)
		{
			ShapeMaker sm = shapeMakers.get(currentShape);
			if (e.getModifiers() == 0)
				sm.click(sm.getRange().getLocation());
			else if (e.getModifiers() == InputEvent.ALT_MASK)
				sm.doubleClick(sm.getRange().getLocation());
		}
		else if (e.getID() == KeyEvent.KEY_PRESSED && ! e.isAltDown() && e.getKeyCode() == KeyEvent.VK_TAB)
		{
			// Ctrl+Tab is the way to leave the pane, because plain Tab is captured here.
			if (e.isControlDown())	transferFocus();
			else if (getShapeMakerCnt() > 0)
			{
				// With no selection (-1), Tab selects index 0 and Shift+Tab selects the last
				// index. For example, with 3 makers, Tab from index 2 wraps to 0 and Shift+Tab
				// from index 0 wraps to 2.
				int newShape = currentShape;
				if (e.isShiftDown())
					newShape = newShape > 0 ? newShape - 1 : getShapeMakerCnt() - 1;
				else
					newShape = newShape < getShapeMakerCnt() - 1 ? newShape + 1 : 0;
				// A control point of -1 selects the shape as a whole.
				setSelectedShape(newShape, -1);
			}
			// Tab is consumed even when there are no makers, so it never reaches focus handling.
			e.consume();
		}
		if (! e.isConsumed()) super.processKeyEvent(e);
	}

	@Override
	public boolean isFocusTraversable()
	{ 	return isEnabled(); }
	
	/**
	 * Ajoute le shapeMaker au pane.
	 **/
	synchronized public void addShapeMaker(ShapeMaker sm)
	{
		// New makers are appended, so existing indexes and currentShape stay valid.
		if (sm == null)
			throw new NullPointerException("sm is null");
		shapeMakers.add(sm);
	}
	
	public ShapeMaker getShapeMaker(int indx)
	{ 	return shapeMakers.get(indx); }
	
	public int getShapeMakerCnt()
	{ 	return shapeMakers.size(); }
	
	synchronized public void removeShapeMaker(ShapeMaker sm)
	{
		// Only the first entry that is equal to sm is removed, and a maker that is not in the list
		// is ignored.
		int index = shapeMakers.indexOf(sm);
		if (index != -1)
			removeShapeMaker(index);
	}

	synchronized public void removeShapeMaker(int indx)
	{
		shapeMakers.remove(indx);
		// Keeps the selection on the same maker. For example, with 3 selected, removing index 1
		// makes it 2, while removing the selected index clears the selection.
		if (indx == currentShape)
			currentShape = -1;
		else if (indx < currentShape)
			--currentShape;
	}
	
	synchronized public void removeAllShapeMakers()
	{
		shapeMakers.clear();
		currentShape = -1;
	}

	@Override
	public void paint(Graphics g)
	{
		// A pane with zero size, or one that is not showing, draws nothing.
		if (getWidth() == 0 || getHeight() == 0 || ! isShowing()) return;
		// Only an opaque pane fills its background. The foreground is then set as the drawing
		// colour before the makers and the border are painted.
		if (isOpaque())
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		g.setColor(getForeground());
		paintComponent(g);
		paintBorder(g);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Rectangle bounds = g.getClipBounds();

		for (ShapeMaker sm: shapeMakers)
		{
			// Makers outside the clip rectangle are skipped, so partial repaints only touch the
			// affected shapes.
			if (! sm.isVisible() || ! sm.intersects(bounds)) continue;

			// Missing colour and owner are filled in on first paint and then stay set on the
			// maker.
			if (sm.getShapeColor() == null)
				sm.setShapeColor(getForeground());
			if (sm.getOwner() == null)
				sm.setOwner(this);

			// Each maker draws on its own copy of the Graphics, so the transforms and hints it
			// sets do not carry over to the next maker.
			sm.paint((Graphics2D) g.create());
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
		// Only left-button clicks act, and only on the shape selected by the preceding press.
		if (currentShape == -1 || ! SwingUtilities.isLeftMouseButton(e)) return;		
		ShapeMaker sm = shapeMakers.get(currentShape);
		// Any click after the first in a sequence, whether double or triple, goes to doubleClick.
		if (e.getClickCount() > 1)
			sm.doubleClick(e.getPoint());
		else
			sm.click(e.getPoint());
	}

	public void mousePressed(MouseEvent e)
	{
		// Taking focus on press lets Tab and Enter apply to the shape that was just picked.
		if (! hasFocus())
			requestFocus();
		if (SwingUtilities.isMiddleMouseButton(e)) return;
		Point p = e.getPoint();
		last = p;
		int currentPoint = -1;
		// This is a local variable. The field changes only through setSelectedShape, and pressing
		// on empty space deselects with -1.
		int currentShape = findMakerAt(p);
		if (currentShape != -1)
			currentPoint = getShapeMaker(currentShape).findControlPointUnder(p);
		setSelectedShape(currentShape, currentPoint);
	}
	
	/**
	 * Find shape under p. Return the (first) shape in its contextual position.
	 * If one shape is contained in another, returns the smaller shape. Return
	 * -1 if no shape at p.
	 **/
	protected int findMakerAt(Point p)
	{
		Rectangle minimumBounds = null;
		int index = -1;
		for (int i = shapeMakers.size() - 1; i >= 0; i--)
		{
			ShapeMaker sm = shapeMakers.get(i);
			if (! sm.isVisible() || ! sm.contains(p)) continue;		
			Rectangle bounds = sm.getRange();
			// A later-found maker replaces the pick only when its range lies inside the current
			// pick's range. Because the scan runs downward, equal ranges resolve to the lowest
			// index, while overlapping ranges that are not nested keep the highest index.
			if (minimumBounds == null || minimumBounds.contains(bounds))
			{
				index = i;
				minimumBounds = bounds;
			}
		}
		return index;
	}	
	
	protected boolean setSelectedShape(int cs, int cp)
	{
		int oldShape = currentShape;
		currentShape = cs;
		ShapeMaker sm = null;

		// The new maker is marked selected before the old one is cleared.
		if (cs != oldShape)
		{
			if (cs != -1)
			{
				sm = getShapeMaker(cs);
				sm.setSelectedPoint(cp);
				sm.setSelected(true);
			}
			if (oldShape != -1)
				getShapeMaker(oldShape).setSelected(false);
		}
		// Returns true when either the shape or its selected control point changed.
		if (cs != -1)
		{
			sm = shapeMakers.get(cs);
			int lastPoint = sm.getSelectedPoint();
			sm.setSelectedPoint(cp);
			if (lastPoint != cp) return true;
		}
		if (cs != oldShape) return true;
		return false;
	}

	public void mouseReleased(MouseEvent e)
	{
		// Clearing last ends any drag.
		last = null;
		// X11 reports the popup trigger on the press only: the right button's release opens the menu too.
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
		{
			// With nothing selected, the press logic runs first to pick the shape under the
			// pointer and take focus.
			if (currentShape == -1)	mousePressed(e);
			if (currentShape == -1) return;
			ShapeMaker sm = getShapeMaker(currentShape);
			Point p = e.getPoint();
			// A menu appears only when the release point lies within the selected shape, and a
			// null menu shows nothing.
			if (sm.contains(p))
			{
				JPopupMenu contextMenu = getContextMenuForShape(sm, p, sm.getContextMenu(p));
				if (contextMenu != null)
				{
					getLocationRelativeTo(contextMenu, this, p);
					contextMenu.show(this, p.x, p.y);
				}
			}
		}
	}
	
	/**
	 * Hook for subclasses to replace or adjust the maker's menu; by default it is returned
	 * unchanged.
	 */
	protected JPopupMenu getContextMenuForShape(@SuppressWarnings("unused") ShapeMaker sm,
																			@SuppressWarnings("unused") Point loc, JPopupMenu popForMaker)
	{ 	return popForMaker; }
	
	/**
	 * Side effect: p is rewritten to the adjusted position relative to invoker, which
	 * mouseReleased then passes to show. Example: screen x 200, p.x 500, width 150, screen
	 * width 800 gives x 701, offset 51, so x becomes 649.
	 */
	public static Point getLocationRelativeTo(Component me, Component invoker, Point p)
	{
		Point loc = invoker.getLocationOnScreen();
		// The +1 opens the menu one pixel right of and below the pointer.
		int x = loc.x + p.x + 1, y = loc.y + p.y + 1;
		Dimension size = me.getPreferredSize();
		/* Check for off right edge and adjust if necessary */
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		int offset = x + size.width - ss.width;
		if (offset > 0)
		{
			x -= offset;	x -= 1;
		}
		/* Check for off bottom edge and adjust if necessary */
		offset = y + size.height - ss.height;
		// If the menu would cross the bottom edge, it opens above the pointer when there is room.
		// Example: screen height 600, y 550 and menu height 100 give offset 50, so y becomes 450
		// and then 449. Otherwise it is only lifted by the overflow.
		if (offset > 0)
		{
			if (y > size.height)	y -= size.height;
			else	y -= offset;
			y -= 1;
		}
		p.setLocation(x - loc.x, y - loc.y);
		// The returned point is in screen coordinates, while p holds coordinates relative to
		// invoker.
		return new Point(x, y);
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		Point p = e.getPoint();
		// Drags are ignored with no selection, after a release, or once the pointer leaves the
		// visible area.
		if (currentShape == -1 || last == null || ! getVisibleRect().contains(p)) return;
		ShapeMaker sm = shapeMakers.get(currentShape);
		Rectangle oldBounds = sm.getRange();
		// A movable shape with no control point selected moves by the pointer's change since last.
		// Otherwise the selected point is moved to the pointer.
		if (sm.isMovable() && sm.getSelectedPoint() < 0)
		{
			boolean b = sm.translate(p.getX() - last.getX(), p.getY()
				- last.getY());
			if (b)
			{
				last = p;
				// Repainting the union of the old and new ranges erases the shape at its old
				// position.
				repaint(oldBounds.union(sm.getRange()));
			}
		}
		else
		{
			boolean b = shapeMakers.get(currentShape).refreshPoint(
				sm.getSelectedPoint(), new DoublePoint(p.getX(), p.getY()));
			if (b)
			{
				setCursor(sm.getCuror(sm.getSelectedPoint()));
				repaint(oldBounds.union(sm.getRange()));
			}
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		Point p = e.getPoint();
		// The cursor is reset on every move and only then overridden.
		setCursor(Cursor.getDefaultCursor());
		int shapeIndx = findMakerAt(p);
		if (shapeIndx != -1)
		{
			ShapeMaker sm = getShapeMaker(shapeIndx);
			// A control point under the pointer takes precedence: it sets the cursor and shows
			// that point's info as the tooltip.
			int indexControlPoint = sm.findControlPointUnder(p);
			if (indexControlPoint != -1)
			{
				setCursor(sm.getCuror(indexControlPoint));
				Object pointInfo = sm.getPointInfo(indexControlPoint);
				setToolTipText(pointInfo == null ? null : pointInfo.toString());
				return;
			}
		}
		// The moving cursor appears only over the shape that is already selected.
		if (shapeIndx == currentShape && shapeIndx != -1)
		{
			ShapeMaker sm = shapeMakers.get(shapeIndx);
			if (sm.isMovable())
				setCursor(sm.getMovingCursor());
		}
		if (shapeIndx != -1)
			setToolTipText(shapeMakers.get(shapeIndx).getToolTipText(p));
		else
			setToolTipText(null);
	}
	
	@Override
	public void setToolTipText(String txt)
	{ 	super.putClientProperty ("ToolTipText", txt != null ? "<html>".concat(txt)
		.concat("</html>") : null); }
	
	/**
	 * Get the current shape maker that was clicked on.
	 **/
	public ShapeMaker getSelectedShape()
	{ 	return currentShape != -1 ? getShapeMaker(currentShape) : null; }
}
