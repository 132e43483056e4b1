/*
 * Displays one stacker's live state (mode, status, column, layer, fork position and error message)
 * as underlined labels with optional command buttons, and pops up a bit-by-bit signal table on
 * request. The constructor only stores the device, the status-painter map and the signal layout.
 * The action setters and showLabelComponent must be set before endSetting, which builds the
 * layout. Between addNotify and removeNotify the pane listens to every property change of the
 * device, and notifyStackerPropertyChanged routes each change by property name to one label's
 * text, colour or icon.
 */
package com.ralvolor.wcs.client;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.stock.Stacker;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.xml.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class StackerPane extends JComponent {
	private final JLabel lblColumn = new JLabel();
	private final JLabel lblLayer = new JLabel();
	private final JLabel lblMode = new JLabel();
	private final JLabel lblStatus = new JLabel();
	private final JLabel lblErrMsg = new JLabel();
	private final JLabel lblForkPos = new JLabel();
	private static final Border underLineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray);
	private final Stacker device;
	/**
	 * Forwards every device property change to notifyStackerPropertyChanged; the event source is
	 * cast to Stacker.
	 */
	private final PropertyChangeListener lsnrProptertyChange = new java.beans.PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			notifyStackerPropertyChanged((Stacker) e.getSource(), e.getPropertyName(), e.getNewValue());
		}
	};

	/**
	 * Maps a mode, status or fork-position value to the StatusPainter that supplies its text and
	 * colour; keys must equal the values the device reports.
	 */
	private final Map statusPainters;
	private Action actionStop;
	private Action actionReset;
	private Action actionFinished;
	private Action actionClearWarning;
	private final Element signalMap;


	public StackerPane(Stacker d, Map statusPainters,Element signalMap) {
		device = d;
		this.statusPainters = statusPainters;
		this.setOpaque(false);
		this.setBorder(new TitledBorder(String.valueOf(d.getID())));
		// A single left click on the error line asks the server for the full signal word and shows
		// it in a popup.
		lblErrMsg.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
					showSignalMessage(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		this.signalMap = signalMap;
	}

	/**
	 * Subscribing here and unsubscribing in removeNotify ties updates to the time the pane sits in
	 * a displayed hierarchy.
	 */
	public void addNotify() {
		device.addPropertyChangeListener(lsnrProptertyChange);
		super.addNotify();
	}

	public void removeNotify() {
		device.removePropertyChangeListener(lsnrProptertyChange);
		super.removeNotify();
	}

	public void setActionStop(Action a) {
		this.actionStop = a;
	}

	public void setActionReset(Action a) {
		this.actionReset = a;
	}



	public void setActionFinished(Action a) {
		this.actionFinished = a;
	}

	public void setActionClearWarning(Action a) {
		this.actionClearWarning = a;
	}

	/**
	 * Call after the action setters and showLabelComponent are set; values set later do not change
	 * the built layout.
	 */
	public void endSetting() {
		this.jbInit();
	}

	private void jbInit() {
		this.setLayout(new BorderLayout());
		ZCFixPanel cp = new ZCFixPanel();
		cp.setComponentInsets(new Insets(1, 1, 1, 1));
		JButton cmdStop = null;
		// Each button appears only if its action was set; a null action leaves that button out.
		if (this.actionStop != null) {
			cmdStop = new ZCButton(actionStop);
			cmdStop.setFocusPainted(false);
			cmdStop.setBackground(Color.red);
			cmdStop.setDefaultCapable(false);
			cmdStop.setMargin(cp.getComponentInsets());
			cp.addComToModel(cmdStop, 1, 1, 2, 1);
			cp.newLine();
		}
		JLabel lblCaption = new JLabel("工作状态");
		// With showLabelComponent false the caption labels are omitted, but lblCaption is still
		// created because its size is measured below.
		if (showLabelComponent) cp.addComToModel(lblCaption);
		cp.addComToModel(lblMode, true);
		cp.addComToModel(lblStatus, true);
		cp.newLine();

		if (showLabelComponent) cp.addComToModel(new JLabel("当前列层"));
		cp.addComToModel(lblColumn, true);
		cp.addComToModel(lblLayer, true);


		cp.newLine();
		if (showLabelComponent) cp.addComToModel(new JLabel("货叉位置"));
		cp.addComToModel(lblForkPos, 2, true);

		cp.newLine();
		if (showLabelComponent) cp.addComToModel(new JLabel("报警信息"));
		cp.addComToModel(lblErrMsg, 2, true);

		JButton cmdClear = null;
		if (actionClearWarning != null) {
			cmdClear = new ZCButton(actionClearWarning);
			cmdClear.setFocusPainted(false);
			cmdClear.setBackground(Color.yellow);
			cmdClear.setDefaultCapable(false);
			cmdClear.setMargin(cp.getComponentInsets());
			cp.newLine();
			cp.addComToModel(cmdClear, true);
		} else
			cp.newLine(1);

		JButton cmdReset = null;
		if (this.actionReset != null) {
			cmdReset = new ZCButton(actionReset);
			cmdReset.setBackground(Color.green);
			cmdReset.setFocusPainted(false);
			cmdReset.setDefaultCapable(false);
			cmdReset.setMargin(cp.getComponentInsets());
			cp.addComToModel(cmdReset, 2, true);
			cp.newLine();
		}
		JButton cmdFinished = null;
		if (this.actionFinished != null) {
			cmdFinished = new ZCButton(actionFinished);
			cmdFinished.setBackground(Color.yellow);
			cmdFinished.setFocusPainted(false);
			cmdFinished.setDefaultCapable(false);
			cmdFinished.setMargin(cp.getComponentInsets());
			cp.addComToModel(cmdFinished, 3, true);
			cp.newLine();
		}

		// Label widths derive from the caption: a caption 60 pixels wide gives 120-pixel error and
		// fork labels and 60-pixel halves for the paired mode/status and column/layer labels, so
		// two halves match one full-width label.
		Dimension lblPrefSize = lblCaption.getPreferredSize();
		lblPrefSize.width *= 2;
		Dimension halfSize = new Dimension((lblPrefSize.width / 2), lblPrefSize.height);
		lblColumn.setPreferredSize(halfSize);
		lblLayer.setPreferredSize(halfSize);
		lblMode.setPreferredSize(halfSize);
		lblStatus.setPreferredSize(halfSize);
		lblColumn.setMinimumSize(halfSize);
		lblLayer.setMinimumSize(halfSize);
		lblMode.setMinimumSize(halfSize);
		lblStatus.setMinimumSize(halfSize);
		lblErrMsg.setPreferredSize(lblPrefSize);
		lblForkPos.setPreferredSize(lblPrefSize);
		lblErrMsg.setMinimumSize(lblPrefSize);
		lblForkPos.setMinimumSize(lblPrefSize);

		lblErrMsg.setBorder(underLineBorder);
		lblColumn.setBorder(underLineBorder);
		lblLayer.setBorder(underLineBorder);
		lblMode.setBorder(underLineBorder);
		lblStatus.setBorder(underLineBorder);
		lblForkPos.setBorder(underLineBorder);
		lblErrMsg.setForeground(Color.red);

		lblColumn.setHorizontalAlignment(SwingConstants.CENTER);
		lblMode.setHorizontalAlignment(SwingConstants.CENTER);
		lblLayer.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblForkPos.setHorizontalAlignment(SwingConstants.CENTER);

		// The sub-pane is made transparent so the non-opaque pane behind it shows through.
		cp.getSubPane().setOpaque(false);

		this.add(cp.getSubPane());

	};

	/**
	 * Sets opacity on this pane and on its direct JComponent children only; deeper descendants
	 * keep their own setting.
	 */
	public void setOpache(boolean b) {

		super.setOpaque(b);
		Component[] children = this.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JComponent)
				((JComponent) children[i]).setOpaque(b);
		}

	}

	/**
	 * Read only in jbInit, so changing it after endSetting does not alter the layout.
	 */
	boolean showLabelComponent = true;

	private void notifyStackerPropertyChanged(final Stacker device, final String property, final Object newValue) {
		if ("column" == property) {
			// Negative column or layer values are shown as blank text.
			this.lblColumn.setText(((Number) newValue).intValue() < 0 ? "" : newValue.toString());
		} else if ("layer" == property) {
			this.lblLayer.setText(((Number) newValue).intValue() < 0 ? "" : newValue.toString());
		} else if ("mode" == property) {
			// With no painter for the value only the text changes; the foreground keeps the colour
			// of the last matched painter.
			StatusPainter sp = getStatusPainter(newValue);
			if (sp != null) {
				this.lblMode.setForeground(sp.paintColor);
				this.lblMode.setText(sp.text);
			} else {
				this.lblMode.setText(newValue.toString());
			}

		} else if ("status" == property) {
			StatusPainter sp = getStatusPainter(newValue);
			if (sp != null) {
				this.lblStatus.setForeground(sp.paintColor);
				this.lblStatus.setText(sp.text);
			} else {
				this.lblStatus.setText(newValue.toString());
			}
		} else if ("errorMsg" == property) {
			// A null message becomes a single space rather than empty text.
			this.lblErrMsg.setText(newValue == null ? " " : newValue.toString());
		} else if ("forkPos" == property) {
			StatusPainter sp = getStatusPainter(newValue);
			if (sp != null) {
				this.lblForkPos.setForeground(sp.paintColor);
				this.lblForkPos.setText(sp.text);
			} else {
				this.lblForkPos.setText(newValue.toString());
			}
		} else if ("direction" == property) {
			Boolean v = (Boolean) newValue;
			// Null removes the icon; true shows "forward", false "backward". Icons are looked up
			// by UIManager key, so an unregistered key gives no icon.
			this.lblColumn.setIcon(v == null ? null : getIcon(v.booleanValue() ? "forward" : "backward"));

		} else if ("yDirection" == property) {
			// true means up
			Boolean v = (Boolean) newValue;
			this.lblLayer.setIcon(v == null ? null : getIcon(v.booleanValue() ? "up" : "down"));
		} else if ("zDirection" == property) {
			// Only the low four bits select the fork icon. 0 clears it, 1 and 2 place the text
			// before the icon, and 4 and 8 place it after. For example 0x84 has byteValue -124,
			// and -124 & 0x0F = 4, so fork_left2 is shown. Any other value leaves the icon
			// unchanged.
			int v = ((Number) newValue).byteValue() & 0x0F;//如果未与0x0F相与, 返回值可能是负数
			switch (v) {
				case 0:
					this.lblForkPos.setIcon(null);
					break;
				case 1:
				case 2:
					this.lblForkPos.setHorizontalTextPosition(SwingConstants.LEADING);
					this.lblForkPos.setIcon(getIcon(v == 1 ? "fork_right2" : "fork_left2"));
					break;
				case 4:
				case 8:
					this.lblForkPos.setHorizontalTextPosition(SwingConstants.TRAILING);
					this.lblForkPos.setIcon(getIcon(v == 4 ? "fork_left2" : "fork_right2"));
					break;
			}
		}
	}

	/**
	 * Returns null when the value has no entry in the map.
	 */
	private StatusPainter getStatusPainter(Object status) {
		return (StatusPainter) statusPainters.get(status);
	}

	private Icon getIcon(String name) {
		return UIManager.getIcon(name);
	}

	private void showSignalMessage(Component trigger, int x, int y) {
		// Fetches the current signal word for this stacker from the server; if the request fails,
		// no popup appears. The returned value must be a Long.
		ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 31, device.getID());
		if (ofs.isSuccess()){
			long signalValue = ((Long)ofs.getReturnedValue()).longValue();

			Element signalMap = this.signalMap;
			List<Element> bitElements = new ArrayList<Element>();
					signalMap.storeChildren("bit", bitElements);
				int n = bitElements.size();
				// The popup uses a fixed 7 rows: 10 entries give ceil(10/7.0) = 2 columns, so row
				// 0 holds entries 0 and 7 and row 3 holds only entry 3.
				int columnCount = (int) Math.ceil(n / 7.0);

				StringBuffer html = new StringBuffer("<html><table border=0>");
				html.append("<caption style=\"color:blue;text-decoration:underline;\">").append(this.device.getID()).append("上各开关信号");
				for (int row = 0; row < 7; row++) {
					html.append("<tr>");
					for (int c = 0; c < columnCount; c++) {
						html.append("<td>");
						int i = c * 7  + row;
						// Past the last entry, the rest of the row is skipped rather than padded.
						if (i >= n) break;
						Element e = bitElements.get(i);
						String name = e.getAttributeValue("name");
						if (name.length() == 0) {

							html.append("&nbsp;");

						} else {
							int index = Integer.parseInt(e.getAttributeValue("index"));
							long bitOnValue = 1L << index;
							// Same bit test as the signal panes: the second clause handles bit 63,
							// whose mask is negative.
							boolean on = (bitOnValue & signalValue) > 0 || (bitOnValue < 0 && signalValue < 0);
							if (on) {
								// A set bit gets a green filled dot and a clear bit a gray hollow
								// one, placed before the entry name; an empty name leaves a blank
								// cell.
								html.append("<font color=green>").append("●").append("</font>");
							} else {
								html.append("<font color=gray>").append("○").append("</font>");
							}
							html.append(name);
						}
					} // end for for fill a column;
				} // end outter for;

				JPopupMenu msgPop = new JPopupMenu();
				msgPop.add(new JLabel(html.toString()));
				// Shown one pixel below and right of the click point, relative to the clicked
				// label.
				msgPop.show(trigger, x + 1, y + 1);
				return;
		}

	}

}
