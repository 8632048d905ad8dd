/*
 * Fills masterMap by copying values straight from like-named ini parameters rather than parsing
 * packed records. startApplication reads SERVERID first and continues only when it is positive. It
 * then copies ListenPort, transport and queue settings, and database settings, in that order.
 * Forward queues are generated per exchange prefix from a base name and a count, and the reverse
 * queue list gets one name-plus-number entry. Failures in the later steps are logged but do not
 * change startApplication's true result.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropLoader {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(PropLoader.class);

	private HashMap<String, String> forwardQueueMap = null;
	private List<String> reverseQueueList = null;
	public HashMap masterMap = null;
	private IniReader iniReader = null;

	/**
	 * Static, so the ID from the latest startApplication call is shared by every instance.
	 */
	public static int applicationID = 0;

	private String serverIP = null;

	/**
	 * Only allocates the collections; no setting is read until startApplication.
	 */
	public PropLoader(IniReader iniReader) {
		String tmp = null;
		forwardQueueMap = new HashMap();
		masterMap = new HashMap();
		reverseQueueList = new ArrayList();
		this.iniReader = iniReader;

	} // end PropLoader

	public boolean startApplication() {
		try {
			// SERVERID must parse to a positive number; 0, a negative or a non-numeric value stops
			// startup with false before anything else is loaded.
			if ((applicationID = loadApplicationInfo(serverIP)) > 0) {

				// ListenPort is copied only when configured; otherwise this class sets no
				// ListenPort key.
				if (iniReader.getParameter("ListenPort") != null) {
					if (getApplicationPort(applicationID)) {
						belmebexLogger.info("Got the receive Port");
					} else {
						belmebexLogger.error("Error on getting the receive port");
					}
				}

				// Transport and database failures are only logged; startup still returns true.
				if (loadTransportInfo(applicationID)) {
					belmebexLogger
							.info("###### Transport Information loaded successfully ######");
				} else {
					belmebexLogger
							.error("###### Error while getting the TransportInfo ,pls check the config and restart the server ###### ");
				}
				if (loadDBInfo(applicationID)) {
					belmebexLogger
							.info("###### DB Information loaded successfully  ######");
				} else {
					belmebexLogger
							.error("###### Error while getting the DBInfo , pls check the config and restart the server ######");
				}
				return true;
			} else {
				belmebexLogger.error("Invalid ApplicationID");
				return false;
			}
		} catch (Exception sqlEx) {
			sqlEx.getStackTrace();
			return false;
		}

	}// end of startApplication();

	private int loadApplicationInfo(String serverIP) {
		int serverID = 0;

		try {
			// Integer.parseInt throws on a null or non-numeric value; the catch reports 0, which
			// startApplication rejects.
			serverID = Integer.parseInt(iniReader.getParameter("SERVERID"));
			masterMap.put("SERVERID", iniReader.getParameter("SERVERID"));
		} catch (Exception e) {
			belmebexLogger
					.error("Exception while getting the ApplicationID : " + e);
			return 0;
		}
		return serverID;
	}// end of LoadApplicationInfo

	private boolean getApplicationPort(int applicationID) {
		try {
			masterMap.put("ListenPort", iniReader.getParameter("ListenPort"));
		} catch (Exception e) {
			belmebexLogger.error("Exception while getting the receive port : "
					+ e);
			return false;
		}
		return true;
	}

	private boolean loadTransportInfo(int applicationID) {
		String tmpQueue = null;
		int tmpInt = 0;
		try {
			// Host names and ISQUEUE are copied without checks.
			masterMap.put("ReverseHostName", iniReader
					.getParameter("ReverseHostName"));
			masterMap.put("ForwardHostName", iniReader
					.getParameter("ForwardHostName"));
			String isQueueStr = iniReader.getParameter("ISQUEUE");
			masterMap.put("ISQUEUE", isQueueStr);
			// QUEUENAME and QUEUENUMBER are both needed; otherwise neither key is set and the list
			// stays empty. The entry joins them directly, e.g. REVQ and 2 give "REVQ2".
			if (iniReader.getParameter("QUEUENAME") == null
					|| iniReader.getParameter("QUEUENUMBER") == null) {
				belmebexLogger
						.error("Reverse Queue Parameter are not Properly defined");
			} else {
				masterMap.put("QUEUENAME", iniReader.getParameter("QUEUENAME"));
				masterMap.put("QUEUENUMBER", iniReader
						.getParameter("QUEUENUMBER"));
				reverseQueueList.add((iniReader.getParameter("QUEUENAME") + iniReader
						.getParameter("QUEUENUMBER")));
			}

			// Processing the Queue for the NSEQueues
			tmpQueue = iniReader.getParameter("NSEQUEUENUMBER");
			// Each exchange block turns count N and a base name into keys PREFIX1 to PREFIXN, e.g.
			// NSEQUEUENUMBER=3 and NSEQUEUENAME=NSEQ give NSE1 to NSEQ1, NSE2 to NSEQ2, NSE3 to
			// NSEQ3; a zero or negative count adds nothing.
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String nseQueueName = iniReader.getParameter("NSEQUEUENAME");
				if (nseQueueName != null && nseQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("NSE" + i), (nseQueueName
									.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the BSEQueues
			tmpQueue = iniReader.getParameter("BSEQUEUENUMBER");
			// A non-numeric count in any block reaches the outer catch, so later blocks and
			// TradeMessagePort are skipped and the method returns false.
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String bseQueueName = iniReader.getParameter("BSEQUEUENAME");
				if (bseQueueName != null && bseQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("BSE" + i), (bseQueueName
									.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the FONSEQueues
			tmpQueue = iniReader.getParameter("FONSEQUEUENUMBER");
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String fonseQueueName = iniReader.getParameter("FONSEQUEUENAME");
				if (fonseQueueName != null && fonseQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("FONSE" + i), (fonseQueueName
									.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the FOBSEQueues
			tmpQueue = iniReader.getParameter("FOBSEQUEUENUMBER");
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String fobseQueueName = iniReader.getParameter("FOBSEQUEUENAME");
				if (fobseQueueName != null && fobseQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("FOBSE" + i), (fobseQueueName
									.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the NCDEXQueues
			tmpQueue = iniReader.getParameter("NCDEXQUEUENUMBER");
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String ncdexQueueName = iniReader.getParameter("NCDEXQUEUENAME");
				if (ncdexQueueName != null && ncdexQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("NCDEX" + i),
									(ncdexQueueName.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the MCXQueues
			tmpQueue = iniReader.getParameter("MCXQUEUENUMBER");
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String mcxQueueName = iniReader
						.getParameter("MCXQUEUENAME");
				if (mcxQueueName != null && mcxQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("MCX" + i),
									(mcxQueueName.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the NMCEQueues
			tmpQueue = iniReader.getParameter("NMCEQUEUENUMBER");
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String nmceQueueName = iniReader
						.getParameter("NMCEQUEUENAME");
				if (nmceQueueName != null && nmceQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("NMCE" + i),
									(nmceQueueName.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Processing the Queue for the CDNSEQueues
			tmpQueue = iniReader.getParameter("CDNSEQUEUENUMBER");
			if ((tmpQueue != null)
					&& ((tmpInt = Integer.parseInt(tmpQueue.trim())) != 0)) {
				String nmceQueueName = iniReader
						.getParameter("CDNSEQUEUENAME");
				if (nmceQueueName != null && nmceQueueName != "") {
					for (int i = 1; i <= tmpInt; i++) {
						try {
							forwardQueueMap.put(("CDNSE" + i),
									(nmceQueueName.trim() + i));
						} catch (Exception e) {
						}
					}
				}
			}

			// Set last, so it is reached only when every count above parsed.
			masterMap.put("TradeMessagePort", iniReader
					.getParameter("TradeMessagePort"));
		} catch (Exception e) {
			belmebexLogger.error("Exception while getting TransportInfo : " + e);
			return false;
		}
		return true;
	}// End of loadTransportInfo

	private boolean loadDBInfo(int applicationID) {

		try {
			// Connection strings are taken whole from the settings, with no template substitution.
			masterMap.put("TickerPlantDBConnection", iniReader
					.getParameter("TickerPlantDBConnection"));
			masterMap.put("TickerPlantDBUser", iniReader
					.getParameter("TickerPlantDBUser"));
			masterMap.put("TickerPlantDBPassword", iniReader
					.getParameter("TickerPlantDBPassword"));
			masterMap.put("ISDEDICATEDDB", iniReader
					.getParameter("ISDEDICATEDDB"));

			masterMap.put("TradingDBConnection", iniReader
					.getParameter("TradingDBConnection"));
			masterMap.put("TradingDBUser", iniReader
					.getParameter("TradingDBUser"));
			masterMap.put("TradingDBPassword", iniReader
					.getParameter("TradingDBPassword"));
		} catch (Exception e) {
			// Only an exception from the settings reader can reach here; absent values are not
			// treated as errors.
			belmebexLogger.error("Exception while loading the DB Info : " + e);
			return false;
		}
		return true;
	}// End of LoadDBInfo

	/**
	 * Returns the live map, keyed by exchange prefix plus index.
	 */
	public HashMap<String, String> getForwardQueueMap() {
		return forwardQueueMap;

	}

	/**
	 * Returns the live list, which gains one entry per loadTransportInfo run when both queue
	 * parameters are set.
	 */
	public List<String> getReverseQueueList() {
		return reverseQueueList;
	}

}
