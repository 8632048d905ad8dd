/*
 * Fills a read-only text area with the fields of whichever event is selected in the Events table,
 * listening on the table's selection model and fetching that row's event from MyTableModel.
 */
package com.belmebex.util.viewer;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Shows all the details of the event selected in the Events table, with its stack trace.
 */
public class DetailPanel extends JPanel implements ListSelectionListener
{
	private final JTable table;
	private final MyTableModel model;
	private final JTextArea details;

	public DetailPanel(JTable table, MyTableModel model)
	{
		super(new BorderLayout());
		this.table = table;
		this.model = model;
		setBorder(BorderFactory.createTitledBorder("Details: "));
		details = new JTextArea();
		details.setEditable(false);
		add(new JScrollPane(details), BorderLayout.CENTER);
		// This registration is what makes the panel follow the table's selection.
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the intermediate events of a mouse drag, so the text is rebuilt once per settled
		// selection.
		if (e.getValueIsAdjusting())
			return;
		// getSelectedRow is -1 with no selection, and getEvent returns null for that and for any
		// row past the shown list, as after a filter shrinks it; the area is then emptied.
		final LoggingEvent event = model.getEvent(table.getSelectedRow());
		if (event == null)
		{
			details.setText("");
			return;
		}
		final StringBuffer text = new StringBuffer();
		text.append("Time:     ").append(new Date(event.getTimeStamp())).append('\n');
		text.append("Priority: ").append(event.getLevel()).append('\n');
		text.append("Thread:   ").append(event.getThreadName()).append('\n');
		text.append("Category: ").append(event.getLoggerName()).append('\n');
		if (event.getNDC() != null)
			text.append("NDC:      ").append(event.getNDC()).append('\n');
		final LocationInfo location = event.getLocationInformation();
		// Events without caller data carry the NA class name, so their Location line is left out
		// instead of printing placeholders.
		if (location != null && !LocationInfo.NA.equals(location.getClassName()))
			text.append("Location: ").append(location.fullInfo).append('\n');
		text.append("Message:\n").append(event.getRenderedMessage()).append('\n');
		final String[] trace = event.getThrowableStrRep();
		if (trace != null)
		{
			text.append("Throwable:\n");
			for (int i = 0; i < trace.length; i++)
				text.append(trace[i]).append('\n');
		}
		details.setText(text.toString());
		// Puts the caret at the start, so the view opens on the Time line rather than wherever
		// setText left it.
		details.setCaretPosition(0);
	}
}
