/*
 * Holds one user's connection details as strings and three packet counters as primitive longs. The
 * counter getters return Long, so the value is boxed on each read and is never null; it is 0 until
 * set. The string getters return null until set.
 */
package com.belmebex.util.viewer;

/**
 * One row of the Status tab: a connected user and the packet counts of its feed connection.
 */
public class StatusRow
{
	private String user;
	private String protocol;
	private String connectionType;
	private String timeStamp;
	private long buffered;
	private long dropped;
	private long sent;

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	public String getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public Long getBuffered()
	{
		return buffered;
	}

	public void setBuffered(long buffered)
	{
		this.buffered = buffered;
	}

	public Long getDropped()
	{
		return dropped;
	}

	public void setDropped(long dropped)
	{
		this.dropped = dropped;
	}

	public Long getSent()
	{
		return sent;
	}

	public void setSent(long sent)
	{
		this.sent = sent;
	}
}
