package stub;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/** Test help for code that shows modal dialogs and waits for them: answers them from another thread; finds components. */
public final class Dialogs {
	private Dialogs() {
	}

	/**
	 * Runs job on a thread of its own and answers each modal dialog it opens, in turn, with the next
	 * step (on the event thread); returns job's value. Fails when a dialog does not come within 10 s
	 * or the job does not end 10 s after the last step. Each step waits 200 ms after its dialog
	 * shows: a JOptionPane resets its value when it is shown, which would undo an answer given
	 * before that.
	 */
	@SafeVarargs
	public static <T> T call(Callable<T> job, Consumer<JDialog>... steps) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		JDialog last = null;
		try {
			for (Consumer<JDialog> step : steps) {
				JDialog d = null;
				for (int i = 0; i < 200 && d == null; i++) {
					Thread.sleep(50);
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && ((JDialog) w).isModal() && w != last && w.isShowing())
							d = (JDialog) w;
				}
				assertNotNull(d, "no dialog");
				Thread.sleep(200);
				JDialog shown = d;
				SwingUtilities.invokeAndWait(() -> step.accept(shown));
				last = d;
			}
			return task.get(10, TimeUnit.SECONDS);
		} finally {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
		}
	}

	/** As call, for a job without value. */
	@SafeVarargs
	public static void run(Runnable job, Consumer<JDialog>... steps) throws Exception {
		call(() -> {
			job.run();
			return null;
		}, steps);
	}

	/** As run, with job on the event thread. */
	@SafeVarargs
	public static void runOnEdt(Runnable job, Consumer<JDialog>... steps) throws Exception {
		call(() -> {
			SwingUtilities.invokeAndWait(job);
			return null;
		}, steps);
	}

	/** Presses the dialog's button at index (0: OK or Yes). */
	public static Consumer<JDialog> button(int index) {
		return d -> findAll(d, JButton.class).get(index).doClick();
	}

	/** Types text into the dialog's last text field and presses OK. */
	public static Consumer<JDialog> type(String text) {
		return d -> {
			List<JTextField> fields = findAll(d, JTextField.class);
			fields.get(fields.size() - 1).setText(text);
			button(0).accept(d);
		};
	}

	/** Adds the dialog's message (its text pane's text, else its option pane's message) to texts and presses OK. */
	public static Consumer<JDialog> read(List<String> texts) {
		return d -> {
			List<JTextPane> panes = findAll(d, JTextPane.class);
			texts.add(panes.isEmpty() ? String.valueOf(find(d, JOptionPane.class).getMessage()) : panes.get(0).getText());
			button(0).accept(d);
		};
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

	/** The first component of class type under c that match accepts, depth first, or null. */
	public static <T> T find(Container c, Class<T> type, Predicate<? super T> match) {
		for (T t : findAll(c, type))
			if (match.test(t))
				return t;
		return null;
	}

	/** The first button or label of class type under c showing text, or null. */
	public static <T> T find(Container c, Class<T> type, String text) {
		return find(c, type, k -> text.equals(k instanceof AbstractButton ? ((AbstractButton) k).getText()
				: k instanceof JLabel ? ((JLabel) k).getText() : null));
	}

	/** Waits up to 10 s for the condition, checking every 50 ms. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		return condition.getAsBoolean();
	}
}
