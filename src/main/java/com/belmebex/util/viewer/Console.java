package com.belmebex.util.viewer;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The Console tab: every received log event as one text line, in arrival order, the way the server
 * would print it. Nothing is added while the event model is paused.
 */
public class Console extends JPanel
{
	private final MyTableModel model;
	private final JTextArea text;
	private final PatternLayout layout = new PatternLayout("%d{HH:mm:ss} %-5p [%t] %c{1} - %m%n");

	public Console(MyTableModel model)
	{
		super(new BorderLayout());
		this.model = model;
		text = new JTextArea();
		text.setEditable(false);
		final JScrollPane scroll = new JScrollPane(text);
		scroll.setBorder(BorderFactory.createTitledBorder("Console: "));
		add(scroll, BorderLayout.CENTER);
	}

	public void append(LoggingEvent event)
	{
		// Events that arrive while paused are dropped, not held back, so they never appear here
		// after Resume.
		if (model.isPaused())
			return;
		// The line is formatted on the receiving thread, and only the text area change is handed
		// to the Swing event thread.
		final StringBuffer line = new StringBuffer(layout.format(event));
		final String[] trace = event.getThrowableStrRep();
		if (trace != null)
		{
			for (int i = 0; i < trace.length; i++)
				line.append(trace[i]).append('\n');
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				text.append(line.toString());
				// Moving the caret to the end keeps the newest line in view.
				text.setCaretPosition(text.getDocument().getLength());
			}
		});
	}

	public void clear()
	{
		text.setText("");
	}
}
