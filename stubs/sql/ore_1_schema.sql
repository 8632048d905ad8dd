-- ORE trading database (ORERMS_V2) and the underlying-limits database, for the SQL Server stand-in.
-- Tables behind the procedures that com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution
-- calls (ore_2_procs.sql) and the ones it queries itself (dealermaster, dealerclientmaster,
-- GlobalDealerActiveClientMap, OREMessageRoutingMaster, UnderlyingExchangeList).
-- Loading this file resets these tables.

CREATE DATABASE IF NOT EXISTS ORERMS_V2;
USE ORERMS_V2;

-- Trading servers (SPC server ids) that clients are attached to; GetServers answers from here.
DROP TABLE IF EXISTS OREServerMaster;
CREATE TABLE OREServerMaster (
	ServerID INT NOT NULL PRIMARY KEY,
	ServerName VARCHAR(50) NOT NULL
);

-- Where each running trading server takes its reverse messages (written by HTTPTradingServer on
-- start; the seed holds the shipped server's): TransportFlag 1 = queue QueueId on host ServerIP, 2 = UDP to ServerIP:ServerPort.
DROP TABLE IF EXISTS OREMessageRoutingMaster;
CREATE TABLE OREMessageRoutingMaster (
	ServerId INT NOT NULL,
	TransportFlag INT NOT NULL,
	QueueId VARCHAR(100),
	ServerIP VARCHAR(50),
	ServerPort INT
);

-- Clients and dealers. ClientType: C = client, D = dealer, A = global dealer. Passwords are kept as
-- SHA2(LoginName + password).
DROP TABLE IF EXISTS OREClientMaster;
CREATE TABLE OREClientMaster (
	ClientCode VARCHAR(20) NOT NULL PRIMARY KEY,
	LoginName VARCHAR(30) NOT NULL UNIQUE,
	ClientName VARCHAR(100) NOT NULL,
	IntroductoryID VARCHAR(20),
	ClientType CHAR(1) NOT NULL DEFAULT 'C',
	UserType VARCHAR(20) NOT NULL DEFAULT 'CLIENT',
	Password VARCHAR(64) NOT NULL,
	TradePassword VARCHAR(64),
	MustChangePassword TINYINT NOT NULL DEFAULT 0,
	FailedAttempts INT NOT NULL DEFAULT 0,
	Locked TINYINT NOT NULL DEFAULT 0,
	ServerID INT NOT NULL DEFAULT 1,
	AccRefCode VARCHAR(20),
	IsMarketMaker CHAR(1) NOT NULL DEFAULT 'N',
	AMOBulkAllowed INT NOT NULL DEFAULT 0,
	DeliveryAllowed INT NOT NULL DEFAULT 1,
	IsArbitrage TINYINT NOT NULL DEFAULT 0,
	Email VARCHAR(100),
	Mobile VARCHAR(20)
);

-- The exchanges a client may trade on, with its trading account and the choices the terminal
-- offers there (lists separated by ^).
DROP TABLE IF EXISTS OREClientExchanges;
CREATE TABLE OREClientExchanges (
	ClientCode VARCHAR(20) NOT NULL,
	Exchange VARCHAR(10) NOT NULL,
	TradingAccount VARCHAR(20) NOT NULL,
	MarketSegments VARCHAR(100),
	DeliveryTerms VARCHAR(100),
	OrderTerms VARCHAR(100),
	Currency VARCHAR(10),
	ProductTypes VARCHAR(100),
	OrderTypes VARCHAR(100),
	Instruments VARCHAR(100),
	OptionTypes VARCHAR(100),
	ExpiryDates VARCHAR(200),
	PRIMARY KEY (ClientCode, Exchange)
);

-- Funds of a client, for the margin checks and reports.
DROP TABLE IF EXISTS OREClientLimits;
CREATE TABLE OREClientLimits (
	ClientCode VARCHAR(20) NOT NULL PRIMARY KEY,
	LedgerBalance DECIMAL(18,2) NOT NULL DEFAULT 0,
	FundsWithdrawal DECIMAL(18,2) NOT NULL DEFAULT 0,
	IntradayMultiplier DECIMAL(6,2) NOT NULL DEFAULT 1
);

-- Exchanges: the forward queue number that orders for it go to.
DROP TABLE IF EXISTS OREExchangeMaster;
CREATE TABLE OREExchangeMaster (
	Exchange VARCHAR(10) NOT NULL PRIMARY KEY,
	QueueNumber INT NOT NULL,
	Currency VARCHAR(10) NOT NULL DEFAULT 'INR'
);

-- Contracts with the day's bhav copy prices and margin rates. ClosePrice is the reference price a
-- market order is sent with.
DROP TABLE IF EXISTS OREScripMaster;
CREATE TABLE OREScripMaster (
	Exchange VARCHAR(10) NOT NULL,
	Scrip VARCHAR(50) NOT NULL,
	ScripName VARCHAR(100),
	ISIN VARCHAR(20),
	Category CHAR(1) NOT NULL DEFAULT 'A',
	MarketLot INT NOT NULL DEFAULT 1,
	OpenPrice DECIMAL(18,4),
	HighPrice DECIMAL(18,4),
	LowPrice DECIMAL(18,4),
	ClosePrice DECIMAL(18,4) NOT NULL,
	PrevClose DECIMAL(18,4),
	TotalQty BIGINT NOT NULL DEFAULT 0,
	VarMarginPercent DECIMAL(6,2) NOT NULL DEFAULT 20,
	ELMPercent DECIMAL(6,2) NOT NULL DEFAULT 5,
	HaircutPercent DECIMAL(6,2) NOT NULL DEFAULT 50,
	PRIMARY KEY (Exchange, Scrip)
);

-- Depository holdings of a client (DP position, pledge and collateral).
DROP TABLE IF EXISTS OREDPHoldings;
CREATE TABLE OREDPHoldings (
	ClientCode VARCHAR(20) NOT NULL,
	DPID VARCHAR(20) NOT NULL,
	ISIN VARCHAR(20) NOT NULL,
	Exchange VARCHAR(10) NOT NULL,
	Scrip VARCHAR(50) NOT NULL,
	FreeQty INT NOT NULL DEFAULT 0,
	PledgedQty INT NOT NULL DEFAULT 0,
	PRIMARY KEY (ClientCode, ISIN)
);

-- Login sessions.
DROP TABLE IF EXISTS ORESessions;
CREATE TABLE ORESessions (
	SessionNo VARCHAR(32) NOT NULL PRIMARY KEY,
	LoginName VARCHAR(30) NOT NULL,
	ClientCode VARCHAR(20) NOT NULL,
	Source INT,
	ClientIP VARCHAR(50),
	ServerID INT,
	VersionNo VARCHAR(30),
	LoginTime DATETIME NOT NULL,
	LogoutTime DATETIME,
	IsActive TINYINT NOT NULL DEFAULT 1,
	TradePasswordOK TINYINT NOT NULL DEFAULT 0
);

-- Report column lists a user saved from the terminal.
DROP TABLE IF EXISTS OREReportColumns;
CREATE TABLE OREReportColumns (
	LoginName VARCHAR(30) NOT NULL PRIMARY KEY,
	PendingOrderColumns TEXT,
	TradeColumns TEXT,
	NetPositionColumns TEXT
);

-- Orders (normal, margin-plus legs and exercise requests). Status: INPROCESS (sent to the exchange),
-- OPEN (confirmed), MODIFY PENDING, CANCEL PENDING, TRADED, PART TRADED, CANCELLED, REJECTED, AMO, BULK.
DROP TABLE IF EXISTS OREOrders;
CREATE TABLE OREOrders (
	TranID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	SessionNo VARCHAR(32),
	ClientCode VARCHAR(20) NOT NULL,
	TradingAccount VARCHAR(20),
	AccRefCode VARCHAR(20),
	Exchange VARCHAR(10) NOT NULL,
	Scrip VARCHAR(50) NOT NULL,
	BuySell CHAR(1) NOT NULL,
	BuySellType VARCHAR(10),
	Qty INT NOT NULL,
	Price DECIMAL(18,4) NOT NULL DEFAULT 0,
	TriggerPrice DECIMAL(18,4) NOT NULL DEFAULT 0,
	Market VARCHAR(10),
	OrderTerms VARCHAR(10),
	DeliveryTerms VARCHAR(10),
	Validity VARCHAR(20),
	MinQty INT NOT NULL DEFAULT 0,
	DiscQty INT NOT NULL DEFAULT 0,
	Segment VARCHAR(10),
	Currency VARCHAR(10),
	PlacedBy VARCHAR(20),
	Remarks VARCHAR(200),
	AuctionNo VARCHAR(20),
	CounterParty VARCHAR(20),
	ProductType VARCHAR(20),
	OrderType VARCHAR(20) NOT NULL DEFAULT 'NORMAL',
	AMOBulk VARCHAR(10),
	DeliveryFlag VARCHAR(10),
	ExerciseType VARCHAR(10),
	Warehouse VARCHAR(50),
	Demat INT,
	Source INT,
	Status VARCHAR(20) NOT NULL,
	ExchangeOrderNo VARCHAR(30),
	TradedQty INT NOT NULL DEFAULT 0,
	AvgPrice DECIMAL(18,4) NOT NULL DEFAULT 0,
	Message VARCHAR(200),
	ModQty INT,
	ModPrice DECIMAL(18,4),
	ModTriggerPrice DECIMAL(18,4),
	ModMarket VARCHAR(10),
	ModDiscQty INT,
	ParentTranID INT,
	LegType VARCHAR(4),
	SquareOff INT NOT NULL DEFAULT 0,
	OrderTime DATETIME NOT NULL,
	LastModTime DATETIME NOT NULL
);

-- Every step of an order (request, exchange answer), for the activity reports.
DROP TABLE IF EXISTS OREOrderLog;
CREATE TABLE OREOrderLog (
	LogID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	TranID INT NOT NULL,
	ClientCode VARCHAR(20) NOT NULL,
	Exchange VARCHAR(10),
	Scrip VARCHAR(50),
	Action VARCHAR(20) NOT NULL,
	Status VARCHAR(20),
	Qty INT,
	Price DECIMAL(18,4),
	Message VARCHAR(200),
	LogBy VARCHAR(20),
	LogTime DATETIME NOT NULL
);

-- Trades reported by the exchange.
DROP TABLE IF EXISTS ORETrades;
CREATE TABLE ORETrades (
	TradeNo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	TranID INT NOT NULL,
	ExchangeTradeID VARCHAR(30) NOT NULL,
	ExchangeOrderNo VARCHAR(30),
	ClientCode VARCHAR(20) NOT NULL,
	TradingAccount VARCHAR(20),
	Exchange VARCHAR(10) NOT NULL,
	Scrip VARCHAR(50) NOT NULL,
	BuySell CHAR(1) NOT NULL,
	Qty INT NOT NULL,
	Price DECIMAL(18,4) NOT NULL,
	ProductType VARCHAR(20),
	TradeTime DATETIME NOT NULL
);

-- Dealers (isGlobal = 1 for a global dealer), their clients, and the client a global dealer has
-- active in a session.
DROP TABLE IF EXISTS dealermaster;
CREATE TABLE dealermaster (
	clientcode VARCHAR(20) NOT NULL PRIMARY KEY,
	isGlobal INT NOT NULL DEFAULT 0
);

DROP TABLE IF EXISTS dealerclientmaster;
CREATE TABLE dealerclientmaster (
	dealercode VARCHAR(20) NOT NULL,
	clientcode VARCHAR(20) NOT NULL,
	PRIMARY KEY (dealercode, clientcode)
);

DROP TABLE IF EXISTS GlobalDealerActiveClientMap;
CREATE TABLE GlobalDealerActiveClientMap (
	globaldealercode VARCHAR(20) NOT NULL,
	clientcode VARCHAR(20) NOT NULL,
	sessionnumber VARCHAR(32) NOT NULL,
	PRIMARY KEY (globaldealercode, sessionnumber)
);

CREATE DATABASE IF NOT EXISTS UnderlyingLimits;
USE UnderlyingLimits;

-- Exchanges whose orders are checked against underlying limits first.
DROP TABLE IF EXISTS UnderlyingExchangeList;
CREATE TABLE UnderlyingExchangeList (
	Exchange VARCHAR(10) NOT NULL PRIMARY KEY
);

-- Open quantity a client may hold per underlying (the scrip up to its first ~).
DROP TABLE IF EXISTS UnderlyingLimits;
CREATE TABLE UnderlyingLimits (
	ClientCode VARCHAR(20) NOT NULL,
	Exchange VARCHAR(10) NOT NULL,
	Underlying VARCHAR(50) NOT NULL,
	MaxQty INT NOT NULL,
	UsedQty INT NOT NULL DEFAULT 0,
	PRIMARY KEY (ClientCode, Exchange, Underlying)
);
