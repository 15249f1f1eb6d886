package cydeLio.view;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Writes the plug-in's messages to an Eclipse console of its own, which the user sees in the
 * Console view. The console is created and registered on first use.
 */
public class OutputHandler {

	private static final String CONSOLE_NAME = "Code Difference";

	private static OutputHandler instance;

	private MessageConsoleStream stream;

	private OutputHandler() {
		MessageConsole console = new MessageConsole(CONSOLE_NAME, null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		this.stream = console.newMessageStream();
	}

	public static synchronized OutputHandler getInstance() {
		if (instance == null) {
			instance = new OutputHandler();
		}
		return instance;
	}

	public void println(String message) {
		this.stream.println(message);
	}
}
