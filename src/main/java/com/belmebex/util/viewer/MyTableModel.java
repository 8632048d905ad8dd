package com.belmebex.util.viewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Table of the log events received from the server. All events are kept; the table shows those
 * that pass the filters set from the ControlPanel. While paused, new events are dropped.
 */
public class MyTableModel extends AbstractTableModel
{
	private static final String[] COL_NAMES = {"Time", "Priority", "Thread", "Category", "Message"};

	/**
	 * Only the time of day down to milliseconds is shown. The date part of the timestamp is not
	 * displayed.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	private final List<LoggingEvent> allEvents = new ArrayList<LoggingEvent>();
	/**
	 * Always a subset of allEvents in arrival order. updateFilter replaces this list rather than
	 * editing it.
	 */
	private List<LoggingEvent> shownEvents = new ArrayList<LoggingEvent>();

	private Level priorityFilter = Level.ALL;
	private String threadFilter = "";
	private String categoryFilter = "";
	private String messageFilter = "";
	private boolean paused = false;

	public int getRowCount()
	{
		return shownEvents.size();
	}

	public int getColumnCount()
	{
		return COL_NAMES.length;
	}

	public String getColumnName(int aColumn)
	{
		return COL_NAMES[aColumn];
	}

	public Object getValueAt(int aRow, int aColumn)
	{
		final LoggingEvent event = shownEvents.get(aRow);
		switch (aColumn)
		{
			case 0:
				return timeFormat.format(new Date(event.getTimeStamp()));
			case 1:
				return event.getLevel();
			case 2:
				return event.getThreadName();
			case 3:
				return event.getLoggerName();
			default:
				return event.getRenderedMessage();
		}
	}

	/**
	 * Adds an event; it may be called from any thread, the table is changed on the Swing thread.
	 */
	public void addEvent(final LoggingEvent event)
	{
		// The pause check runs on the caller's thread before anything is queued. Events dropped
		// here are never stored, so they do not come back when unpaused or when the filters
		// change.
		if (paused)
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				allEvents.add(event);
				if (matches(event))
				{
					shownEvents.add(event);
					// A matching event always goes to the end of the shown list, so only that last
					// row is announced.
					fireTableRowsInserted(shownEvents.size() - 1, shownEvents.size() - 1);
				}
			}
		});
	}

	public LoggingEvent getEvent(int aRow)
	{
		return (aRow < 0 || aRow >= shownEvents.size()) ? null : shownEvents.get(aRow);
	}

	public void clear()
	{
		allEvents.clear();
		shownEvents.clear();
		fireTableDataChanged();
	}

	public void toggle()
	{
		paused = !paused;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void setPriorityFilter(Level level)
	{
		priorityFilter = level;
		updateFilter();
	}

	public void setThreadFilter(String text)
	{
		// text must not be null, because trim is called on it. Whitespace-only input becomes an
		// empty filter.
		threadFilter = text.trim();
		updateFilter();
	}

	public void setCategoryFilter(String text)
	{
		categoryFilter = text.trim();
		updateFilter();
	}

	public void setMessageFilter(String text)
	{
		messageFilter = text.trim();
		updateFilter();
	}

	/**
	 * An event passes when its level is at least the chosen one and its thread, category and
	 * message contain the filter texts.
	 */
	boolean matches(LoggingEvent event)
	{
		// The level test is inclusive; with WARN chosen, WARN and higher pass. The text tests are
		// case-sensitive substring checks.
		return event.getLevel().isGreaterOrEqual(priorityFilter)
			&& contains(event.getThreadName(), threadFilter)
			&& contains(event.getLoggerName(), categoryFilter)
			&& contains(event.getRenderedMessage(), messageFilter);
	}

	private static boolean contains(String text, String part)
	{
		// An empty filter passes everything, including null text. A non-empty filter never matches
		// null text.
		return part.length() == 0 || (text != null && text.indexOf(part) != -1);
	}

	private void updateFilter()
	{
		final List<LoggingEvent> list = new ArrayList<LoggingEvent>();
		for (LoggingEvent event : allEvents)
		{
			if (matches(event))
				list.add(event);
		}
		// Rows can disappear anywhere in the list, so a full data-changed event is fired rather
		// than per-row events.
		shownEvents = list;
		fireTableDataChanged();
	}
}
