package stub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test help for code that shows a modal dialog and waits for it: acts on the dialog from another thread. */
public final class Dialogs {
	private Dialogs() {
	}

	/** Waits, on a daemon thread, up to 10 s for a showing modal dialog, then runs action on it on the event thread. */
	public static void onDialog(Consumer<JDialog> action) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing()) {
						SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The components of class type under c, depth first. */
	public static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(findAll((Container) k, type));
		}
		return found;
	}

	public static <T> T find(Container c, Class<T> type) {
		return findAll(c, type).get(0);
	}

	/** Waits up to 10 s for the condition, checking every 50 ms. */
	public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		return condition.getAsBoolean();
	}
}
