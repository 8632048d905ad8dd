package com.belmebex.msmq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a Microsoft Message Queuing (MSMQ) queue, which needs a Windows host: a local
 * queue kept as a directory of message files, so that threads of one JVM and other processes on
 * the same machine (such as an exchange stand-in) share it.
 *
 * API:
 *   new Queue(name)              opens (creates) the queue; name is an MSMQ format name such as
 *                                "DIRECT=OS:.\private$\nse1" or "DIRECT=TCP:127.0.0.1\nse1r";
 *                                only the part after the last '\' counts (case-insensitive), the
 *                                host and "private$" are ignored: every queue is local.
 *   send(body, name)             appends a text message to the queue named by name.
 *   receive(name, timeoutMs)     takes the oldest message, waiting up to timeoutMs; throws
 *                                MessageQueueException with hresult MQ_ERROR_IO_TIMEOUT when none came.
 *   getName(), close(), setInstanceName(instance).
 * Files: directory ${msmq.dir} (system property; default <java.io.tmpdir>/msmq), one sub-directory
 * per queue short name, one UTF-8 file "<millis>-<seq>-<pid>.msg" per message, taken in name order.
 * Another process can write such a file (write under another name, then rename to .msg) or use this class.
 */
public class Queue {

	private static final AtomicLong sequence = new AtomicLong();
	private static final String pid = Long.toString(ProcessHandle.current().pid());

	private String name;
	private String instanceName;
	private boolean closed = false;

	public Queue(String name) throws MessageQueueException {
		if (name == null || name.trim().length() == 0)
			throw new MessageQueueException("No queue name", MessageQueueException.MQ_ERROR);
		this.name = name;
		directory(name);
	}

	public String getName() {
		return name;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void close() {
		closed = true;
	}

	public void send(String body, String queueName) throws MessageQueueException {
		checkOpen();
		File dir = directory(queueName != null ? queueName : name);
		String id = String.format("%013d-%012d-%s", System.currentTimeMillis(), sequence.incrementAndGet(), pid);
		File tmp = new File(dir, id + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			if (!tmp.renameTo(new File(dir, id + ".msg")))
				throw new IOException("rename failed");
		} catch (IOException e) {
			tmp.delete();
			throw new MessageQueueException(e.getMessage(), MessageQueueException.MQ_ERROR);
		}
	}

	public Message receive(String queueName, int timeout) throws MessageQueueException {
		checkOpen();
		File dir = directory(queueName != null ? queueName : name);
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			String[] files = dir.list((d, n) -> n.endsWith(".msg"));
			if (files != null && files.length > 0) {
				Arrays.sort(files);
				for (String f : files) {
					// the rename decides which reader takes a message
					File taken = new File(dir, f + ".taken" + sequence.incrementAndGet() + "-" + pid);
					if (!new File(dir, f).renameTo(taken))
						continue;
					try {
						String body = new String(Files.readAllBytes(taken.toPath()), StandardCharsets.UTF_8);
						return new Message(body);
					} catch (IOException e) {
						throw new MessageQueueException(e.getMessage(), MessageQueueException.MQ_ERROR);
					} finally {
						taken.delete();
					}
				}
			}
			if (System.currentTimeMillis() >= end)
				throw new MessageQueueException("Timeout", MessageQueueException.MQ_ERROR_IO_TIMEOUT);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new MessageQueueException("Interrupted", MessageQueueException.MQ_ERROR);
			}
		}
	}

	private void checkOpen() throws MessageQueueException {
		if (closed)
			throw new MessageQueueException("Queue is closed", MessageQueueException.MQ_ERROR);
	}

	private static File directory(String queueName) throws MessageQueueException {
		String shortName = queueName.substring(queueName.lastIndexOf('\\') + 1).trim().toLowerCase();
		if (shortName.length() == 0 || shortName.indexOf('/') != -1 || shortName.startsWith("."))
			throw new MessageQueueException("Bad queue name " + queueName, MessageQueueException.MQ_ERROR);
		File dir = new File(System.getProperty("msmq.dir", new File(System.getProperty("java.io.tmpdir"), "msmq").getPath()), shortName);
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
			throw new MessageQueueException("Cannot open queue " + queueName, MessageQueueException.MQ_ERROR);
		return dir;
	}
}
