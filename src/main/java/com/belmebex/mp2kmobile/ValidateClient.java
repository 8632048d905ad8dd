/*
 * Base client check whose validate accepts unless a subclass overrides it.
 */
package com.belmebex.mp2kmobile;

public abstract class ValidateClient
{
	protected MPApplet mpApplet		= null;

	public boolean validate()
	{
		return true;
	}

	public void setApplet(MPApplet mpApplet)
	{
		this.mpApplet = mpApplet;
	}
}
