/*
 * Stand-in for the exchange feed publishers: the hosts that broadcast an exchange's quotes, market
 * depth, news and messages as UDP datagrams to the trading and feed server's ReceivePort (read there
 * by httptradingserver.FeedReader -> FeedCascade -> ValidatePacket); they cannot be had here.
 *
 * It reads a quote file (conf/quotes.txt describes its lines) and sends each of its packets as
 *     service^group^user^key^ SOH length^packet ETX
 * with service, group and user "*" (every feed user) and the key that the feed users add (source.1!code
 * for quotes, source.1!code~series id for derivative quotes, source.2!code for market depth, "*" for news
 * and messages). The packet is the text packet that broadcast.datafeed.FeedReader interprets (1 quote,
 * 11 derivative quote, 10 market depth, 2 or 7 news, 5 broadcast message), its fields in the layouts
 * (packet type 1, 5 for derivatives) and with the source numbers of the feeds
 * description class that the server's settings name (FeedsDescriptionClass), followed for quotes and
 * depth by the count of packets sent and the tick count of the key.
 * Datagrams go out as the quote file's Packing says: PLAIN (a packet a datagram), PACKED (0x40|n,
 * exchange code, packet counter, then n times length and packet) or LZO (0x80|n, uncompressed length,
 * then n packages of the packed form compressed with LZO1X).
 *
 * Start (in conf/): java exchange.FeedPublisher [quoteFile [serverSettings]]
 * (defaults quotes.txt and HTTPTradingServer.properties; the datagrams go to its first ReceivePort).
 */
package exchange;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.util.BelmebexLogger;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.lzo_uintp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class FeedPublisher {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FeedPublisher.class);

	private static final int PACKEDMASK = 0x40;
	private static final int COMPRESSEDMASK = 0x80;
	private static final char STARTOFPACKET = 25, ENDOFPACKET = 26;
	private static final String HEADER = "*^*^*^";
	// The server's FeedReader receives into 2560 bytes, and LZO1X may grow data by n/16 + 67 bytes.
	private static final int MAXPACKED = 2560 - 10, MAXUNCOMPRESSED = 2300, MAXPACKETS = 0x3F;

	private final ExchangeFeedsInterface feeds;
	private final DatagramSocket socket;
	private InetAddress host;
	private int port;
	private String packing = "PLAIN";
	long interval = 1000;
	private int repeat = 0;
	final List<List<String>> ticks = new ArrayList<List<String>>();
	private final Map<Integer, Long> exchangeCounters = new HashMap<Integer, Long>();
	private final Map<String, Long> tickCounts = new HashMap<String, Long>();
	private long packetCount = 0;
	private int newsID = 0, messageNo = 0;
	private final LzoCompressor1x_1 compressor = new LzoCompressor1x_1();

	/** Reads the quote file; the port and the packet layouts come from the server's settings. */
	public FeedPublisher(File quoteFile, Properties serverSettings) throws Exception {
		port = Integer.parseInt(new StringTokenizer(serverSettings.getProperty("ReceivePort"), ",").nextToken().trim());
		feeds = (ExchangeFeedsInterface) Class.forName(serverSettings.getProperty("FeedsDescriptionClass",
				"com.belmebex.mp2kmobile.TradingFeeds").trim()).newInstance();
		feeds.initialize(serverSettings.getProperty("HistoryExchangeList", "NSE^BSE"));
		String hostName = "127.0.0.1";
		List<String> tick = null;
		BufferedReader in = new BufferedReader(new FileReader(quoteFile));
		String line;
		int pos;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			if (line.equalsIgnoreCase("TICK")) {
				ticks.add(tick = new ArrayList<String>());
			} else if (line.indexOf('|') != -1) {
				if (tick == null)
					ticks.add(tick = new ArrayList<String>());
				tick.add(line);
			} else if ((pos = line.indexOf('=')) != -1) {
				String name = line.substring(0, pos).trim(), value = line.substring(pos + 1).trim();
				if (name.equalsIgnoreCase("Host"))
					hostName = value;
				else if (name.equalsIgnoreCase("Packing"))
					packing = value.toUpperCase();
				else if (name.equalsIgnoreCase("Interval"))
					interval = Long.parseLong(value);
				else if (name.equalsIgnoreCase("Repeat"))
					repeat = Integer.parseInt(value);
			}
		}
		in.close();
		host = InetAddress.getByName(hostName);
		socket = new DatagramSocket();
		belmebexLogger.info("Feed publisher: " + ticks.size() + " ticks to " + hostName + ":" + port + ", " + packing);
	}

	/** Sends the ticks in turn, Interval ms apart, Repeat times (0: until stopped). */
	public void run() throws Exception {
		for (int round = 0; repeat == 0 || round < repeat; round++) {
			for (int i = 0; i < ticks.size(); i++) {
				send(ticks.get(i));
				Thread.sleep(interval);
			}
		}
		socket.close();
	}

	void send(List<String> lines) throws Exception {
		Map<Integer, List<byte[]>> packets = new LinkedHashMap<Integer, List<byte[]>>();
		Date now = new Date();
		int datagrams = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] fields = lines.get(i).split("\\|");
			int source = sourceNumber(fields[0].equalsIgnoreCase("DEPTH") ? feeds.MDepthSources : feeds.quoteSources,
					fields[1]);
			byte[] packet = makePacket(fields, source, now).getBytes();
			if (packing.equals("PLAIN")) {
				sendDatagram(packet, packet.length);
				datagrams++;
				continue;
			}
			if (!packets.containsKey(source))
				packets.put(source, new ArrayList<byte[]>());
			packets.get(source).add(packet);
		}
		List<byte[]> packages = new ArrayList<byte[]>();
		int limit = packing.equals("LZO") ? MAXUNCOMPRESSED : MAXPACKED;
		for (Map.Entry<Integer, List<byte[]>> exchange : packets.entrySet()) {
			List<byte[]> list = exchange.getValue();
			for (int first = 0, last; first < list.size(); first = last) {
				int size = 10 + 2 + list.get(first).length;
				for (last = first + 1; last < list.size() && last - first < MAXPACKETS
						&& size + 2 + list.get(last).length <= limit; last++)
					size += 2 + list.get(last).length;
				packages.add(makePackage(exchange.getKey(), list.subList(first, last)));
			}
		}
		if (packing.equals("PACKED")) {
			for (int i = 0; i < packages.size(); i++) {
				byte[] pack = packages.get(i);
				pack[0] |= PACKEDMASK;
				sendDatagram(pack, pack.length);
				datagrams++;
			}
		} else if (packing.equals("LZO")) {
			for (int first = 0, last; first < packages.size(); first = last) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				data.write(packages.get(first));
				for (last = first + 1; last < packages.size() && last - first < MAXPACKETS
						&& data.size() + packages.get(last).length <= MAXUNCOMPRESSED; last++)
					data.write(packages.get(last));
				byte[] in = data.toByteArray();
				byte[] out = new byte[3 + in.length + in.length / 16 + 64 + 3];
				lzo_uintp outLen = new lzo_uintp(out.length - 3);
				compressor.compress(in, 0, in.length, out, 3, outLen);
				out[0] = (byte) (COMPRESSEDMASK | (last - first));
				out[1] = (byte) (in.length >> 8);
				out[2] = (byte) in.length;
				sendDatagram(out, 3 + outLen.value);
				datagrams++;
			}
		}
		belmebexLogger.debug("Feed publisher: sent " + lines.size() + " packets in " + datagrams + " datagrams");
	}

	/** count (low six bits), exchange code, packet counter of the exchange, then length and bytes of each packet */
	private byte[] makePackage(int exchangeCode, List<byte[]> list) throws Exception {
		Long counter = exchangeCounters.get(exchangeCode);
		counter = (counter == null) ? 1 : counter + 1;
		exchangeCounters.put(exchangeCode, counter);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(list.size());
		out.writeByte(exchangeCode);
		out.writeLong(counter);
		for (int i = 0; i < list.size(); i++) {
			out.writeShort(list.get(i).length);
			out.write(list.get(i));
		}
		out.close();
		return bytes.toByteArray();
	}

	private void sendDatagram(byte[] data, int length) throws Exception {
		socket.send(new DatagramPacket(data, length, host, port));
	}

	/**
	 * QUOTE|exchange|code|Field=value|...    DEPTH|exchange|code|Field=value Field=value ...|... (a level each)
	 * NEWS|exchange|category|headline|URL or text    BROADCAST|exchange|message
	 */
	private String makePacket(String[] fields, int source, Date now) {
		SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		String dateTime = date.format(now) + " " + time.format(now);
		String kind = fields[0].trim().toUpperCase();
		String exchange = fields[1].trim().toUpperCase();
		StringBuffer packet = new StringBuffer();
		String key = "*";
		if (kind.equals("QUOTE")) {
			String code = fields[2].trim().toUpperCase();
			Map<String, String> values = values(fields, 3, "|");
			if (!values.containsKey("%Change") && values.containsKey("LTP") && values.containsKey("Close")) {
				double close = Double.parseDouble(values.get("Close"));
				if (close != 0)
					values.put("%Change", String.format(Locale.ENGLISH, "%.2f", (Double.parseDouble(values.get("LTP")) - close) * 100 / close));
			}
			int pos = code.indexOf('~');
			if (pos == -1) {
				packet.append("1^").append(source).append("^1^").append(dateTime).append('^').append(code).append('^');
				appendValues(packet, layout(feeds.quotePacketTypes, exchange, "1"), values);
			} else {
				// a derivative contract, code~series id (F:1-Mon, O:1-Mon:CE:25000): the exchange's derivative quote
				packet.append("11^").append(source).append("^5^").append(dateTime).append('^').append(code.substring(0, pos));
				packet.append('^').append(code.substring(pos + 1)).append('^');
				appendValues(packet, layout(feeds.quotePacketTypes, exchange, "5"), values);
			}
			key = source + ".1!" + code;
		} else if (kind.equals("DEPTH")) {
			String code = fields[2].trim().toUpperCase();
			String[] layout = layout(feeds.MDepthPacketTypes, exchange, "1");
			packet.append("10^").append(source).append("^1^").append(dateTime).append('^').append(code).append('^');
			packet.append(fields.length - 3).append('^');
			for (int i = 3; i < fields.length; i++)
				appendValues(packet, layout, values(fields[i].trim().split("\\s+"), 0, " "));
			key = source + ".2!" + code;
		} else if (kind.equals("NEWS")) {
			String text = fields.length > 4 ? fields[4].trim() : "";
			boolean url = text.toLowerCase().startsWith("http");
			packet.append(url ? "7^" : "2^").append(source).append('^').append(++newsID).append('^');
			packet.append(date.format(now)).append('^').append(time.format(now)).append('^').append(exchange).append('^');
			packet.append(fields[2].trim()).append('^').append(fields[3].trim()).append('^');
			packet.append(url ? text : "").append("^^").append(url ? "" : text).append('^');
		} else if (kind.equals("BROADCAST")) {
			packet.append("5^").append(++messageNo).append(' ').append(date.format(now)).append('~').append(time.format(now));
			packet.append('~').append(fields[2].trim()).append('^');
		} else {
			throw new IllegalArgumentException("Unknown line in the quote file: " + kind);
		}
		if (!key.equals("*")) {
			Long ticks = tickCounts.get(key);
			tickCounts.put(key, ticks = (ticks == null) ? 1 : ticks + 1);
			packet.append(++packetCount).append('^').append(ticks).append('^');
		}
		return HEADER + key + "^" + STARTOFPACKET + packet.length() + "^" + packet + ENDOFPACKET;
	}

	private static Map<String, String> values(String[] fields, int from, String delimiter) {
		Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = from, pos; i < fields.length; i++) {
			if ((pos = fields[i].indexOf('=')) == -1)
				throw new IllegalArgumentException("Field=value expected: " + fields[i] + " (fields separated by '" + delimiter + "')");
			values.put(fields[i].substring(0, pos).trim(), fields[i].substring(pos + 1).trim());
		}
		return values;
	}

	private static void appendValues(StringBuffer packet, String[] layout, Map<String, String> values) {
		for (int i = 0; i < layout.length; i++) {
			String value = values.get(layout[i]);
			packet.append(value == null ? "" : value).append('^');
		}
	}

	/** The fields of a packet type of the exchange, from entries "EXCHANGE^type^field,field,..." */
	private static String[] layout(String[] packetTypes, String exchange, String type) {
		for (int i = 0; i < packetTypes.length; i++) {
			String[] entry = packetTypes[i].split("\\^");
			if (entry[0].trim().equalsIgnoreCase(exchange) && entry[1].trim().equals(type))
				return entry[2].split(",");
		}
		throw new IllegalArgumentException("No packet layout " + type + " for " + exchange);
	}

	/** The number of the exchange in a list "NAME,number,NAME,number,..." */
	private static int sourceNumber(String sources, String exchange) {
		StringTokenizer st = new StringTokenizer(sources, ",");
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim(), number = st.nextToken().trim();
			if (name.equalsIgnoreCase(exchange.trim()))
				return Integer.parseInt(number);
		}
		throw new IllegalArgumentException("Unknown exchange " + exchange);
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(args.length > 1 ? args[1] : "HTTPTradingServer.properties");
		settings.load(in);
		in.close();
		new FeedPublisher(new File(args.length > 0 ? args[0] : "quotes.txt"), settings).run();
	}
}
