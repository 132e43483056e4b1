package example;

import com.zaldeza.frame.client.LoginAppletRoot;
import com.zaldeza.frame.client.LoginGUIRoot;

/**
 * The framework's example, started as an applet (example.jnlp): the login dialog, then the main
 * window of {@link ExamplePlatform}. Parameters: servletRoot, systemName, helpFileLocation.
 */
public class ExampleApplet extends LoginAppletRoot {
	public ExampleApplet() {
		super(new ExampleLogin());
	}

	public void init() {
		LoginGUIRoot.setUI();
		super.init();
	}
}
