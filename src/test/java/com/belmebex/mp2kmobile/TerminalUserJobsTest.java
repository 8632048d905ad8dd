/*
 * Starts one terminal for the whole class against a trading and feed server process, logs it in,
 * and keeps both in static fields that every test shares. Tests run in name order, and later ones
 * rely on earlier ones: d and z reopen the TESTMW1 watch that c saves, and z logs out and back in
 * last. Blocking dialogs are opened on a helper thread, while the test thread polls with waitFor
 * until the dialog is showing and then drives it through private fields read by get. Sessions
 * opened by each login are collected so stop() can remove them, and the saved templates, charts
 * and pages are deleted from the ticker-plant database afterwards.
 */
package com.belmebex.mp2kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.tradeanywhereexe.tradingui.ClientInformation;
import com.belmebex.tradeanywhereexe.tradingui.ClientSearch;
import com.belmebex.tradeanywhereexe.tradingui.Login;
import com.belmebex.tradeanywhereexe.tradingui.TokenAuthenticationUI;
import com.belmebex.tradeanywhereexe.tradingui.TradeAnywhereTradingCalls;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.ShowUserPortFolio;
import com.belmebex.ui.grid.Table;
import com.belmebex.ui.grid.Trigger;
import com.belmebex.util.dataurl.DataURL;

import tormedor.chart.PopupMenuInterface;
import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;
import tormedor.chart.TA_appletevents;

/**
 * The terminal's per-user jobs as a user runs them: the terminal started with seven arguments
 * (MPApplet.main: settings, login id, broker, branch, sub-broker, BAT id, modules) on the shipped
 * tradeanywhere.properties pointed at a trading and feed server (a child JVM with the shipped
 * settings), logged in from its Trading login (CL001/pass123); then the jobs through the terminal's
 * menu commands, save dialog, saved-items list and chart menu. Needs a display (xvfb-run) and the
 * stand-in databases.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TerminalUserJobsTest {

	/**
	 * The trading and feed server process; it gives the port and working folder the terminal's
	 * settings are pointed at.
	 */
	private static ServerProcess server;

	/**
	 * The terminal found after MPApplet.main, used by every test and helper.
	 */
	private static MPApplet app;

	/**
	 * Desktop file written into the server folder, so the Save Desktop test in z reads a file the
	 * test itself owns.
	 */
	private static File desktop;

	/**
	 * Session ids from every login, handed to ServerProcess.removeSessions in stop().
	 */
	private static final List<String> sessions = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		// Without a display the whole class is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		server = new ServerProcess("userjobs").start();
		desktop = new File(server.dir(), "TradeAnywhere.dtp");
		String conf = new File("conf").getAbsolutePath();
		// The shipped settings are rewritten line by line with multiline regexes. quoteReplacement
		// keeps a backslash or '$' in a local path from being read as a regex group reference.
		String settings = new String(Files.readAllBytes(new File("conf/tradeanywhere.properties").toPath()))
				.replace("127.0.0.1:8080/", "127.0.0.1:" + server.port() + "/")
				.replaceAll("(?m)^USERTCPPORT=.*$", "USERTCPPORT=" + server.port())
				.replaceAll("(?m)^IMAGESBASE=.*$", Matcher.quoteReplacement("IMAGESBASE=" + conf))
				.replaceAll("(?m)^SPLASH=.*$", Matcher.quoteReplacement("SPLASH=" + conf + "/images/MP2KSplash.gif"))
				.replaceAll("(?m)^DESKTOPFILE=.*$", Matcher.quoteReplacement("DESKTOPFILE=" + desktop.getPath()));
		File ini = new File(server.dir(), "terminal.properties");
		Files.write(ini.toPath(), settings.getBytes());
		// main does not hand back the terminal it creates, so the terminals present before the
		// call are recorded and the new one is found by difference afterwards.
		List<MPApplet> before = terminals();
		MPApplet.main(new String[] { ini.getPath(), "CL001", "1", "2", "3", "4", "ALL" });
		// If several new terminals appear, the last one listed is kept.
		for (MPApplet m : terminals())
			if (!before.contains(m))
				app = m;
		login();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The null checks let stop() still run its cleanup when start() failed partway.
		if (app != null) {
			app.tradingCalls.doLogOutOnClose();
			app.windowManager.closeAllWindows();
			app.windowManager.menuFrame.dispose();
		}
		if (server != null)
			server.stop();
		ServerProcess.removeSessions("ORERMS_V2", sessions);
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/TICKERPLANTDATABASE", "root", "");
		// In LIKE, '_' matches exactly one character, so only the TESTMW1/TESTMW2, TESTTPL1/2 and
		// TESTPAGE1/2 rows the tests saved are removed.
		db.createStatement().executeUpdate("delete from MP2K_UserTemplates where Userid = 'CL001' and Template_Name like 'TESTMW_'");
		db.createStatement().executeUpdate("delete from MP2k_ChartTemplates where Userid = 'CL001' and TemplateName like 'TESTTPL_'");
		db.createStatement().executeUpdate("delete from MP2k_PageTemplates where Userid = 'CL001' and PageName like 'TESTPAGE_'");
		db.close();
	}

	@Test
	public void a_startedWithSevenArguments() {
		// The six values after the settings path land in receiveParams in the same order as the
		// arguments given to main.
		assertEquals(Arrays.asList("CL001", "1", "2", "3", "4", "ALL"), Arrays.asList(app.receiveParams.loginId,
				app.receiveParams.brokerId, app.receiveParams.brOffId, app.receiveParams.subBrkId, app.receiveParams.batId,
				app.receiveParams.modules));
		// With a BAT id of "4" among the arguments, the terminal is expected to treat the user as
		// a BAT user.
		assertTrue(app.receiveParams.isBatUser);
	}

	@Test
	public void b_tradingLoginConnectsTheFeedAsItsUser() {
		assertEquals("CL001", app.receiveParams.userName);
		// The login in start() has already waited for the feed, so this checks that it is still
		// connected.
		assertTrue(app.feedProcessor.isConnected());
	}

	@Test
	public void c_marketWatchIsSavedOpenedAndDeleted() throws Exception {
		// The "NSE" command opens a new market watch; newest takes the last one listed, which is
		// the watch just opened.
		app.actionPerformed(command("NSE"));
		final Grid grid = (Grid) waitFor(() -> newest("MARKETWATCH")).getAddedComponent();
		// a watch is saved once changed: a row deleted (Delete) before each save (Ctrl+F9)
		deleteRow(grid, 2);
		saveAs(() -> grid.keyPressed(key(grid, KeyEvent.VK_F9, InputEvent.CTRL_MASK)), "TESTMW1");
		deleteRow(grid, 1);
		saveAs(() -> grid.keyPressed(key(grid, KeyEvent.VK_F9, InputEvent.CTRL_MASK)), "TESTMW2");
		// Deletes TESTMW2 from the list and opens TESTMW1. The returned items are read after the
		// delete, so TESTMW2 must be gone.
		List<String> left = open(() -> app.actionPerformed(command("Market Watch")), "TESTMW2", "TESTMW1");
		assertTrue(left.toString(), left.contains("TESTMW1") && !left.contains("TESTMW2"));
		assertNotNull(added("TESTMW1"));
	}

	@Test
	public void d_scripAlertIsSavedAndLoadedAgain() throws Exception {
		// The TESTMW1 watch opened by c, so this test depends on c having run first.
		final Grid grid = (Grid) added("TESTMW1");
		grid.selectRow(1);
		// The ticker is trimmed and upper-cased so that it matches how it appears in the saved
		// template text.
		String ticker = grid.getCellValue(1, 0).trim().toUpperCase();
		// Ctrl+F10 creates the alert dialog, which the grid keeps in its private field "trig".
		grid.keyPressed(key(grid, KeyEvent.VK_F10, InputEvent.CTRL_MASK));
		Trigger alert = (Trigger) get(grid, "trig");
		((TextField[]) get(alert, "txtValues"))[0].setText("2400");
		alert.actionPerformed(new ActionEvent(alert, ActionEvent.ACTION_PERFORMED, "Set"));
		// The alert reaches the server only when Save All stores the watch, so the server's copy
		// is polled until it contains the alert.
		app.actionPerformed(command("Save All"));
		waitFor(() -> {
			DataURL saved = new DataURL(app.receiveParams.retreiveTemplate + "?userId=CL001&template_Name=TESTMW1", null);
			// The poll returns Boolean.TRUE or null rather than false, because waitFor treats any
			// non-null value as finished.
			return saved.executeURL() && saved.GetValues().contains(ticker + "^ff0000^false^LTP:0:2400.0") ? Boolean.TRUE : null;
		});
		// Closing every window first means the watch checked below is the one loaded back from the
		// server, not the window that already held the alert.
		app.windowManager.closeAllWindows();
		open(() -> app.actionPerformed(command("Market Watch")), null, "TESTMW1");
		Grid loaded = (Grid) added("TESTMW1");
		// The reloaded grid keys its triggers by ticker, and the first trigger value must be
		// exactly 2400.
		assertEquals(2400, ((Trigger) loaded.triggers.get(ticker)).getTriggerValue(0), 0);
	}

	@Test
	public void e_chartTemplateIsSavedListedLoadedAndDeleted() throws Exception {
		final TAPanel chart = chart();
		saveAs(() -> chart.actionPerformed(command("Save Template (Shift+T)")), "TESTTPL1");
		saveAs(() -> chart.actionPerformed(command("Save Template (Shift+T)")), "TESTTPL2");
		// A one-element array lets the lambda hand back the list's result, since it cannot assign
		// a local variable.
		final String[][] chosen = new String[1][];
		List<String> left = open(() -> chosen[0] = app.showChartTemplatesList(true), "TESTTPL2", "TESTTPL1");
		assertTrue(left.toString(), left.contains("TESTTPL1") && !left.contains("TESTTPL2"));
		assertEquals("TESTTPL1", chosen[0][0]);
		// The second value names the chart the template was saved from, beginning with exchange,
		// scrip and period.
		assertTrue(chosen[0][1], chosen[0][1].startsWith("NSE.RELIANCE.EOD@"));
	}

	@Test
	public void f_chartPageIsSavedOpenedAndDeleted() throws Exception {
		final TAPanel chart = chart();
		saveAs(() -> chart.actionPerformed(command("Save Page (Shift+P)")), "TESTPAGE1");
		saveAs(() -> chart.actionPerformed(command("Save Page (Shift+P)")), "TESTPAGE2");
		// The page is reopened from the list with no other windows open.
		app.windowManager.closeAllWindows();
		List<String> left = open(() -> app.actionPerformed(command("Chart Page")), "TESTPAGE2", "TESTPAGE1");
		assertTrue(left.toString(), left.contains("TESTPAGE1") && !left.contains("TESTPAGE2"));
		assertNotNull(added("TESTPAGE1"));
	}

	@Test
	public void g_chartMenuOpensOnTheRightButtonRelease() throws Exception {
		TA_appletevents events = (TA_appletevents) chart().getEventsHandler();
		final List<Integer> shown = new ArrayList<Integer>();
		// A proxy stands in for PopupMenuInterface and records the first argument of every call
		// made to it.
		events.addPopupMenuInterface((PopupMenuInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PopupMenuInterface.class }, (proxy, method, args) -> shown.add((Integer) args[0])));
		Component c = chart();
		// A left-button release at x=40 must not open the menu.
		events.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 60, 1, false, MouseEvent.BUTTON1));
		assertTrue(shown.isEmpty());
		events.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 60, 1, false, MouseEvent.BUTTON3));
		// A right-button release at the same point opens it once, passing the x coordinate 40.
		assertEquals(Arrays.asList(40), shown);
	}

	@Test
	public void h_marketStatusShowsTheExchanges() throws Exception {
		app.actionPerformed(command("Market Status"));
		Container status = (Container) added("Market Status");
		List<String> labels = new ArrayList<String>();
		// Labels are collected from the whole component tree, since the status window may nest
		// them inside panels.
		for (Component l : components(status, Label.class))
			labels.add(((Label) l).getText());
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("BSE", "NSE")));
	}

	@Test
	public void i_clientPickedInTheSearchGoesThroughTheTokenCheck() throws Exception {
		// The token settings are saved here and put back in finally, because later tests share the
		// same receiveParams.
		boolean check = app.receiveParams.checkForClientToken;
		String tokenURL = app.receiveParams.searchClientToken;
		TradeAnywhereTradingCalls tc = (TradeAnywhereTradingCalls) app.tradingCalls;
		app.receiveParams.checkForClientToken = true;
		// The token check is pointed at the client search URL, so it runs against a service the
		// test server answers.
		app.receiveParams.searchClientToken = app.receiveParams.searchClientURL;
		// a dealer's active client before Change Client
		tc.activeClientCode = "CL002";
		try {
			// Change Client with no token entered and a code that matches none: the client is picked in the search
			ClientInformation info = new ClientInformation(tc, app.windowManager.menuFrame,
					Color.white, Color.black);
			info.setClientCode("ZZ");
			ActionEvent ok = new ActionEvent(get(info, "btnOk"), ActionEvent.ACTION_PERFORMED, "OK");
			// OK opens the client search and blocks until it closes, so it runs on its own thread
			// while this thread drives the search.
			Thread t = new Thread(() -> info.actionPerformed(ok));
			t.start();
			ClientSearch search = (ClientSearch) waitFor(() -> shown(ClientSearch.class));
			((TextField) get(search, "text")).setText("CL001");
			search.actionPerformed(new ActionEvent(search, ActionEvent.ACTION_PERFORMED, "Find"));
			((Table) get(search, "grid")).selectRow(1);
			search.actionPerformed(new ActionEvent(search, ActionEvent.ACTION_PERFORMED, "OK"));
			t.join(30000);
			// After the token check the dialog is not marked selected, and the dealer's active
			// client stays CL002.
			assertFalse(info.isSelected);
			assertEquals("CL002", tc.activeClientCode);
			info.dispose();
		} finally {
			app.receiveParams.checkForClientToken = check;
			app.receiveParams.searchClientToken = tokenURL;
			// Restores the logged-in client as the active one for the tests that follow.
			tc.activeClientCode = tc.ClientCode;
		}
	}

	@Test
	public void j_proxySettingsWithAPasswordAreForTheirOwnerOnly() throws Exception {
		File saved = new File("C:\\TradeAnywhere" + File.separator + "Temp", "ProxySettings.bin");
		// The test is skipped if a settings file already exists there, so it never overwrites one
		// and the deletes below remove only what it created.
		Assume.assumeFalse(saved.exists());
		boolean bypass = DataURL.byPassProxy;
		DataURL.byPassProxy = true;
		try {
			Dialog parent = new Dialog(app.windowManager.menuFrame, "Proxy Settings...");
			ProxyPreferences preferences = new ProxyPreferences(parent, app);
			preferences.init();
			((TextField) get(preferences, "txtIPAddress")).setText("127.0.0.1");
			((TextField) get(preferences, "txtPort")).setText("3128");
			((Checkbox) get(preferences, "chbUserAuth")).setState(true);
			((TextField) get(preferences, "txtUserID")).setText("proxyuser");
			((TextField) get(preferences, "txtPassword")).setText("proxypass");
			preferences.actionPerformed(new ActionEvent(get(preferences, "btnSave"), ActionEvent.ACTION_PERFORMED, "Save"));
			// With user authentication on, the saved line ends with the flag, user and password,
			// each followed by '^'.
			assertTrue(new String(Files.readAllBytes(saved.toPath())).endsWith("^true^proxyuser^proxypass^"));
			// Only the owner may read and write the file. This check needs a POSIX file system.
			assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(saved.toPath())));
		} finally {
			saved.delete();
			saved.getParentFile().delete();
			// The two folder deletes succeed only if those folders are empty, so folders that hold
			// other files stay.
			saved.getParentFile().getParentFile().delete();
			DataURL.byPassProxy = bypass;
		}
	}

	@Test
	public void k_escapeOnTheTokenDialogLeadsBackToTheLoginAsCloseDoes() throws Exception {
		Login login = new Login(false, null, (TradeAnywhereTradingCalls) app.tradingCalls);
		((TextField) get(login, "txtFldPassword")).setText("pass123");
		// The token dialog's constructor does not return while the dialog is open, so it is built
		// on another thread.
		Thread t = new Thread(() -> new TokenAuthenticationUI(login, app.windowManager.menuFrame, app, false));
		t.start();
		TokenAuthenticationUI token = (TokenAuthenticationUI) waitFor(() -> shown(TokenAuthenticationUI.class));
		// An ordinary key such as A leaves the dialog open.
		token.keyPressed(key(token, KeyEvent.VK_A, 0));
		assertTrue(token.isShowing());
		token.keyPressed(key(token, KeyEvent.VK_ESCAPE, 0));
		t.join(30000);
		assertFalse(token.isShowing());
		assertTrue(((Frame) get(login, "loginFrame")).isShowing());
		// Escape takes the user back to the login window with the password cleared, as closing the
		// dialog does.
		assertEquals("", ((TextField) get(login, "txtFldPassword")).getText());
		login.hideLogin();
	}

	@Test
	public void l_marketReportNamedWithASpaceIsModifiedAndDeleted() throws Exception {
		app.actionPerformed(command("Add Market Report"));
		// The dialog opened by the command is read back from the terminal's private field.
		AddUpdDelMktReport report = (AddUpdDelMktReport) get(app, "addUpdDelMktReport");
		// Add on BSE: a name of two words, an expression and the LTP column
		((TextField) get(report, "txtFldFilterName")).setText("TEST gainers");
		((TextField) get(report, "txtFldExpression")).setText("LTP > Close");
		((java.awt.List) get(report, "listAddColumn")).select(0);
		report.actionPerformed(new ActionEvent(get(report, "btnAdd"), ActionEvent.ACTION_PERFORMED, "Add"));
		report.actionPerformed(new ActionEvent(get(report, "btnSubmit"), ActionEvent.ACTION_PERFORMED, "Submit"));
		// The server lists each filter as "name exchange#exchange~false~false~expression~", so the
		// two-word name must arrive whole.
		assertTrue(filters(), filters().contains("TEST gainers BSE#BSE~false~false~LTP > Close~"));
		// Modify, the filter chosen in the list, to another expression; then Delete it
		for (String mode : new String[] { "chkModify", "chkDelete" }) {
			Checkbox chosen = (Checkbox) get(report, mode);
			chosen.setState(true);
			report.itemStateChanged(new java.awt.event.ItemEvent(chosen, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, chosen,
					java.awt.event.ItemEvent.SELECTED));
			((TextField) get(report, "txtFldExpression")).setText("LTP > Open");
			report.actionPerformed(new ActionEvent(get(report, "btnSubmit"), ActionEvent.ACTION_PERFORMED, "Submit"));
			if (mode.equals("chkModify"))
				assertTrue(filters(), filters().contains("TEST gainers BSE#BSE~false~false~LTP > Open~"));
		}
		// After Delete, no filter with that name is left for CL001 on BSE.
		assertFalse(filters(), filters().contains("TEST gainers"));
		report.dispose();
	}

	@Test
	public void m_proxyPortOfFiveDigitsIsSavedAndOneNotANumberRefused() throws Exception {
		// A temporary folder stands in for the settings folder, and setFilePath below points the
		// dialog at it.
		File folder = Files.createTempDirectory("proxy").toFile();
		File saved = new File(new File(folder, "Temp"), "ProxySettings.bin");
		try {
			ProxyPreferences preferences = new ProxyPreferences(new Dialog(app.windowManager.menuFrame, "Proxy Settings..."), app);
			preferences.init();
			preferences.setFilePath(folder.getPath());
			((TextField) get(preferences, "txtIPAddress")).setText("127.0.0.1");
			// 65000 is saved first. The save with "80a" must be refused, so the file still holds
			// the 65000 settings.
			for (String port : new String[] { "65000", "80a" }) {
				((TextField) get(preferences, "txtPort")).setText(port);
				preferences.actionPerformed(new ActionEvent(get(preferences, "btnSave"), ActionEvent.ACTION_PERFORMED, "Save"));
			}
			assertEquals("Please enter valid Port Number...", get(app.showStatus, "statusMsg"));
			// Without authentication the user part is empty and the flag is false.
			assertEquals("127.0.0.1^65000^^false^", new String(Files.readAllBytes(saved.toPath())));
		} finally {
			saved.delete();
			saved.getParentFile().delete();
			folder.delete();
		}
	}

	@Test
	public void n_proxySettingsThatCannotBeSavedAreShownAsAnErrorAndTheDialogStays() throws Exception {
		// the settings folder cannot be made: a file holds its place
		File blocker = File.createTempFile("proxy", ".bin");
		try {
			Dialog parent = new Dialog(app.windowManager.menuFrame, "Proxy Settings...");
			ProxyPreferences preferences = new ProxyPreferences(parent, app);
			preferences.init();
			parent.add(preferences);
			parent.pack();
			preferences.setFilePath(blocker.getPath());
			((TextField) get(preferences, "txtIPAddress")).setText("127.0.0.1");
			((TextField) get(preferences, "txtPort")).setText("3128");
			ActionEvent save = new ActionEvent(get(preferences, "btnSave"), ActionEvent.ACTION_PERFORMED, "Save");
			// The save shows a modal error box, so it runs off this thread while this thread waits
			// for the box.
			Thread t = new Thread(() -> preferences.actionPerformed(save));
			t.start();
			// the error box
			waitFor(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && w.isShowing() && "Error".equals(((Dialog) w).getTitle()))
						return w;
				return null;
			}).dispose();
			t.join(30000);
			// After the error, the parent dialog is still displayable: a failed save does not
			// close it.
			assertTrue(parent.isDisplayable());
			parent.dispose();
		} finally {
			blocker.delete();
		}
	}

	@Test
	public void z_desktopIsSavedAndRestoredAtTheNextLogin() throws Exception {
		// Runs last by name. It opens only TESTMW1, saved by c, so that this watch is the
		// desktop's first entry.
		app.windowManager.closeAllWindows();
		open(() -> app.actionPerformed(command("Market Watch")), null, "TESTMW1");
		added("TESTMW1");
		app.actionPerformed(command("Save Desktop"));
		// The desktop file begins with the window's name and type, separated by '*'.
		assertTrue(new String(Files.readAllBytes(desktop.toPath())).startsWith("TESTMW1*MarketWatch*"));
		app.windowManager.closeAllWindows();
		app.actionPerformed(command("Logout"));
		// Logout is finished only when its status message shows. The pause that follows gives the
		// terminal time before logging in again.
		waitFor(() -> "Logged out successfully.".equals(get(app.showStatus, "statusMsg")) ? Boolean.TRUE : null);
		Thread.sleep(2000);
		login();
		// The second login must reopen TESTMW1 from the saved desktop.
		assertNotNull(added("TESTMW1"));
	}

	/** Trading > Login: fills the trading login window and presses Login; waits for the feed. */
	private static void login() throws Exception {
		// The login window is read before the command so that a new window can be told apart from
		// an old one.
		final Object before = get(app.tradingCalls, "loginWindow");
		app.actionPerformed(command(app.windowManager.loginAction));
		Object window = waitFor(() -> get(app.tradingCalls, "loginWindow") != before ? get(app.tradingCalls, "loginWindow") : null);
		((TextField) get(window, "txtFldLogin")).setText("CL001");
		((TextField) get(window, "txtFldPassword")).setText("pass123");
		((java.awt.event.ActionListener) window).actionPerformed(new ActionEvent(get(window, "buttLogin"),
				ActionEvent.ACTION_PERFORMED, "Login"));
		// Login has finished only when a session id exists and the feed is connected again.
		waitFor(() -> app.tradingCalls.getSessionID() != null && app.feedProcessor.isConnected() ? Boolean.TRUE : null);
		// Each session is recorded so stop() can remove it, including the second login made by z.
		sessions.add(app.tradingCalls.getSessionID());
	}

	/** The market report filters of CL001 on BSE, as the server lists them. */
	private static String filters() throws Exception {
		// The server's own listing is checked, not the dialog, so the asserts show what was
		// stored.
		DataURL list = new DataURL(app.receiveParams.getQBModeMarketReport + "?UserName=CL001&Exchange=BSE", null);
		assertTrue(list.executeURL());
		return list.GetValues();
	}

	/** The newest page of an EOD chart of NSE RELIANCE (Ctrl+F3 on a market watch row), once loaded. */
	private static TAPanel chart() throws Exception {
		// Here Window is the terminal's window class from this package; java.awt.Window is written
		// out in full wherever it is meant.
		Window window = newest("CHART");
		if (window == null) {
			// With no chart open, an EOD chart of NSE RELIANCE is added and then waited for.
			app.addChartPage("RELIANCE", "NSE", null, "EOD");
			window = waitFor(() -> newest("CHART"));
		}
		final Window shown = window;
		final TAPage page = (TAPage) waitFor(() -> shown.getAddedComponent());
		// A page exists before its charts are loaded, so this waits until chartList is non-empty.
		return waitFor(() -> page.chartList.isEmpty() ? null : page.getActiveChart());
	}

	/** Runs what opens the save dialog, types the name and presses Yes. */
	private static void saveAs(Runnable opener, String name) throws Exception {
		// The opener blocks while the save dialog is open, so it runs on its own thread until the
		// dialog closes.
		Thread t = new Thread(opener);
		t.start();
		waitFor(() -> {
			Dialog d = (Dialog) get(app, "saveDialog");
			return d != null && d.isShowing() ? d : null;
		});
		((TextField) get(app, "saveTextField")).setText(name);
		app.actionPerformed(new ActionEvent(get(app, "OKSave"), ActionEvent.ACTION_PERFORMED, "Yes"));
		t.join(30000);
		// The pause gives the save time to finish after the dialog closes, before the caller goes
		// on.
		Thread.sleep(1000);
	}

	/**
	 * Runs what opens the list of saved items, deletes one (if given), opens another and returns
	 * the items the list held before it closed.
	 */
	private static List<String> open(Runnable opener, String delete, String choose) throws Exception {
		Thread t = new Thread(opener);
		t.start();
		final ShowUserPortFolio list = waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof ShowUserPortFolio && w.isShowing())
					return (ShowUserPortFolio) w;
			return null;
		});
		java.awt.List names = (java.awt.List) get(list, "fileList");
		if (delete != null) {
			// The item to delete is selected by its index among the list's current names.
			names.select(Arrays.asList(names.getItems()).indexOf(delete));
			list.actionPerformed(command("Delete"));
		}
		// The names are read after any delete, so a deleted name is absent from the returned list.
		List<String> left = Arrays.asList(names.getItems());
		names.select(left.indexOf(choose));
		list.actionPerformed(command("OK"));
		// Waits up to 30 seconds for the opener to return once OK has closed the list.
		t.join(30000);
		return left;
	}

	/** What the window of that name shows, once added: the terminal lists and shows a window before it adds that. */
	private static Component added(String name) throws Exception {
		return waitFor(() -> {
			Window window = app.windowManager.findWindowByName(name);
			// A window is listed before its component is added, so a window without a component
			// counts as not ready yet.
			return window == null ? null : window.getAddedComponent();
		});
	}

	/**
	 * Returns the first showing window of the given type, or null when none is showing.
	 */
	private static java.awt.Window shown(Class type) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	/**
	 * Takes the last window of that type in the manager's list.
	 */
	private static Window newest(String type) {
		List windows = app.windowManager.getWindowListByType(type);
		return windows.isEmpty() ? null : (Window) windows.get(windows.size() - 1);
	}

	private static ActionEvent command(String command) {
		return new ActionEvent(app, ActionEvent.ACTION_PERFORMED, command);
	}

	private static KeyEvent key(Component c, int code, int modifiers) {
		// keyPressed handlers read only the key code and modifiers, so no character is given.
		return new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
	}

	private static void deleteRow(Grid grid, int row) {
		grid.selectRow(row);
		grid.keyPressed(key(grid, KeyEvent.VK_DELETE, 0));
	}

	/**
	 * Each terminal registers itself as a window listener, and the same terminal may be found on
	 * several frames; duplicates are skipped.
	 */
	private static List<MPApplet> terminals() {
		List<MPApplet> found = new ArrayList<MPApplet>();
		for (Frame f : Frame.getFrames())
			for (Object l : f.getWindowListeners())
				if (l instanceof MPApplet && !found.contains(l))
					found.add((MPApplet) l);
		return found;
	}

	/**
	 * Searches depth first, returning matching components at every level, not only direct
	 * children.
	 */
	private static List<Component> components(Container c, Class type) {
		List<Component> found = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof Container)
				found.addAll(components((Container) child, type));
		}
		return found;
	}

	/**
	 * Polls 200 times at 100 ms intervals, about 20 seconds, and returns the first non-null
	 * result. A check that returns false counts as done, so callers return null until their
	 * condition holds.
	 */
	private static <T> T waitFor(Callable<T> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = done.call();
			if (value != null)
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Looks for the field in the object's class and then each superclass in turn, so private
	 * fields of a superclass can be read too. A field declared lower in the hierarchy hides one of
	 * the same name higher up.
	 */
	private static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
