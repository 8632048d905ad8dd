/*
 * Keeps one button per child window handle, in the order the windows were added, and lays the
 * buttons out left to right. Each button's action command is its window handle, so a click is
 * mapped back to the window through windowManager. A click on a closed window's tab removes that
 * tab. A click on an open window's tab raises the window and highlights the tab. Every change to
 * the set of buttons or their labels ends in Refresh, so the layout is recomputed.
 */
package com.belmebex.mp2kmobile;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bar of tabs at the bottom of the main frame, one tab a child window; choosing a tab brings its
 * window to the front.
 */
public class Taskbar extends Panel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private WindowManager windowManager = null;

	private ShowStatus showStatus = null;

	/**
	 * LinkedHashMap iterates in insertion order, which matches the order in which add() placed the
	 * buttons on the panel.
	 */
	private Map<Long, Button> tabs = new LinkedHashMap<Long, Button>();

	private long activeHandle = -1;

	public Taskbar(WindowManager windowManager, ShowStatus showStatus) {
		this.windowManager = windowManager;
		this.showStatus = showStatus;
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		// parseColor may return null, for example when the configured value cannot be read; the
		// bar then falls back to light gray.
		Color color = ReceiveParams.parseColor(windowManager.getTaskbarColor());
		setBackground(color != null ? color : Color.lightGray);
	}

	public void addTabs(long windowHandle, String title) {
		Button tab = new Button(title);
		// The handle travels as a decimal string and is parsed back with Long.parseLong in
		// actionPerformed.
		tab.setActionCommand(String.valueOf(windowHandle));
		tab.addActionListener(this);
		tabs.put(Long.valueOf(windowHandle), tab);
		add(tab);
		Refresh();
	}

	public void deleteTabs(long windowHandle) {
		Button tab = tabs.remove(Long.valueOf(windowHandle));
		if (tab != null) {
			remove(tab);
			Refresh();
		}
	}

	public void deleteAllTabs() {
		tabs.clear();
		removeAll();
		Refresh();
	}

	public void renameTab(long windowHandle, String title) {
		Button tab = tabs.get(Long.valueOf(windowHandle));
		if (tab != null) {
			tab.setLabel(title);
			Refresh();
		}
	}

	/** marks the tab of the active window */
	public void setActiveTab(long windowHandle) {
		activeHandle = windowHandle;
		Iterator<Map.Entry<Long, Button>> it = tabs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Button> e = it.next();
			// Only the matching tab turns white. A handle with no tab leaves every tab light gray.
			e.getValue().setBackground(e.getKey().longValue() == windowHandle ? Color.white : Color.lightGray);
		}
	}

	public void Refresh() {
		validate();
		repaint();
	}

	public void actionPerformed(ActionEvent aE) {
		long handle = Long.parseLong(aE.getActionCommand());
		Window wnd = windowManager.findWindowByWindowHandle(handle);
		// When the manager no longer knows the handle, the tab is stale, so it is removed instead
		// of raising anything.
		if (wnd == null) {
			showStatus.setMessage("Window is closed");
			deleteTabs(handle);
			return;
		}
		wnd.setVisible(true);
		wnd.toFront();
		wnd.requestFocus();
		// The window is made visible, raised and focused before windowManager is told, then the
		// tab is highlighted.
		windowManager.toTop(wnd);
		setActiveTab(handle);
	}
}
