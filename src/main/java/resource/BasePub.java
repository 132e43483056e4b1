package resource;

import java.util.ListResourceBundle;

/**
 * Default bundle of com.solrinix.util.ResourceLoader. It has no parent, so every key that the
 * code asks of ResourceLoader.getString must be present here.
 */
public class BasePub extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return content;
	}

	private final Object[][] content = new Object[][] {
			{ "tip", "提示" },
			{ "ZCFixPanel.sureDialogTitle", "确认" },
			{ "queryDialog.append", "追加到现有数据" }
	};
}
