/*
 * Copies config.properties and check.properties from conf/ into a new temporary folder, writes the
 * terminal's settings there with a port from ServerProcess.freePort and an absolute image folder,
 * and runs InTerminalFolder in a child JVM with that folder as its working directory, so the
 * terminal's relative file names resolve inside it. The parent waits up to 120 seconds and fails
 * on a non-zero exit code, showing the child's merged output. In the child, startTerminal builds
 * one MPApplet that both tests share: one submits Help > Configure and reads the rewritten
 * settings file, the other saves a proxy and checks that an HTTP request reaches it.
 */
package com.belmebex.mp2kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.util.Configurator;
import com.belmebex.util.dataurl.DataURL;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The terminal's jobs that read and write files of its working folder (Help > Configure with
 * config.properties and check.properties, File > Connection Preferences with ProxySettings.bin):
 * InTerminalFolder runs in a child JVM whose working folder holds a copy of those files of conf/
 * and the terminal's settings, its feed on a closed port. Needs a display (xvfb-run).
 */
public class TerminalSettingsFilesTest {

	@Test
	public void configureAndConnectionPreferencesWorkInTheTerminalsFolder() throws Exception {
		// Skips instead of failing where there is no display, since the child opens AWT windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("terminalfolder").toFile();
		for (String name : new String[] {"config.properties", "check.properties"})
			Files.copy(new File("conf", name).toPath(), new File(dir, name).toPath());
		// (?m) makes ^ and $ match at each line, so only the USERTCPPORT and IMAGESBASE lines are
		// replaced.
		String settings = new String(Files.readAllBytes(new File("conf/tradeanywhere.properties").toPath()))
				.replaceAll("(?m)^USERTCPPORT=.*$", "USERTCPPORT=" + ServerProcess.freePort())
				.replaceAll("(?m)^IMAGESBASE=.*$", "IMAGESBASE=" + new File("conf").getAbsolutePath());
		Files.write(new File(dir, "tradeanywhere.properties").toPath(), settings.getBytes());

		StringBuilder classPath = new StringBuilder();
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
			classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(entry.endsWith("*")
					? new File(entry.substring(0, entry.length() - 1)).getAbsolutePath() + File.separator + "*"
					: new File(entry).getAbsolutePath());
		File log = new File(dir, "junit.log");
		// The splash image goes as an absolute path in a system property, because relative paths
		// in the child resolve against the temporary folder.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsplash="
				+ new File("conf/images/MP2KSplash.gif").getAbsolutePath(), "-cp", classPath.toString(), "org.junit.runner.JUnitCore",
				InTerminalFolder.class.getName()).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// After a timeout the child is killed and waited for, so exitValue below does not throw
		// for a running process.
		if (!child.waitFor(120, TimeUnit.SECONDS))
			child.destroyForcibly().waitFor();
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, child.exitValue());
	}

	/** Run by the test above in the terminal's working folder. */
	public static class InTerminalFolder {
		private static MPApplet app;

		@BeforeClass
		public static void startTerminal() throws Exception {
			// A relative name, read from the child's working folder.
			MPApplet.loadIni("tradeanywhere.properties");
			app = new MPApplet();
			app.exeUserName = "";
			app.exeUserPWD = "";
			app.isApplication = true;
			// splash is private, so it is set by reflection before init.
			Field splash = MPApplet.class.getDeclaredField("splash");
			splash.setAccessible(true);
			splash.set(app, new Splash(System.getProperty("splash")));
			app.init();
		}

		/**
		 * Looks only at the object's own class; a field declared in a superclass throws
		 * NoSuchFieldException.
		 */
		private static Object get(Object o, String name) throws Exception {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}

		@Test
		public void configureEditsTheTerminalSettings() throws Exception {
			app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "Configure"));
			// Read right after the "Configure" action, so it relies on that action having set the
			// static instance.
			final Configurator configure = Configurator.configInstance;
			assertEquals("TradeAnywhere Configuration", configure.frame.getTitle());
			// The settings' fields are found by component name, which is the settings key.
			for (Component c : configure.componentList)
				if ("USERTCPPORT".equals(c.getName()))
					((JTextField) c).setText("9191");
			// Submit runs on its own thread because it shows a modal Information dialog; the loop
			// below disposes it, checking every 100 ms for at most 10 seconds.
			Thread submit = new Thread(() -> configure.actionPerformed(new ActionEvent(configure.submit, ActionEvent.ACTION_PERFORMED, "Submit")));
			submit.start();
			// "Successfully Configured. Please restart ..."
			for (int i = 0; i < 100 && submit.isAlive(); i++) {
				Thread.sleep(100);
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && "Information".equals(((JDialog) w).getTitle()))
						w.dispose();
			}
			submit.join(5000);
			// The newline on each side makes the match cover a whole line, not a longer value that
			// starts with 9191.
			assertTrue(new String(Files.readAllBytes(new File("tradeanywhere.properties").toPath())).contains("\nUSERTCPPORT=9191\n"));
			// The new port is also applied to the running terminal's receiveParams.
			assertEquals("9191", app.receiveParams.userTCPPort);
		}

		@Test
		public void savedProxyIsAppliedToTheTerminalsRequests() throws Exception {
			// a local proxy on a port of at most four digits, as the dialog takes them
			ServerSocket proxy = null;
			// Starts at a random port from 9000 to 9899 and counts up until a ServerSocket binds;
			// a failed bind is swallowed and the next port tried.
			for (int port = 9000 + (int) (Math.random() * 900); proxy == null; port++)
				try {
					proxy = new ServerSocket(port);
				} catch (Exception e) {
				}
			// the dialog as File > Connection Preferences opens it (that menu also reconnects the feed)
			ProxyPreferences preferences = new ProxyPreferences(new Dialog(app.windowManager.menuFrame, "Proxy Settings..."), app);
			preferences.init();
			((TextField) get(preferences, "txtIPAddress")).setText("127.0.0.1");
			((TextField) get(preferences, "txtPort")).setText(String.valueOf(proxy.getLocalPort()));
			preferences.actionPerformed(new ActionEvent(get(preferences, "btnSave"), ActionEvent.ACTION_PERFORMED, "Save"));

			// The request runs on its own thread because accept below blocks; its failure is
			// ignored, as the proxy closes without answering.
			new Thread(() -> {
				try {
					new DataURL("http://127.0.0.1:1/Services/TickerPlantServices.getUMC?tickerList=INFY", null).executeURL();
				} catch (Exception e) {
				}
			}).start();
			// Makes accept throw after 10 seconds instead of hanging if no request arrives.
			proxy.setSoTimeout(10000);
			Socket request = proxy.accept();
			// A request through a proxy carries the absolute URL in its request line, which shows
			// DataURL went through the saved proxy.
			assertEquals("GET http://127.0.0.1:1/Services/TickerPlantServices.getUMC?tickerList=INFY HTTP/1.0",
					new BufferedReader(new InputStreamReader(request.getInputStream())).readLine());
			request.close();
			proxy.close();
		}
	}
}
