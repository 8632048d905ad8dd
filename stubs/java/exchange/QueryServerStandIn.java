/*
 * Stand-in for the BSE query servers: the hosts that the trading and feed server asks, through its
 * QueryForInformation plug-in (services.BSEQueryForInformation; settings QueryForInformation,
 * NoOfQueryServers, QueryServerIP-n, QueryServerPort-n), for the market depth of a BSE scrip that a feed
 * user wants (a TCP connection carrying ADD^code ETX) and that nobody wants any more (DELETE^code ETX);
 * they answer by publishing that depth into the server's feed. They cannot be had here.
 *
 * It takes the queries on QueryServerPort-0 of the server settings and sends, every Interval of the quote
 * file, the BSE market depth lines (DEPTH|BSE|code|...) of the quote file for each scrip asked for to the
 * server's ReceivePort, as exchange.FeedPublisher sends them.
 *
 * Start (in conf/): java exchange.QueryServerStandIn [quoteFile [serverSettings]]
 * (defaults quotes.txt and HTTPTradingServer.properties).
 */
package exchange;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class QueryServerStandIn implements Runnable {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(QueryServerStandIn.class);

	private static final char ENDOFCOMMAND = 26;

	private final FeedPublisher publisher;
	private final ServerSocket listener;
	private final Set<String> queried = Collections.synchronizedSet(new HashSet<String>());

	public QueryServerStandIn(File quoteFile, Properties serverSettings) throws Exception {
		publisher = new FeedPublisher(quoteFile, serverSettings);
		listener = new ServerSocket(Integer.parseInt(serverSettings.getProperty("QueryServerPort-0").trim()));
		belmebexLogger.info("Query server: listening on port " + listener.getLocalPort());
	}

	/** Takes the queries: one connection each, commands ended by ETX. */
	public void run() {
		while (true) {
			try {
				Socket socket = listener.accept();
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1)
					bytes.write(b);
				socket.close();
				StringTokenizer commands = new StringTokenizer(bytes.toString(), String.valueOf(ENDOFCOMMAND));
				while (commands.hasMoreTokens()) {
					String[] command = commands.nextToken().trim().split("\\^");
					if (command.length < 2)
						continue;
					if (command[0].equalsIgnoreCase("ADD"))
						queried.add(command[1].trim().toUpperCase());
					else if (command[0].equalsIgnoreCase("DELETE"))
						queried.remove(command[1].trim().toUpperCase());
					belmebexLogger.info("Query server: " + command[0] + " " + command[1] + ", depth sent for " + queried);
				}
			} catch (Exception e) {
				belmebexLogger.warn("Query server: " + e.getLocalizedMessage());
			}
		}
	}

	/** Sends the depth of the scrips asked for, tick by tick of the quote file. */
	public void publish() throws Exception {
		while (true) {
			for (int i = 0; i < publisher.ticks.size(); i++) {
				List<String> lines = new ArrayList<String>();
				for (String line : publisher.ticks.get(i)) {
					String[] fields = line.split("\\|");
					if (fields[0].equalsIgnoreCase("DEPTH") && fields[1].trim().equalsIgnoreCase("BSE")
							&& queried.contains(fields[2].trim().toUpperCase()))
						lines.add(line);
				}
				if (!lines.isEmpty())
					publisher.send(lines);
				Thread.sleep(publisher.interval);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(args.length > 1 ? args[1] : "HTTPTradingServer.properties");
		settings.load(in);
		in.close();
		QueryServerStandIn queryServer = new QueryServerStandIn(new File(args.length > 0 ? args[0] : "quotes.txt"), settings);
		new Thread(queryServer, "Query server").start();
		queryServer.publish();
	}
}
