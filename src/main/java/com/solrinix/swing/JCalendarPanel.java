package com.solrinix.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Date picker that ZCDateTextField opens on a double-click, in a popup below the field. Clicking a
 * day writes the date, formatted with the field's pattern, back into the field; the time of day
 * comes from the field's date, or from now when the field is empty.
 */
public class JCalendarPanel extends JPanel implements ActionListener, ChangeListener {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final ZCDateTextField field;
	private final String pattern;
	private final Calendar cal = Calendar.getInstance();
	private final JSpinner spYear;
	private final JSpinner spMonth;
	private final JButton[] days = new JButton[42];
	private final JPopupMenu popup = new JPopupMenu();

	private JCalendarPanel(ZCDateTextField field, String pattern, Date date) {
		super(new BorderLayout());
		this.field = field;
		this.pattern = pattern;
		if (date != null)
			cal.setTime(date);
		JPanel north = new JPanel();
		spYear = new JSpinner(new SpinnerNumberModel(cal.get(Calendar.YEAR), 1, 9999, 1));
		spYear.setEditor(new JSpinner.NumberEditor(spYear, "0"));
		spMonth = new JSpinner(new SpinnerNumberModel(cal.get(Calendar.MONTH) + 1, 1, 12, 1));
		north.add(spYear);
		north.add(new JLabel("年"));
		north.add(spMonth);
		north.add(new JLabel("月"));
		add(north, BorderLayout.NORTH);
		JPanel grid = new JPanel(new GridLayout(7, 7));
		for (int i = 0; i < WEEK.length; i++)
			grid.add(new JLabel(WEEK[i], JLabel.CENTER));
		for (int i = 0; i < days.length; i++) {
			grid.add(days[i] = new JButton());
			days[i].setMargin(new Insets(1, 1, 1, 1));
			days[i].addActionListener(this);
		}
		add(grid, BorderLayout.CENTER);
		spYear.addChangeListener(this);
		spMonth.addChangeListener(this);
		popup.add(this);
		refresh();
	}

	public static JCalendarPanel getNewInstance(ZCDateTextField field, String pattern, Date date) {
		return new JCalendarPanel(field, pattern, date);
	}

	public void showCalendar() {
		popup.show(field, 0, field.getHeight());
	}

	/** Lays the month's days out under the week days, Sunday first; the chosen day is red. */
	private void refresh() {
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.DATE, 1);
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int max = c.getActualMaximum(Calendar.DATE);
		for (int i = 0; i < days.length; i++) {
			int d = i - first + 1;
			days[i].setText(d >= 1 && d <= max ? String.valueOf(d) : "");
			days[i].setEnabled(d >= 1 && d <= max);
			days[i].setForeground(d == cal.get(Calendar.DATE) ? Color.red : Color.black);
		}
	}

	/** Year or month changed: the day is kept, cut to the new month's length (31 March to 30 April). */
	public void stateChanged(ChangeEvent e) {
		int day = cal.get(Calendar.DATE);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.YEAR, ((Number) spYear.getValue()).intValue());
		cal.set(Calendar.MONTH, ((Number) spMonth.getValue()).intValue() - 1);
		cal.set(Calendar.DATE, Math.min(day, cal.getActualMaximum(Calendar.DATE)));
		refresh();
	}

	/** A day was clicked. */
	public void actionPerformed(ActionEvent e) {
		cal.set(Calendar.DATE, Integer.parseInt(((JButton) e.getSource()).getText()));
		popup.setVisible(false);
		field.setTextStringValue(new SimpleDateFormat(pattern).format(cal.getTime()));
		field.requestFocus();
	}
}
