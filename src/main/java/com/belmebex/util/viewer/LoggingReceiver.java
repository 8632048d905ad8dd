/*
 * Runs an accept loop on a daemon thread and starts one daemon thread per accepted socket. Each of
 * those threads reads serialized LoggingEvents until the sender closes. Every event goes to
 * MyTableModel.addEvent and, once setConsole has been called, to Console.append. Deserialization
 * resolves only the class names in ALLOWED_CLASSES, and any other class ends that connection.
 */
package com.belmebex.util.viewer;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Listens on a port for log4j SocketAppender connections (a stream of serialized LoggingEvents)
 * and hands every event to the table model and to the console. One thread per connection.
 */
public class LoggingReceiver extends Thread
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoggingReceiver.class);

	/**
	 * Exact class names, arrays in JVM form, for example [Ljava.lang.String; for the String[]
	 * holding a throwable's lines; resolveClass rejects anything not listed.
	 */
	private static final List ALLOWED_CLASSES = Arrays.asList(new String[] {
		"org.apache.log4j.spi.LoggingEvent", "org.apache.log4j.spi.ThrowableInformation",
		"org.apache.log4j.spi.LocationInfo", "org.apache.log4j.Level", "org.apache.log4j.Priority",
		"java.util.Hashtable", "java.util.HashMap", "java.lang.String", "[Ljava.lang.String;",
		"java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Boolean" });

	private final MyTableModel model;
	private final ServerSocket serverSocket;
	/**
	 * Set after construction and read by every connection thread; events received before it is set
	 * reach the table only.
	 */
	private Console console = null;

	public LoggingReceiver(MyTableModel model, int port) throws IOException
	{
		super("LoggingReceiver");
		// Daemon, so the accept loop does not keep the JVM alive once the viewer's other threads
		// end.
		setDaemon(true);
		this.model = model;
		serverSocket = new ServerSocket(port);
	}

	public void setConsole(Console console)
	{
		this.console = console;
	}

	public void run()
	{
		// The loop never exits; a failed accept is logged and the next accept is tried.
		while (true)
		{
			try
			{
				final Socket client = serverSocket.accept();
				final Thread t = new Thread("Log events from " + client.getInetAddress())
				{
					public void run()
					{
						receive(client);
					}
				};
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				belmebexLogger.warn("Error accepting a log connection " + e.getLocalizedMessage());
			}
		}
	}

	private void receive(Socket client)
	{
		try
		{
			// Buffered so each readObject does not go to the socket for small reads.
			final ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(client.getInputStream()))
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!ALLOWED_CLASSES.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in log event stream");
					return super.resolveClass(desc);
				}
			};
			while (true)
			{
				final LoggingEvent event = (LoggingEvent) in.readObject();
				model.addEvent(event);
				if (console != null)
					console.append(event);
			}
		}
		catch (EOFException e)
		{
			// the sender closed the connection
		}
		catch (Exception e)
		{
			belmebexLogger.warn("Error reading log events " + e.getLocalizedMessage());
		}
		finally
		{
			try
			{
				client.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
