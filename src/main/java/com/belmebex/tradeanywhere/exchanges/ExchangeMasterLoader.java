package com.belmebex.tradeanywhere.exchanges;

/**
 * Base for per-exchange loaders. Call initiliaze before load so that the file name, event
 * interface and master loader are set.
 */
public abstract class ExchangeMasterLoader {
	
	private String scripFileName = null;
	private ExchangeLoaderEventInterface evtInterface = null;
	private MasterLoader masterLoader = null;

	/**
	 * Constructor.
	 */
	public ExchangeMasterLoader() {
	}

	/**
	 *  Initialize required by Exchanges loaders.
	 * 
	 * @param fileName
	 *            Filename required by Exchange Loader
	 * @param interf
	 *            event interface receiving messages, packets and codes
	 * @param loader
	 *            master loader
	 */
	public void initiliaze(String fileName, ExchangeLoaderEventInterface interf, MasterLoader loader) {

		// load uses all three values set here. BSEExchangeMaster dereferences the master loader,
		// so a null loader makes its load fail.
		scripFileName = fileName;
		evtInterface = interf;
		masterLoader = loader;
	}

	/**
	 * load all data related to current exchange 
	 */
	public abstract boolean load();

	/**
	 * Returns Implementation classInstance Specific ExchangeLoader
	 * 
	 * @param exchLoaderClass
	 * @return new instance of the named loader class
	 * @throws Exception
	 */
	public static ExchangeMasterLoader getExchangeLoaderInstance(String exchLoaderClass) throws Exception {
		
		// The class must extend ExchangeMasterLoader and be instantiable without arguments.
		// Otherwise reflection throws or the cast throws ClassCastException. The new instance
		// still needs initiliaze.
		ExchangeMasterLoader eml = (ExchangeMasterLoader) Class.forName(exchLoaderClass).newInstance();
		return eml;
	}

	/**
	 * Passes a message to the event interface, if set.
	 * 
	 * @param msg
	 */
	public void displayMessage(String msg) {

		// With no interface set, messages, packets and codes are dropped, so a loader can run
		// without a listener.
		if (evtInterface != null)
			evtInterface.exchgLoaderMessage(msg);
	}

	/**
	 * Adds Packet in the Exchanges Scrip List.
	 * 
	 * @param exchange
	 * @param UMCCode
	 * @param packet
	 * @param futures
	 * @param fromHistory
	 */
	public void addPacket(String exchange, String UMCCode, String packet, boolean futures, boolean fromHistory) {

		if (evtInterface != null)
			evtInterface.addPacket(exchange, UMCCode, packet, futures, fromHistory);
	}

	/**
	 * Adds Scrip Code in the Exchanges Scrip List.
	 * 
	 * @param exchange
	 * @param scripCode
	 * @param scripName
	 */
	public void addScripCode(String exchange, String scripCode, String scripName) {

		if (evtInterface != null)
			evtInterface.addScripCode(exchange, scripCode, scripName);
	}

	/**
	 * Adds Series Code in the Exchanges Scrip List.
	 * 
	 * @param exchange
	 * @param scripCode
	 * @param seriesCode
	 */
	public void addSeriesCode(String exchange, String scripCode, String seriesCode) {

		if (evtInterface != null)
			evtInterface.addSeriesCode(exchange, scripCode, seriesCode);
	}

	public String getScripFileName() {
		return scripFileName;
	}

	public void setScripFileName(String scripFileName) {
		this.scripFileName = scripFileName;
	}

	public ExchangeLoaderEventInterface getEvtInterface() {
		return evtInterface;
	}

	public void setEvtInterface(ExchangeLoaderEventInterface evtInterface) {
		this.evtInterface = evtInterface;
	}

	public MasterLoader getMasterLoader() {
		return masterLoader;
	}

	public void setMasterLoader(MasterLoader masterLoader) {
		this.masterLoader = masterLoader;
	}
}
