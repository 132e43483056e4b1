package resource;

import java.util.ListResourceBundle;

/**
 * Column captions of the table panes (MainPaneRoot.resourceName), keyed by field name. It has no
 * parent, so a field missing here shows its own name.
 */
public class Project extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return content;
	}

	/** A caption ending in 数, 量, 额 and the like makes its column numeric (GenericTableCellRenderer). */
	private final Object[][] content = new Object[][] {
			// ZC_YHXX, ZC_YHZ
			{ "yhm", "用户名" }, { "xm", "姓名" }, { "sfky", "是否可用" }, { "bz", "备注" },
			{ "YHZBM", "用户组编码" }, { "YHZMC", "用户组名称" },
			// ZC_MODULE, ZC_MODULEQX
			{ "mkbm", "模块编码" }, { "sjmkbm", "上级模块编码" }, { "mkmc", "模块名称" }, { "mklx", "模块类型" },
			{ "mkzt", "模块状态" }, { "shunx", "顺序" }, { "blsx1", "保留属性1" }, { "blsx2", "保留属性2" },
			{ "qxid", "权限编号" }, { "qxmc", "权限名称" }
	};
}
