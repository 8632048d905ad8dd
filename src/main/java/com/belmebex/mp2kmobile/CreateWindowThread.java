/*
 * Creates a window on a new thread started by the constructor, so the caller returns at once while
 * the window work runs separately. The four-argument form asks windowManager for a window with the
 * given title and type, shows it and adds the panel. The two-argument form hands the panel to
 * makeDataWindowForCharting and then sets WindowManager.dataWindow as its parent, so the panel
 * must be a DataWindow.
 */
package com.belmebex.mp2kmobile;

import java.awt.Panel;

public class CreateWindowThread implements Runnable
{
	private WindowManager windowManager	= null;
	private Panel component				= null;
	private String title				= "";
	private String windowType			= "";
	private boolean dataWindow			= false;
	
	CreateWindowThread(WindowManager wM, Panel comp, String wndTitle, String wT)
	{
		this.windowManager = wM;
		this.component = comp;
		this.title = wndTitle;
		this.windowType = wT;
		// Every field is assigned before start, so run sees them all.
		Thread t = new Thread(this, "CreateWindow:"+ title +" Thread.");
		t.start();
	}
	CreateWindowThread(WindowManager wM, Panel comp)
	{
		this.windowManager = wM;
		this.component = comp;
		dataWindow = true;
		Thread t = new Thread(this, "CreateDataWindow Thread.");
		t.start();
	}

	public void run() 
	{
		long windowHandle = Long.MAX_VALUE;
		// Nothing is done without both a manager and a panel.
		if(windowManager == null || component == null)
			return;
		if(dataWindow)
		{
			windowManager.makeDataWindowForCharting("Data window", "Data Window", component);
			((DataWindow)component).setParentWindow(WindowManager.dataWindow);
		}
		else
		{
			windowHandle = windowManager.createWindow(title, windowType);
			windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
			windowManager.addComponent(windowHandle, component);
		}
	}
}
