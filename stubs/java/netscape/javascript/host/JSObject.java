package netscape.javascript.host;

import java.applet.Applet;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

/**
 * Stand-in for the browser host of the applet: the Java Plug-in's
 * netscape.javascript.JSObject.getWindow(Applet), gone from JDK 17 (its package now belongs to
 * the module jdk.jsobject, so the stand-in lives here). There is no page to run script in: the
 * window of an applet only writes the script that the applet hands it to the log.
 */
public class JSObject {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(JSObject.class);

	private final Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	/** the window of the page that holds the applet */
	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	/** runs script in the page: here it is only logged */
	public Object eval(String script) {
		belmebexLogger.info("page script of " + applet.getClass().getName() + ": " + script);
		// Always null; the real eval returns the script's result.
		return null;
	}
}
