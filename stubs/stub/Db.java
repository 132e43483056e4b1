package stub;

import com.zaldeza.frame.client.XzsrxPane;
import com.zaldeza.security.PwdEncryptor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the server's database: the framework's tables, kept in an in-memory H2 database
 * that lives as long as the stand-in runs. The tables and their first rows are made in create().
 */
public final class Db {
	static final String URL = "jdbc:h2:mem:wcs;DB_CLOSE_DELAY=-1";

	static {
		try {
			create();
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, "sa", "");
	}

	/** Creates every table and its first rows. */
	private static void create() throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			// 用户信息: user name, full name, usable ("1"), remark, encrypted password
			s.execute("CREATE TABLE ZC_YHXX(yhm VARCHAR(30) PRIMARY KEY, xm VARCHAR(50), sfky CHAR(1), bz VARCHAR(200), mm VARCHAR(100))");
			// 用户组: code, name; 用户所属组: user, group
			s.execute("CREATE TABLE ZC_YHZ(YHZBM VARCHAR(10) PRIMARY KEY, YHZMC VARCHAR(40))");
			s.execute("CREATE TABLE ZC_YHYHZXX(YHM VARCHAR(30), YHZBM VARCHAR(10), PRIMARY KEY(YHM, YHZBM))");
			// 模块: code, parent code, name, type, state ("1" 启用), order, two spare attributes, remark
			s.execute("CREATE TABLE ZC_MODULE(mkbm VARCHAR(10) PRIMARY KEY, sjmkbm VARCHAR(10), mkmc VARCHAR(40), mklx VARCHAR(10),"
					+ " mkzt CHAR(1), shunx VARCHAR(10), blsx1 VARCHAR(100), blsx2 VARCHAR(100), bz VARCHAR(200))");
			// 模块权限: module, right bit as decimal text, right name
			s.execute("CREATE TABLE ZC_MODULEQX(mkbm VARCHAR(10), qxid VARCHAR(10), qxmc VARCHAR(40), PRIMARY KEY(mkbm, qxid))");
			// 用户权限, 用户组权限: the mask of right bits held on a module
			s.execute("CREATE TABLE ZC_YHQX(yhm VARCHAR(30), mkbm VARCHAR(10), qx INT, PRIMARY KEY(yhm, mkbm))");
			s.execute("CREATE TABLE ZC_YHZQX(yhzbm VARCHAR(10), mkbm VARCHAR(10), qx INT, PRIMARY KEY(yhzbm, mkbm))");
			// 选择项: option type, option, valid ("1"), order
			s.execute("CREATE TABLE xzsrx(sbm VARCHAR(40), xx VARCHAR(100), sfyx CHAR(1), orderIndex INT, PRIMARY KEY(sbm, xx))");

			insert(c, "ZC_YHXX", "admin", "系统管理员", "1", null,
					new String(PwdEncryptor.encyptBySubClass("admin".toCharArray())));
			insert(c, "ZC_YHZ", "GLY", "系统管理员组");
			insert(c, "ZC_YHYHZXX", "admin", "GLY");
			// One module per pane of the example's tree, under 系统管理; 用户管理 also offers 权限编组.
			// admin and its group hold every right.
			String[][] modules = { { "XT", null, "系统管理" }, { "XT01", "XT", "用户管理" }, { "XT02", "XT", "用户组管理" },
					{ "XT03", "XT", "模块管理" }, { "XT04", "XT", "模块权限" }, { XzsrxPane.MODULE_ID, "XT", "选择项维护" } };
			String[] rights = { "使用", "增加", "修改", "删除", "查询", "打印", "权限编组" };
			for (int i = 0; i < modules.length; i++) {
				int n = i == 0 ? 1 : i == 1 ? 7 : 6;
				insert(c, "ZC_MODULE", modules[i][0], modules[i][1], modules[i][2], "0", "1", String.valueOf(i + 1), null, null, null);
				for (int b = 0; b < n; b++)
					insert(c, "ZC_MODULEQX", modules[i][0], String.valueOf(1 << b), rights[b]);
				insert(c, "ZC_YHQX", "admin", modules[i][0], (1 << n) - 1);
				insert(c, "ZC_YHZQX", "GLY", modules[i][0], (1 << n) - 1);
			}
			String[][] options = { { "计量单位", "件" }, { "计量单位", "箱" }, { "计量单位", "托盘" }, { "仓库类型", "立体库" }, { "仓库类型", "平库" } };
			for (int i = 0; i < options.length; i++)
				insert(c, "xzsrx", options[i][0], options[i][1], "1", i < 3 ? i + 1 : i - 2);
		}
	}

	/** Inserts one row, its values as parameters in column order. */
	static void insert(Connection c, String table, Object... values) throws SQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" VALUES(?");
		for (int i = 1; i < values.length; i++)
			sql.append(",?");
		try (PreparedStatement ps = c.prepareStatement(sql.append(')').toString())) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}
}
