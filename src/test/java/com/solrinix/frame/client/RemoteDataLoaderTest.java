/*
 * Fills TEST_WL with 45 rows once, then loads a MainPaneRoot over it in a shown frame and checks
 * paging and query filtering as rows arrive in the background. load holds the event thread until
 * the table has the expected row count, so the first page is in before a test looks for the paging
 * bar. After that, each test waits with await for the background loader to catch up. The
 * rows-per-page setting is set by the paging test and cleared in close, and the frame field is
 * shared between load and close.
 */
package com.solrinix.frame.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static stub.Dialogs.await;
import static stub.Dialogs.find;

import com.solrinix.swing.ComboItem;
import com.solrinix.swing.query.FilterComp;
import com.solrinix.swing.query.QueryItem;
import com.solrinix.swing.query.QueryPane;
import com.zaldeza.frame.client.LocalSetting;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.Db;
import stub.StandIn;

/** Background loading of a table pane from the server stand-in: pages, query filter. */
class RemoteDataLoaderTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("server", null);
	private JFrame frame;

	@BeforeAll
	static void start() throws Exception {
		try (Connection c = Db.connect()) {
			// The rows are 物料1 to 物料45 with sl 1 to 45, and the paging test depends on 45 not
			// being a multiple of 20, so the last page holds 5 rows.
			c.createStatement().execute("CREATE TABLE TEST_WL(mc VARCHAR(20), sl INT)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO TEST_WL VALUES(?, ?)");
			for (int i = 1; i <= 45; i++) {
				ps.setString(1, "物料" + i);
				ps.setInt(2, i);
				ps.executeUpdate();
			}
		}
	}

	@AfterEach
	void close() throws Exception {
		// Clears the per-user page size the paging test sets, so the next test does not inherit
		// it.
		LocalSetting.getInstanceForCurrentSystemAndUser().putValue("options.table.rowsPerPage", null, false);
		SwingUtilities.invokeAndWait(frame::dispose); // with the dialogs it owns
	}

	/**
	 * Shows p in a frame and loads it as the tree would, ordered by 数量. The event thread, as on a
	 * busy screen, goes on only when rows rows are in.
	 */
	private MainPaneRoot load(MainPaneRoot p, int rows) throws Exception {
		// Sorting by the numeric sl keeps the rows in order 1 to 45, which the assertions read by
		// position.
		p.orderFilter = "ORDER BY sl";
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.add(p);
			frame.pack();
			frame.setVisible(true);
			p.loadData("物料");
			try {
				// Waiting inside invokeAndWait blocks the event thread, so the caller cannot go on
				// before the table has rows rows; with rows 0 the wait can end at once, leaving
				// the test to wait for the full load itself.
				await(() -> p.getMainTable().getRowCount() == rows);
			} catch (InterruptedException e) {
			}
		});
		return p;
	}

	/**
	 * Two columns, mc shown as 名称 and sl as 数量, both read from TEST_WL.
	 */
	private static MainPaneRoot pane() {
		return new MainPaneRoot(new Object[] { new ComboItem("mc", "名称"), new ComboItem("sl", "数量") }, "TEST_WL", null);
	}

	private static String column(MainPaneRoot p, int col) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < p.getMainTable().getRowCount(); r++)
			sb.append(r > 0 ? "," : "").append(p.getMainTable().getValueAt(r, col));
		return sb.toString();
	}

	@Test
	void pagesAccumulateWithNextAndLast() throws Exception {
		// With 20 rows per page the 45 rows come as pages of 20, 20 and 5.
		LocalSetting.getInstanceForCurrentSystemAndUser().putValue("options.table.rowsPerPage", 20, false);
		// the first page is in before the bar is built
		MainPaneRoot p = load(pane(), 20);
		await(() -> find(frame.getLayeredPane(), AbstractButton.class, "下一页") != null);
		assertEquals("物料1", p.getMainTable().getValueAt(0, 0));
		AbstractButton next = find(frame.getLayeredPane(), AbstractButton.class, "下一页");
		SwingUtilities.invokeAndWait(next::doClick);
		// Waiting for the button to be enabled again as well as for 40 rows makes sure the second
		// page has fully settled before the bar is read.
		await(() -> p.getMainTable().getRowCount() == 40 && next.isEnabled());
		assertEquals(40, p.getMainTable().getRowCount());
		// the bar counts the rows loaded since the start against the query's row count
		assertEquals("40/45", find(frame.getLayeredPane(), JLabel.class, "40/45").getText());
		// 末页 loads the rest, 40 + 5 = 45 rows, and with nothing left to fetch 下一页 ends up
		// disabled.
		SwingUtilities.invokeAndWait(find(frame.getLayeredPane(), AbstractButton.class, "末页")::doClick);
		await(() -> p.getMainTable().getRowCount() == 45);
		assertEquals(45, p.getMainTable().getRowCount());
		// Row 44 is the last one, and with ORDER BY sl its sl is 45.
		assertEquals("45", String.valueOf(p.getMainTable().getValueAt(44, 1)));
		assertFalse(next.isEnabled());
	}

	@Test
	void queryDialogFilterNarrowsRows() throws Exception {
		FilterComp filter = new FilterComp(FilterComp.TEXT_OPERATIONS);
		MainPaneRoot p = load(new MainPaneRoot(new Object[] { new ComboItem("mc", "名称"), new ComboItem("sl", "数量") }, "TEST_WL", null) {
			protected QueryPane getQueryPane() {
				QueryPane qp = new QueryPane();
				qp.addQueryItem(new QueryItem(createComboItems(new String[] { "mc" }), filter));
				return qp;
			}
		}, 0);
		// Without a page size set, this load brings in all 45 rows.
		await(() -> p.getMainTable().getRowCount() == 45);
		assertEquals(45, p.getMainTable().getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			p.doQuery();
			// 名称 ＝ 物料1' (a quote is doubled in the SQL), then 名称 起始符为 物料4
			filter.getInputComp().setText("物料1'");
			find(SwingUtilities.getWindowAncestor(filter), JCheckBox.class, "名称").setSelected(true);
			find(SwingUtilities.getWindowAncestor(filter), AbstractButton.class, "应用(A)").doClick();
		});
		await(() -> p.getMainTable().getRowCount() == 0);
		// The quote typed in 物料1' is doubled in the SQL, giving mc='物料1'''; no row matches, so the
		// table empties.
		assertEquals("SELECT mc,sl FROM TEST_WL\nWHERE mc='物料1'''\nORDER BY sl", p.pageData.getSqlQuery());
		SwingUtilities.invokeAndWait(() -> {
			filter.getInputComp().setText("物料4");
			filter.setSelectedOpr(FilterComp.RIGHT_LIKE.getId().toString());
			find(SwingUtilities.getWindowAncestor(filter), AbstractButton.class, "确定(S)").doClick();
		});
		await(() -> p.getMainTable().getRowCount() == 7);
		// Only 物料4 and 物料40 to 物料45 start with 物料4, which makes seven rows, listed here by sl.
		assertEquals("4,40,41,42,43,44,45", column(p, 1));
	}
}
