package com.belmebex.util.viewer;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the viewer, and with it a server started from it. The event may be null (window closing).
 */
public class ExitAction implements ActionListener
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(ExitAction.class);

	/**
	 * The private constructor makes this the only instance.
	 */
	public static final ExitAction INSTANCE = new ExitAction();

	private ExitAction()
	{
	}

	public void actionPerformed(ActionEvent aEvent)
	{
		belmebexLogger.info("Viewer is exiting");
		// Exits with status 0 at once. The server is not stopped first and ends with the JVM.
		System.exit(0);
	}
}
