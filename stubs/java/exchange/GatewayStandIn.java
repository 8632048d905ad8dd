/*
 * Stand-in for the exchange gateways (order adapters that trade at NSE, BSE, ... and cannot be had
 * here). It takes the order packets that TradeAnywhereExecution puts on the forward queues (built by
 * the ORE procedures, see stubs/sql/ore_2_procs.sql:
 * ACTION|TranID|Exchange|Scrip|B/S|Qty|Price|TriggerPrice|Market|ClientCode|TradingAccount|SessionNo|ExchangeOrderNo|RefPrice),
 * plays the exchange for each one, records the answer in the ORE database as a gateway does
 * (OREAddOrderResponse, OREModifyOrderResponse, ORECancelOrderResponse, OREAddTradeResponse) and
 * sends the user a trade message on the reverse path that the user's trading server registered in
 * OREMessageRoutingMaster (queue or UDP), in the form TradeAnywhereTradingMessage.processPacket reads.
 *
 * The exchange here: a new order is confirmed unless its limit price lies outside 20% of the
 * reference price (then rejected); a market order (and one modified to market) trades in full at
 * the reference price; modifications and cancellations are confirmed.
 *
 * Start: java exchange.GatewayStandIn [jdbcUrl [user [password [queue,queue...]]]]
 * (defaults jdbc:mariadb://127.0.0.1:3306/ORERMS_V2, root, "", nse1,bse1,fonse1); queues are the
 * MSMQ stand-in's (system property msmq.dir, the same as the trading server's).
 */
package exchange;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.msmq.MessageQueueException;
import com.belmebex.msmq.Queue;
import com.belmebex.util.BelmebexLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GatewayStandIn implements Runnable {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GatewayStandIn.class);

	/** TradeAnywhereTradingMessage.ORDER and TRADE. */
	private static final int ORDER = 21;
	private static final int TRADE = 26;

	private final String dbUrl, dbUser, dbPassword;
	private final String[] queueNames;
	private final List<Thread> threads = new ArrayList<Thread>();
	private volatile boolean running = false;
	private final AtomicLong exchangeNumbers = new AtomicLong(System.currentTimeMillis() * 10);
	private final AtomicLong messageNumbers = new AtomicLong();

	public GatewayStandIn(String dbUrl, String dbUser, String dbPassword, String[] queueNames) {
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.queueNames = queueNames;
	}

	public static void main(String[] args) throws Exception {
		new GatewayStandIn(args.length > 0 ? args[0] : "jdbc:mariadb://127.0.0.1:3306/ORERMS_V2", args.length > 1 ? args[1] : "root",
				args.length > 2 ? args[2] : "", (args.length > 3 ? args[3] : "nse1,bse1,fonse1").split(",")).start();
	}

	/** One reader thread per forward queue. */
	public synchronized void start() {
		running = true;
		for (String name : queueNames) {
			Thread t = new Thread(this, name.trim());
			threads.add(t);
			t.start();
		}
		belmebexLogger.info("Exchange gateway stand-in serving queues " + String.join(",", queueNames));
	}

	public synchronized void stop() throws InterruptedException {
		running = false;
		for (Thread t : threads)
			t.join();
		threads.clear();
	}

	public void run() {
		String queueName = Thread.currentThread().getName();
		Connection conn = null;
		try {
			Queue queue = new Queue(queueName);
			while (running) {
				String packet;
				try {
					packet = queue.receive(queueName, 500).getMessage();
				} catch (MessageQueueException e) {
					if (e.hresult == MessageQueueException.MQ_ERROR_IO_TIMEOUT)
						continue;
					throw e;
				}
				belmebexLogger.debug("Gateway " + queueName + " received " + packet);
				try {
					if (conn == null || !conn.isValid(2))
						conn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
					process(conn, packet);
				} catch (Exception e) {
					belmebexLogger.warn("Gateway " + queueName + " could not process " + packet + ": " + e, e);
				}
			}
		} catch (MessageQueueException e) {
			belmebexLogger.error("Gateway queue " + queueName + " failed: " + e.getMessage());
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	/** Plays the exchange for one packet. */
	void process(Connection conn, String packet) throws Exception {
		String[] f = packet.split("\\|", -1);
		if (f.length < 14)
			throw new IllegalArgumentException("bad packet");
		String action = f[0], tranId = f[1], exchange = f[2], scrip = f[3], side = f[4], market = f[8], session = f[11];
		int qty = Integer.parseInt(f[5]);
		double price = Double.parseDouble(f[6]);
		double refPrice = Double.parseDouble(f[13]);
		boolean isMarket = isMarket(market);
		String what = exchange + " " + scrip + " " + side + " " + qty + " @ " + (isMarket ? "MARKET" : format(price));
		String text;

		if (action.equals("NEW") || action.equals("EXN")) {
			String exchangeOrderNo = String.valueOf(exchangeNumbers.incrementAndGet());
			boolean outOfRange = !isMarket && price > 0 && refPrice > 0 && Math.abs(price - refPrice) > refPrice * 0.2;
			text = outOfRange ? "Order " + tranId + " rejected by exchange: price outside the 20% band of " + format(refPrice)
					: "Order " + tranId + " confirmed: " + what + ", exchange order " + exchangeOrderNo;
			callResponse(conn, "{call OREAddOrderResponse(?,?,?,?,?,?,?,?)}", tranId, exchange, exchangeOrderNo, outOfRange ? 16283 : 0,
					text, price);
			sendReverse(conn, session, tranId, exchange, ORDER, text);
			if (!outOfRange && isMarket && action.equals("NEW"))
				trade(conn, session, tranId, exchange, scrip, side, qty, refPrice);
		} else if (action.equals("MOD") || action.equals("EXM")) {
			text = "Order " + tranId + " modified: " + what;
			callResponse(conn, "{call OREModifyOrderResponse(?,?,?,?,?,?)}", tranId, exchange, null, 0, text, null);
			sendReverse(conn, session, tranId, exchange, ORDER, text);
			if (isMarket && action.equals("MOD")) {
				int pending = pendingQuantity(conn, tranId);
				if (pending > 0)
					trade(conn, session, tranId, exchange, scrip, side, pending, refPrice);
			}
		} else if (action.equals("CXL") || action.equals("EXC")) {
			text = "Order " + tranId + " cancelled: " + what;
			callResponse(conn, "{call ORECancelOrderResponse(?,?,?,?,?,?)}", tranId, exchange, null, 0, text, null);
			sendReverse(conn, session, tranId, exchange, ORDER, text);
		} else
			throw new IllegalArgumentException("unknown action " + action);
	}

	private void trade(Connection conn, String session, String tranId, String exchange, String scrip, String side, int qty, double price)
			throws Exception {
		String tradeId = String.valueOf(exchangeNumbers.incrementAndGet());
		CallableStatement cs = conn.prepareCall("{call OREAddTradeResponse(?,?,?,?,?,?,?)}");
		cs.setString(1, tranId);
		cs.setString(2, exchange);
		cs.setString(3, tradeId);
		cs.setInt(4, qty);
		cs.setDouble(5, price);
		cs.registerOutParameter(6, Types.INTEGER);
		cs.registerOutParameter(7, Types.VARCHAR);
		cs.execute();
		int code = cs.getInt(6);
		String message = cs.getString(7);
		cs.close();
		if (code != 0)
			throw new SQLException("OREAddTradeResponse: " + message);
		sendReverse(conn, session, tranId, exchange, TRADE,
				"Trade " + tradeId + " on order " + tranId + ": " + exchange + " " + scrip + " " + side + " " + qty + " @ " + format(price));
	}

	private void callResponse(Connection conn, String sql, String tranId, String exchange, String exchangeOrderNo, int code,
			String text, Double price) throws SQLException {
		CallableStatement cs = conn.prepareCall(sql);
		int i = 1;
		cs.setString(i++, tranId);
		cs.setString(i++, exchange);
		if (price != null)
			cs.setString(i++, exchangeOrderNo);
		cs.setInt(i++, code);
		cs.setString(i++, text);
		if (price != null)
			cs.setDouble(i++, price);
		cs.registerOutParameter(i, Types.INTEGER);
		cs.registerOutParameter(i + 1, Types.VARCHAR);
		cs.execute();
		int result = cs.getInt(i);
		String message = cs.getString(i + 1);
		cs.close();
		if (result != 0)
			throw new SQLException(sql + ": " + message);
	}

	private int pendingQuantity(Connection conn, String tranId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select Qty - TradedQty from OREOrders where TranID = ?");
		ps.setString(1, tranId);
		ResultSet rs = ps.executeQuery();
		int pending = rs.next() ? rs.getInt(1) : 0;
		ps.close();
		return pending;
	}

	/**
	 * Sends "ORE^*^user^TranID^Exchange^type^num dd/MM/yyyy~HH:mm:ss~text$text" to the server the
	 * session logged in through.
	 */
	private void sendReverse(Connection conn, String session, String tranId, String exchange, int type, String text) throws Exception {
		PreparedStatement ps = conn.prepareStatement("select s.LoginName, r.TransportFlag, r.QueueId, r.ServerIP, r.ServerPort "
				+ "from ORESessions s join OREMessageRoutingMaster r on r.ServerId = s.ServerID where s.SessionNo = ?");
		ps.setString(1, session);
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			ps.close();
			belmebexLogger.warn("Gateway: no reverse route for session " + session + ", message dropped: " + text);
			return;
		}
		String user = rs.getString(1);
		int transport = rs.getInt(2);
		String queueId = rs.getString(3), serverIP = rs.getString(4);
		int serverPort = rs.getInt(5);
		ps.close();
		text = text.replace('^', ' ').replace('$', ' ');
		String message = "ORE^*^" + user + "^" + tranId + "^" + exchange + "^" + type + "^" + messageNumbers.incrementAndGet() + " "
				+ new SimpleDateFormat("dd/MM/yyyy~HH:mm:ss").format(new Date()) + "~" + text + "$" + text;
		if (transport == 1) {
			Queue reverse = new Queue("DIRECT=OS:" + serverIP + "\\" + queueId);
			reverse.send(message, reverse.getName());
			reverse.close();
		} else {
			DatagramSocket socket = new DatagramSocket();
			byte[] data = message.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(serverIP), serverPort));
			socket.close();
		}
		belmebexLogger.debug("Gateway sent to " + user + ": " + message);
	}

	private static boolean isMarket(String market) {
		String m = market.trim().toUpperCase();
		return m.equals("1") || m.equals("M") || m.equals("MKT") || m.equals("MARKET") || m.equals("RL-MKT");
	}

	private static String format(double value) {
		return String.format("%.2f", value);
	}
}
