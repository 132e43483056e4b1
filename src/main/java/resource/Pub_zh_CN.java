/*
 * Chinese resource table, loaded by ResourceLoader when the default Locale's string form is zh_CN.
 */
package resource;

import java.util.ListResourceBundle;

public class Pub_zh_CN extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return content;
	}

	/**
	 * This table needs every key present in Pub, since a key missing here makes the ResourceBundle
	 * lookup throw MissingResourceException instead of falling back to Pub. The three-element
	 * array for fontStyles keeps the same length and order as in Pub.
	 */
	private final Object[][] content = new Object[][] {
			{ "defaultFont", "宋体" }, { "defaultFontName", "宋体" },
			{ "defaultPageNoFormat", "第 &c 页 共 &t 页" },
			{ "cmdSureText", "确定" }, { "cmdCancelText", "取消" },
			{ "cmdCloseText", "关闭(C)" }, { "cmdPrintText", "打印(P)" },
			{ "cmdPageSetupText", "页面设置(L)" }, { "open", "打开" },
			{ "save", "保存" }, { "saveAs", "另存" }, { "delete", "删除" },
			{ "tip", "提示" }, { "objectName", "对象名称" },
			{ "objectLocation", "对象位置" }, { "objectLayout", "对象放置方式" },
			{ "property", "属性" },
			{ "fontStyles", new String[] { "平滑", "黑体", "斜体" } },
			{ "fontName", "字体名称" }, { "fontSize", "字体大小" },
			{ "fontStyle", "字体样式" }, { "scale", "缩放比例" },
			{ "scaleToolTip", "范围：10% — 500%" }, { "pixel", "像素" },
			{ "mm", "毫米" }, { "in", "英寸" },

			{ "gridString", "网格信息  单位：{0} 横向间隔：{1} 纵向间隔：{2}" },
			{ "coordinateX", "X坐标" }, { "coordinateY", "Y坐标" },
			{ "objectWidth", "对象宽度" }, { "objectHeight", "对象高度" }

	};
}
