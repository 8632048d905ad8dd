/*
 * Reads a whole chosen file as UTF-8 and wraps it in one eventSet element that binds the log4j
 * prefix. The SAX parser then gets a single-rooted document. It passes each event built by
 * EventHandler to MyTableModel.addEvent. Events reach the model only after parse returns, so a
 * failure anywhere in the file adds none of them. The failure is logged and shown in an error
 * dialog instead.
 */
package com.belmebex.util.viewer;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads a file of log events written by log4j's XMLLayout (log4j:event elements without a root
 * element) into the table model. The constructor fails when no XML parser can be had.
 */
public class LoadXMLAction implements ActionListener
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadXMLAction.class);

	private final JFrame parent;
	private final MyTableModel model;
	private final SAXParser parser;
	/**
	 * One chooser for the action's lifetime, so the next dialog opens in the folder last used.
	 */
	private final JFileChooser chooser = new JFileChooser();

	public LoadXMLAction(JFrame parent, MyTableModel model) throws Exception
	{
		this.parent = parent;
		this.model = model;
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is needed for localName to be filled in; the handler compares local
		// names such as event and message without the log4j prefix.
		factory.setNamespaceAware(true);
		parser = factory.newSAXParser();
	}

	public void actionPerformed(ActionEvent aEvent)
	{
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		final File file = chooser.getSelectedFile();
		try
		{
			final String events = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			// XMLLayout output has no root element, so the events alone are not a well-formed
			// document; the wrapper supplies the root and the namespace declaration.
			final String doc = "<log4j:eventSet xmlns:log4j=\"http://jakarta.apache.org/log4j/\">" + events + "</log4j:eventSet>";
			final EventHandler handler = new EventHandler();
			parser.parse(new InputSource(new StringReader(doc)), handler);
			for (LoggingEvent event : handler.events)
				model.addEvent(event);
			belmebexLogger.info("Loaded " + handler.events.size() + " events from " + file);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("Unable to load events from " + file + " " + e.getLocalizedMessage());
			JOptionPane.showMessageDialog(parent, "Unable to load events from " + file + ": " + e.getLocalizedMessage(),
				"CHAINSAW", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Builds one LoggingEvent per log4j:event element, from its attributes, message and throwable. */
	private static class EventHandler extends DefaultHandler
	{
		final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		private final StringBuffer text = new StringBuffer();
		private String logger, thread, level, message, ndc, throwable;
		private long timeStamp;

		public void startElement(String uri, String localName, String qName, Attributes attrs)
		{
			// Reset on every start tag, so at the end tag of message, NDC or throwable the buffer
			// holds just that element's character data.
			text.setLength(0);
			if (localName.equals("event"))
			{
				logger = attrs.getValue("logger");
				thread = attrs.getValue("thread");
				level = attrs.getValue("level");
				// A missing timestamp makes parseLong throw, which aborts the whole parse and
				// lands in actionPerformed's catch.
				timeStamp = Long.parseLong(attrs.getValue("timestamp"));
				// Cleared per event so an event lacking a message, NDC or throwable element does
				// not inherit the previous event's values.
				message = null;
				ndc = null;
				throwable = null;
			}
		}

		public void characters(char[] ch, int start, int length)
		{
			text.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
		{
			if (localName.equals("message"))
				message = text.toString();
			else if (localName.equals("NDC"))
				ndc = text.toString();
			else if (localName.equals("throwable"))
				throwable = text.toString();
			else if (localName.equals("event"))
			{
				// One string per trace line, accepting both \n and \r\n endings; for example
				// "a\r\nb" gives ["a", "b"].
				final ThrowableInformation ti = throwable == null ? null : new ThrowableInformation(throwable.split("\r?\n"));
				// Level.toLevel falls back to DEBUG for an unknown or missing level name; no
				// location info is attached.
				events.add(new LoggingEvent(logger, Logger.getLogger(logger), timeStamp, Level.toLevel(level), message,
					thread, ti, ndc, null, null));
			}
		}
	}
}
