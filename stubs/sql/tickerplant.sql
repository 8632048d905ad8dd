-- Stand-in for the SQL Server ticker-plant database (TICKERPLANTDATABASE) on MariaDB: the tables and
-- stored procedures that the server's services, the history logger, the feed authenticator and the
-- feed logger call, written from their callers (parameters, OUT parameters and result columns).
-- Reached through sqlserver.StandInDriver; loaded by stubs/sql/load.sh.

DROP DATABASE IF EXISTS TICKERPLANTDATABASE;
CREATE DATABASE TICKERPLANTDATABASE CHARACTER SET utf8mb4;
USE TICKERPLANTDATABASE;

-- Security master: one row per security or contract. Exchange is BSE, NSE or FONSE (NSE derivatives);
-- ScripCode is the code the feeds and the clients use (BSE code, NSE symbol+series, F&O token).
CREATE TABLE SecurityMaster (
	Exchange VARCHAR(10) NOT NULL,
	ScripCode VARCHAR(40) NOT NULL,
	Token VARCHAR(20) NOT NULL,
	TickerName VARCHAR(40) NOT NULL,
	Series VARCHAR(4) NOT NULL DEFAULT '',
	Name VARCHAR(100) NOT NULL DEFAULT '',
	GroupName VARCHAR(4) NOT NULL DEFAULT '',
	InstrumentName VARCHAR(10) NOT NULL DEFAULT 'EQ',
	ExpiryDate DATE NULL,
	OptionType CHAR(2) NOT NULL DEFAULT 'XX',
	StrikePrice DECIMAL(12,2) NOT NULL DEFAULT 0,
	MarketLot INT NOT NULL DEFAULT 1,
	TickSize DECIMAL(8,2) NOT NULL DEFAULT 0.05,
	LowPriceRange DECIMAL(12,2) NULL,
	HighPriceRange DECIMAL(12,2) NULL,
	CorporateAction VARCHAR(40) NOT NULL DEFAULT '',
	CALevel VARCHAR(10) NOT NULL DEFAULT '',
	PRIMARY KEY (Exchange, ScripCode),
	KEY (TickerName)
);

-- End-of-day bars (the EOD chart), kept up to date by the intraday price procedures below.
CREATE TABLE PriceHistory (
	Exchange VARCHAR(10) NOT NULL,
	ScripCode VARCHAR(40) NOT NULL,
	PriceDate DATE NOT NULL,
	OpenPrice DOUBLE NOT NULL,
	HighPrice DOUBLE NOT NULL,
	LowPrice DOUBLE NOT NULL,
	ClosePrice DOUBLE NOT NULL,
	TradedQty BIGINT NOT NULL DEFAULT 0,
	NoOfTrades BIGINT NOT NULL DEFAULT 0,
	TradedValue DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (Exchange, ScripCode, PriceDate)
);

-- Averages of close and traded quantity that the rules engine loads (RulesEngine.TECH_ANALY_FIELDS).
CREATE VIEW TechnicalAnalysis AS
SELECT ScripCode,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 1 WEEK THEN ClosePrice END) AS OneWeekAvgClose,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 1 WEEK THEN TradedQty END) AS OneWeekAvgTTQ,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 2 WEEK THEN ClosePrice END) AS TwoWeekAvgClose,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 2 WEEK THEN TradedQty END) AS TwoWeekAvgTTQ,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 5 WEEK THEN ClosePrice END) AS FiveWeekAvgClose,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 5 WEEK THEN TradedQty END) AS FiveWeekAvgTTQ,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 25 WEEK THEN ClosePrice END) AS TwentyFiveWeekAvgClose,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 25 WEEK THEN TradedQty END) AS TwentyFiveWeekAvgTTQ,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 52 WEEK THEN ClosePrice END) AS FiftyTwoWeekAvgClose,
	AVG(CASE WHEN PriceDate >= CURDATE() - INTERVAL 52 WEEK THEN TradedQty END) AS FiftyTwoWeekAvgTTQ
FROM PriceHistory GROUP BY ScripCode;

CREATE TABLE MarketStatus (
	Exchange VARCHAR(10) NOT NULL PRIMARY KEY,
	OpenTime TIME NOT NULL,
	CloseTime TIME NOT NULL
);

CREATE TABLE IntradayCalls (
	CallID INT AUTO_INCREMENT PRIMARY KEY,
	ClientCode VARCHAR(50) NULL,
	CallTime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	Message VARCHAR(500) NOT NULL
);

-- Streamer and feed users.
CREATE TABLE UserMaster (
	UserID VARCHAR(50) NOT NULL PRIMARY KEY,
	Password VARCHAR(50) NOT NULL,
	isUserActive TINYINT(1) NOT NULL DEFAULT 1
);

CREATE TABLE UserInfo (
	LoginId VARCHAR(50) NOT NULL PRIMARY KEY,
	QueueName VARCHAR(100) NULL,
	QueueEnable INT NOT NULL DEFAULT 0,
	UpdatedOn DATETIME NOT NULL
);

CREATE TABLE ClientFeedServerMap (
	UserID VARCHAR(50) NOT NULL PRIMARY KEY,
	ServerID INT NOT NULL,
	LoginTime DATETIME NOT NULL
);

CREATE TABLE MessageRoutingMaster (
	ServerId INT NOT NULL PRIMARY KEY,
	TransportFlag INT NOT NULL,
	QueueName VARCHAR(100) NULL,
	ServerIP VARCHAR(50) NULL,
	ServerPort INT NULL
);

-- User layouts (market watches, profiles, alerts, chart pages and templates, desktops).
CREATE TABLE MP2K_UserTemplates (
	Userid VARCHAR(50) NOT NULL,
	Template_Name VARCHAR(100) NOT NULL,
	ExchangeName VARCHAR(20) NOT NULL,
	Tickers_List MEDIUMTEXT NOT NULL,
	ScripName MEDIUMTEXT NOT NULL,
	Columns_List TEXT NULL,
	Triggers_List TEXT NULL,
	Alerts_Filters_List TEXT NULL,
	Font VARCHAR(200) NULL,
	Default_MarketWatch VARCHAR(10) NULL,
	PRIMARY KEY (Userid, Template_Name)
);

CREATE TABLE WAP_UserProfiles (
	UserId VARCHAR(50) NOT NULL,
	Template_Name VARCHAR(100) NOT NULL,
	PRIMARY KEY (UserId, Template_Name)
);

CREATE TABLE MP2k_Alerts (
	Userid VARCHAR(50) NOT NULL,
	Name VARCHAR(100) NOT NULL,
	IsFilter VARCHAR(10) NOT NULL,
	alertString TEXT NULL,
	PRIMARY KEY (Userid, Name, IsFilter)
);

CREATE TABLE MP2k_PageTemplates (
	Userid VARCHAR(50) NOT NULL,
	PageName VARCHAR(100) NOT NULL,
	PageString MEDIUMTEXT NULL,
	PRIMARY KEY (Userid, PageName)
);

CREATE TABLE MP2k_ChartTemplates (
	Userid VARCHAR(50) NOT NULL,
	TemplateName VARCHAR(100) NOT NULL,
	Template VARCHAR(100) NOT NULL,
	ChartString MEDIUMTEXT NULL,
	PRIMARY KEY (Userid, TemplateName, Template)
);

CREATE TABLE MP2K_LastSavedTemplate (
	Userid VARCHAR(50) NOT NULL PRIMARY KEY,
	DataString MEDIUMTEXT NULL
);

-- Feed logger: latest quote per scrip (CurrentPriceUpdater binds its UPDATE by column position, so
-- ScripCode stays first and the order follows its INSERT column list).
CREATE TABLE BSECURRENTPRICES (
	ScripCode VARCHAR(60) NOT NULL PRIMARY KEY,
	LastTradeTime DATETIME(3) NULL,
	LastTradePrice DOUBLE, HighPrice DOUBLE, LowPrice DOUBLE, OpenPrice DOUBLE, ClosePrice DOUBLE,
	BidPrice DOUBLE, OfferPrice DOUBLE, BidQty DOUBLE, OfferQty DOUBLE,
	TotalTradedQty DOUBLE, NoOfTrades DOUBLE, TotalTradedValue DOUBLE, PrevClose DOUBLE,
	LTQ DOUBLE, SID VARCHAR(60), PercentageChange DOUBLE, TotalBuyQty DOUBLE,
	TotalSellQty DOUBLE, WeightedAverage DOUBLE, NoDelivery VARCHAR(20),
	CorporateAction VARCHAR(40), ChangeInOpenInterest DOUBLE,
	InstrumentType VARCHAR(20), OptionType VARCHAR(10), ExpiryDate VARCHAR(30),
	StrikePrice DOUBLE, SettlementPrice DOUBLE, OpenInterest DOUBLE,
	Trend VARCHAR(10), UpperCktLimit DOUBLE, LowerCktLimit DOUBLE, ScripCodeKey VARCHAR(100)
);
CREATE TABLE NSECURRENTPRICES LIKE BSECURRENTPRICES;
CREATE TABLE FONSECURRENTPRICES LIKE BSECURRENTPRICES;

-- Feed logger: intraday ticks and market depth.
CREATE TABLE BSEIntradayPrices (
	ID BIGINT AUTO_INCREMENT PRIMARY KEY,
	ScripCode VARCHAR(60) NOT NULL,
	IsIndex INT NOT NULL,
	SID VARCHAR(60) NULL,
	PriceDate DATETIME NOT NULL,
	LastTradePrice DOUBLE NOT NULL,
	TradedQty DOUBLE NOT NULL,
	TotalTradedQty DOUBLE NOT NULL,
	TradedValue DOUBLE NOT NULL,
	NoOfTrades DOUBLE NOT NULL,
	OpenInterest DOUBLE NOT NULL,
	KEY (ScripCode, PriceDate)
);
CREATE TABLE NSEIntradayPrices LIKE BSEIntradayPrices;

-- Feed logger: five best bids and offers per scrip.
CREATE TABLE BSEMarketDepth (
	ScripCode VARCHAR(60) NOT NULL PRIMARY KEY,
	SID VARCHAR(60) NULL,
	DepthTime DATETIME NOT NULL,
	BuyRate1 DOUBLE NULL,
	BuyQty1 DOUBLE NULL,
	SellRate1 DOUBLE NULL,
	SellQty1 DOUBLE NULL,
	BuyRate2 DOUBLE NULL,
	BuyQty2 DOUBLE NULL,
	SellRate2 DOUBLE NULL,
	SellQty2 DOUBLE NULL,
	BuyRate3 DOUBLE NULL,
	BuyQty3 DOUBLE NULL,
	SellRate3 DOUBLE NULL,
	SellQty3 DOUBLE NULL,
	BuyRate4 DOUBLE NULL,
	BuyQty4 DOUBLE NULL,
	SellRate4 DOUBLE NULL,
	SellQty4 DOUBLE NULL,
	BuyRate5 DOUBLE NULL,
	BuyQty5 DOUBLE NULL,
	SellRate5 DOUBLE NULL,
	SellQty5 DOUBLE NULL
);
CREATE TABLE NSEMarketDepth (
	ScripCode VARCHAR(60) NOT NULL PRIMARY KEY,
	SID VARCHAR(60) NULL,
	DepthTime DATETIME NOT NULL,
	BuyQty1 DOUBLE NULL,
	BuyRate1 DOUBLE NULL,
	BuyOrders1 DOUBLE NULL,
	BuyFlag1 VARCHAR(10) NULL,
	BuyQty2 DOUBLE NULL,
	BuyRate2 DOUBLE NULL,
	BuyOrders2 DOUBLE NULL,
	BuyFlag2 VARCHAR(10) NULL,
	BuyQty3 DOUBLE NULL,
	BuyRate3 DOUBLE NULL,
	BuyOrders3 DOUBLE NULL,
	BuyFlag3 VARCHAR(10) NULL,
	BuyQty4 DOUBLE NULL,
	BuyRate4 DOUBLE NULL,
	BuyOrders4 DOUBLE NULL,
	BuyFlag4 VARCHAR(10) NULL,
	BuyQty5 DOUBLE NULL,
	BuyRate5 DOUBLE NULL,
	BuyOrders5 DOUBLE NULL,
	BuyFlag5 VARCHAR(10) NULL,
	SellQty1 DOUBLE NULL,
	SellRate1 DOUBLE NULL,
	SellOrders1 DOUBLE NULL,
	SellFlag1 VARCHAR(10) NULL,
	SellQty2 DOUBLE NULL,
	SellRate2 DOUBLE NULL,
	SellOrders2 DOUBLE NULL,
	SellFlag2 VARCHAR(10) NULL,
	SellQty3 DOUBLE NULL,
	SellRate3 DOUBLE NULL,
	SellOrders3 DOUBLE NULL,
	SellFlag3 VARCHAR(10) NULL,
	SellQty4 DOUBLE NULL,
	SellRate4 DOUBLE NULL,
	SellOrders4 DOUBLE NULL,
	SellFlag4 VARCHAR(10) NULL,
	SellQty5 DOUBLE NULL,
	SellRate5 DOUBLE NULL,
	SellOrders5 DOUBLE NULL,
	SellFlag5 VARCHAR(10) NULL
);

DELIMITER //

-- Feed dates come as dd/MM/yyyy HH:mm:ss; anything else is taken as now.
CREATE FUNCTION FeedDate(pDate VARCHAR(30)) RETURNS DATETIME
BEGIN
	RETURN COALESCE(STR_TO_DATE(pDate, '%d/%m/%Y %H:%i:%s'), STR_TO_DATE(pDate, '%d/%m/%Y'), NOW());
END//

-- Contract month names as the clients use them: 1 for the nearest expiry, 2 for the next, ...
CREATE FUNCTION ExpiryRank(pExchange VARCHAR(10), pTicker VARCHAR(40), pExpiry DATE) RETURNS INT
BEGIN
	RETURN (SELECT COUNT(DISTINCT ExpiryDate) FROM SecurityMaster
		WHERE Exchange = pExchange AND TickerName = pTicker AND ExpiryDate >= CURDATE() AND ExpiryDate <= pExpiry);
END//

CREATE FUNCTION ExpiryText(pExpiry DATE) RETURNS VARCHAR(12)
BEGIN
	RETURN UPPER(DATE_FORMAT(pExpiry, '%d%b%Y'));
END//

-- EOD bars for the chart: the last pMaxPoints days (after pStartDate, yyyyMMdd[HHmmss], when given).
-- pPeriod is 1 from every caller (daily bars).
CREATE PROCEDURE Price_GetPriceInformation(IN pExchange VARCHAR(10), IN pScrip VARCHAR(60), IN pMaxPoints INT,
	IN pPeriod INT, IN pStartDate VARCHAR(20))
BEGIN
	SELECT PriceDate, OpenPrice, HighPrice, LowPrice, ClosePrice, TradedQty, NoOfTrades, TradedValue FROM (
		SELECT CAST(DATE_FORMAT(h.PriceDate, '%Y%m%d000000') AS UNSIGNED) AS PriceDate, h.PriceDate AS SortDate,
			h.OpenPrice, h.HighPrice, h.LowPrice, h.ClosePrice, h.TradedQty, h.NoOfTrades, h.TradedValue
		FROM PriceHistory h
		WHERE h.Exchange = pExchange
			AND h.ScripCode IN (SELECT s.ScripCode FROM SecurityMaster s WHERE s.Exchange = pExchange
				AND (s.ScripCode = pScrip OR (s.TickerName = pScrip AND s.ExpiryDate IS NULL)))
			AND (pStartDate IS NULL OR pStartDate = '' OR h.PriceDate > STR_TO_DATE(LEFT(pStartDate, 8), '%Y%m%d'))
		ORDER BY h.PriceDate DESC LIMIT pMaxPoints) bars
	ORDER BY SortDate;
END//

-- Ticker search. pSearchMode picks the field (ScripCode/ScripID: code, ScripName: name, else ticker);
-- pDirection is LIKE (prefix), >= (from the string on) or <= (the page before it, within the prefix
-- pOriginal); pFAndO 1 or 2 searches the exchange's derivatives.
CREATE PROCEDURE Price_GetSecurityList(IN pExchange VARCHAR(10), IN pSearch VARCHAR(100), IN pMaxRows INT,
	IN pSearchMode VARCHAR(20), IN pDirection VARCHAR(10), IN pOriginal VARCHAR(100), IN pFAndO INT)
BEGIN
	DECLARE vExchange VARCHAR(10) DEFAULT IF(pFAndO IN (1, 2) AND pExchange NOT LIKE 'FO%', CONCAT('FO', pExchange), pExchange);
	SELECT TickerName, Description, ScripCode2 FROM (
		SELECT TickerName, Name AS Description, ScripCode AS ScripCode2,
			CASE WHEN pSearchMode IN ('ScripCode', 'ScripID') THEN ScripCode WHEN pSearchMode = 'ScripName' THEN Name
				ELSE TickerName END AS SearchKey
		FROM SecurityMaster WHERE Exchange = vExchange) s
	WHERE (pDirection = 'LIKE' AND SearchKey LIKE CONCAT(pSearch, '%'))
		OR (pDirection = '<=' AND SearchKey <= pSearch AND SearchKey LIKE CONCAT(COALESCE(pOriginal, ''), '%'))
		OR (pDirection NOT IN ('LIKE', '<=') AND SearchKey >= pSearch AND SearchKey LIKE CONCAT(COALESCE(pOriginal, ''), '%'))
	ORDER BY IF(pDirection = '<=', NULL, SearchKey), SearchKey DESC
	LIMIT pMaxRows;
END//

-- Expiry dates (dd-MON-yy, as the future calculator reads them, '~' separated) of the symbol's open contracts.
CREATE PROCEDURE GetExpiryDate(IN pSymbol VARCHAR(40), OUT pExpiryDates VARCHAR(2000), IN pExchange VARCHAR(10))
BEGIN
	SELECT GROUP_CONCAT(DISTINCT UPPER(DATE_FORMAT(ExpiryDate, '%d-%b-%y')) ORDER BY ExpiryDate SEPARATOR '~') INTO pExpiryDates
	FROM SecurityMaster WHERE TickerName = pSymbol AND Exchange IN (pExchange, CONCAT('FO', pExchange))
		AND ExpiryDate >= CURDATE();
END//

CREATE PROCEDURE GetExpiryMonth(IN pSymbol VARCHAR(40), IN pExchange VARCHAR(10), IN pInstrument VARCHAR(10),
	OUT pErrorCode INT, OUT pErrorMessage VARCHAR(200))
BEGIN
	SELECT DISTINCT ExpiryText(ExpiryDate) AS ExpiryDate, ExpiryDate AS SortDate FROM SecurityMaster
	WHERE TickerName = pSymbol AND Exchange IN (pExchange, CONCAT('FO', pExchange)) AND ExpiryDate >= CURDATE()
		AND (pInstrument IN ('', 'ALL') OR InstrumentName = pInstrument)
	ORDER BY SortDate;
	SET pErrorCode = IF(FOUND_ROWS() > 0, 0, 1);
	SET pErrorMessage = IF(pErrorCode = 0, 'Success', 'No expiry found');
END//

-- Contract months (n-Mon) and their expiry dates for an exchange and instrument type (FUT.../OPT...),
-- of one symbol when it is given.
CREATE PROCEDURE GetLongtermExpiryDate(IN pExchange VARCHAR(10), IN pInstrumentType VARCHAR(20), IN pSymbol VARCHAR(40))
BEGIN
	SELECT CONCAT(DENSE_RANK() OVER (ORDER BY ExpiryDay), '-Mon') AS ExpiryMonth, ExpiryText(ExpiryDay) AS Expirydate
	FROM (SELECT DISTINCT ExpiryDate AS ExpiryDay FROM SecurityMaster
		WHERE Exchange IN (pExchange, CONCAT('FO', pExchange)) AND ExpiryDate >= CURDATE()
			AND (InstrumentName = pInstrumentType OR LEFT(InstrumentName, 3) = LEFT(pInstrumentType, 3))
			AND (pSymbol IS NULL OR pSymbol = '' OR TickerName = pSymbol)) e
	ORDER BY ExpiryDay;
END//

-- Strike prices of the ticker's options of one type (CE/PE, or just C/P) in contract month pMonth.
CREATE PROCEDURE getStrikePrice(IN pTicker VARCHAR(40), IN pOptionType VARCHAR(4), IN pMonth INT, IN pExchange VARCHAR(10))
BEGIN
	SELECT DISTINCT StrikePrice FROM SecurityMaster
	WHERE Exchange = pExchange AND TickerName = pTicker AND LEFT(OptionType, 1) = LEFT(pOptionType, 1)
		AND ExpiryDate >= CURDATE() AND ExpiryRank(pExchange, pTicker, ExpiryDate) = pMonth
	ORDER BY StrikePrice;
END//

-- Market lot of a security (code, ticker or ticker~contract) of the exchange or its derivatives segment.
CREATE PROCEDURE OREGetMarketLot(IN pTicker VARCHAR(100), OUT pMarketLot INT, OUT pErrorCode INT,
	OUT pErrorMessage VARCHAR(200), IN pExchange VARCHAR(10))
BEGIN
	SET pMarketLot = NULL;
	SELECT MarketLot INTO pMarketLot FROM SecurityMaster
	WHERE Exchange IN (pExchange, CONCAT('FO', pExchange))
		AND (ScripCode = pTicker OR TickerName = SUBSTRING_INDEX(pTicker, '~', 1))
	ORDER BY (ScripCode = pTicker) DESC, (INSTR(pTicker, '~') > 0) = (ExpiryDate IS NOT NULL) DESC, ExpiryDate
	LIMIT 1;
	SET pErrorCode = IF(pMarketLot IS NULL, 1, 0);
	SET pErrorMessage = IF(pMarketLot IS NULL, 'Security not found', 'Success');
END//

-- Derivative contracts of tickers starting with pSearch: "ticker~F:expiry" or "ticker~O:expiry:type:strike",
-- each with "^" and its contract month; pExpiry 0 for all months, pType A(ll), F(utures), C(alls), P(uts), B(oth options).
CREATE PROCEDURE OREGetDetailedContractInfo(IN pExchange VARCHAR(10), IN pSearch VARCHAR(40), IN pExpiry INT, IN pType VARCHAR(2))
BEGIN
	SELECT CONCAT(TickerName, IF(OptionType = 'XX', CONCAT('~F:', ExpiryText(ExpiryDate)),
			CONCAT('~O:', ExpiryText(ExpiryDate), ':', OptionType, ':', StrikePrice)),
			'^', ExpiryRank(Exchange, TickerName, ExpiryDate)) AS Symbol
	FROM SecurityMaster
	WHERE Exchange = pExchange AND TickerName LIKE CONCAT(pSearch, '%') AND ExpiryDate >= CURDATE()
		AND (pExpiry = 0 OR ExpiryRank(Exchange, TickerName, ExpiryDate) = pExpiry)
		AND (pType = 'A' OR (pType = 'F' AND OptionType = 'XX') OR (pType = 'C' AND OptionType LIKE 'C%')
			OR (pType = 'P' AND OptionType LIKE 'P%') OR (pType = 'B' AND OptionType <> 'XX'))
	ORDER BY TickerName, ExpiryDate, OptionType, StrikePrice;
END//

-- Derivative contracts: token, symbol, instrument, expiry, strike, option type, lot, tick size.
CREATE PROCEDURE GetSecurityInfo(OUT pErrorCode INT, OUT pErrorMessage VARCHAR(200))
BEGIN
	SELECT Token, TickerName, InstrumentName, ExpiryText(ExpiryDate), StrikePrice, OptionType, MarketLot, TickSize
	FROM SecurityMaster WHERE ExpiryDate IS NOT NULL ORDER BY TickerName, ExpiryDate, StrikePrice;
	SET pErrorCode = 0;
	SET pErrorMessage = 'Success';
END//

CREATE PROCEDURE GetSecurityDetails(IN pExchange VARCHAR(10), OUT pErrorCode INT, OUT pErrorMessage VARCHAR(200))
BEGIN
	SELECT Token, TickerName, InstrumentName, COALESCE(ExpiryText(ExpiryDate), ''), StrikePrice, OptionType, MarketLot,
		TickSize, '' AS Warehouse, Name
	FROM SecurityMaster WHERE Exchange = pExchange ORDER BY TickerName, ExpiryDate, StrikePrice;
	SET pErrorCode = 0;
	SET pErrorMessage = 'Success';
END//

-- Exchange codes of tickers, pTickers being a quoted list: 'ACC','INFY'.
CREATE PROCEDURE GetUMC(IN pTickers TEXT)
BEGIN
	DECLARE vList TEXT DEFAULT REPLACE(REPLACE(pTickers, '''', ''), ' ', '');
	SELECT TickerName, Exchange AS ShortNameOfExchange, ScripCode FROM SecurityMaster
	WHERE ExpiryDate IS NULL AND (FIND_IN_SET(TickerName, vList) > 0 OR FIND_IN_SET(ScripCode, vList) > 0)
	ORDER BY TickerName, Exchange;
END//

-- "BSE^Open~NSE^Closed": open on weekdays between the exchange's hours.
CREATE PROCEDURE getMarketStatus(OUT pStatus VARCHAR(1000))
BEGIN
	SELECT GROUP_CONCAT(CONCAT(Exchange, '^', IF(WEEKDAY(NOW()) < 5 AND CURTIME() BETWEEN OpenTime AND CloseTime, 'Open', 'Closed'))
		ORDER BY Exchange SEPARATOR '~') INTO pStatus FROM MarketStatus;
END//

-- Today's calls for the client and for everyone.
CREATE PROCEDURE GetIntradayCalls(IN pClientCode VARCHAR(50))
BEGIN
	SELECT Message FROM IntradayCalls
	WHERE (ClientCode IS NULL OR ClientCode = pClientCode) AND CallTime >= CURDATE()
	ORDER BY CallTime;
END//

-- Market report from the current prices: 1 top gainers, 2 top losers, otherwise most active by value.
CREATE PROCEDURE PageBroadCaster(IN pReportType INT, IN pNoOfRecs INT)
BEGIN
	SELECT Exchange, Ticker, LastTradePrice, PercentageChange, TotalTradedValue FROM (
		SELECT 'BSE' AS Exchange, COALESCE(s.TickerName, p.ScripCode) AS Ticker, p.LastTradePrice,
			p.PercentageChange, p.TotalTradedValue
		FROM BSECURRENTPRICES p LEFT JOIN SecurityMaster s ON s.Exchange = 'BSE' AND s.ScripCode = p.ScripCode
		UNION ALL
		SELECT 'NSE', COALESCE(s.TickerName, p.ScripCode), p.LastTradePrice, p.PercentageChange, p.TotalTradedValue
		FROM NSECURRENTPRICES p LEFT JOIN SecurityMaster s ON s.Exchange = 'NSE' AND s.ScripCode = p.ScripCode) r
	ORDER BY CASE pReportType WHEN 1 THEN -PercentageChange WHEN 2 THEN PercentageChange ELSE -TotalTradedValue END
	LIMIT pNoOfRecs;
END//

-- Streamer login: a row when the user exists, is active and the password matches.
CREATE PROCEDURE ValidateLogin(IN pUserID VARCHAR(50), IN pPassword VARCHAR(50))
BEGIN
	SELECT UserID FROM UserMaster WHERE UserID = pUserID AND BINARY Password = pPassword AND isUserActive = 1;
END//

-- Feed login (DBFeedUserAuthenticator compares the password and checks isUserActive itself): a feed
-- user, or else the login of a live trading session (ORERMS_V2) with that session number, whose
-- terminal sends the password xxxx instead of its own (MPApplet.makeFeedConnection).
CREATE PROCEDURE DBFeedAuthentication(IN pUserID VARCHAR(50), IN pSessionNo VARCHAR(50))
BEGIN
	IF EXISTS (SELECT 1 FROM UserMaster WHERE UserID = pUserID) THEN
		SELECT Password AS password, isUserActive FROM UserMaster WHERE UserID = pUserID;
	ELSE
		SELECT 'xxxx' AS password, IsActive AS isUserActive FROM ORERMS_V2.ORESessions
		WHERE SessionNo = pSessionNo AND LoginName = pUserID;
	END IF;
END//

CREATE PROCEDURE updateUserInfo(IN pLoginId VARCHAR(50), IN pQueueName VARCHAR(100), IN pQueueEnable INT,
	OUT pErrorCode INT, OUT pErrorMessage VARCHAR(200))
BEGIN
	INSERT INTO UserInfo (LoginId, QueueName, QueueEnable, UpdatedOn) VALUES (pLoginId, pQueueName, pQueueEnable, NOW())
	ON DUPLICATE KEY UPDATE QueueName = pQueueName, QueueEnable = pQueueEnable, UpdatedOn = NOW();
	SET pErrorCode = 0;
	SET pErrorMessage = CONCAT('User info updated for ', pLoginId);
END//

-- A market watch of the user, or a shared one ('*' or SYSTEM) of that name.
CREATE PROCEDURE LoadMWatch(IN pUserID VARCHAR(50), IN pTemplateName VARCHAR(100), OUT pTickers MEDIUMTEXT,
	OUT pExchangeName VARCHAR(20), OUT pColumns TEXT, OUT pTriggers TEXT, OUT pAlertsFilters TEXT, OUT pFont VARCHAR(200))
BEGIN
	SET pTickers = NULL, pExchangeName = NULL, pColumns = NULL, pTriggers = NULL, pAlertsFilters = NULL, pFont = NULL;
	SELECT Tickers_List, ExchangeName, Columns_List, Triggers_List, Alerts_Filters_List, Font
	INTO pTickers, pExchangeName, pColumns, pTriggers, pAlertsFilters, pFont
	FROM MP2K_UserTemplates WHERE Template_Name = pTemplateName AND Userid IN (pUserID, '*', 'SYSTEM')
	ORDER BY Userid = pUserID DESC LIMIT 1;
END//

-- Saves a market watch; the tickers come in ten chunks.
CREATE PROCEDURE Insert_MP2K_UserTemplates(IN pUserID VARCHAR(50), IN pTemplateName VARCHAR(100), IN pExchangeName VARCHAR(20),
	IN pTickers1 VARCHAR(2000), IN pTickers2 VARCHAR(2000), IN pTickers3 VARCHAR(2000), IN pTickers4 VARCHAR(2000),
	IN pTickers5 VARCHAR(2000), IN pTickers6 VARCHAR(2000), IN pTickers7 VARCHAR(2000), IN pTickers8 VARCHAR(2000),
	IN pTickers9 VARCHAR(2000), IN pTickers10 VARCHAR(2000), IN pColumns TEXT, IN pTriggers TEXT, IN pAlertsFilters TEXT,
	IN pFont VARCHAR(200), IN pDefault VARCHAR(10))
BEGIN
	DECLARE vTickers MEDIUMTEXT DEFAULT CONCAT_WS('', pTickers1, pTickers2, pTickers3, pTickers4, pTickers5,
		pTickers6, pTickers7, pTickers8, pTickers9, pTickers10);
	DELETE FROM MP2K_UserTemplates WHERE Userid = pUserID AND Template_Name = pTemplateName;
	INSERT INTO MP2K_UserTemplates (Userid, Template_Name, ExchangeName, Tickers_List, ScripName, Columns_List,
		Triggers_List, Alerts_Filters_List, Font, Default_MarketWatch)
	VALUES (pUserID, pTemplateName, pExchangeName, vTickers, vTickers, pColumns, pTriggers, pAlertsFilters, pFont, pDefault);
	SELECT Template_Name FROM MP2K_UserTemplates WHERE Userid = pUserID AND Template_Name = pTemplateName;
END//

CREATE PROCEDURE UpdateClientFeedServerMap(IN pUserID VARCHAR(50), IN pServerID INT, OUT pMessage VARCHAR(200), OUT pResultCode INT)
BEGIN
	INSERT INTO ClientFeedServerMap (UserID, ServerID, LoginTime) VALUES (pUserID, pServerID, NOW())
	ON DUPLICATE KEY UPDATE ServerID = pServerID, LoginTime = NOW();
	SET pResultCode = 0;
	SET pMessage = CONCAT(' mapped to feed server ', pServerID);
END//

CREATE PROCEDURE UpdateMessageRoutingMaster(IN pServerId INT, IN pTransportFlag INT, IN pQueueName VARCHAR(100),
	IN pServerIP VARCHAR(50), IN pServerPort INT, OUT pResultCode INT, OUT pMessage VARCHAR(200))
BEGIN
	REPLACE INTO MessageRoutingMaster (ServerId, TransportFlag, QueueName, ServerIP, ServerPort)
	VALUES (pServerId, pTransportFlag, pQueueName, pServerIP, pServerPort);
	SET pResultCode = 0;
	SET pMessage = CONCAT('Message routing updated for server ', pServerId);
END//

-- Static fields of a quote (group, 52-week range, name, price band, ...) for the history logger.
-- pExpiryMonth is a contract month (n-Mon) or an expiry date (ddMONyyyy).
CREATE PROCEDURE UpdateHistoryQuote(IN pExchange VARCHAR(10), IN pScrip VARCHAR(60), IN pScripType VARCHAR(4),
	IN pExpiryMonth VARCHAR(20), IN pOptionType VARCHAR(4), IN pStrikePrice VARCHAR(20), IN pSeries VARCHAR(4),
	OUT pErrorCode INT, OUT pErrorMessage VARCHAR(200))
BEGIN
	DECLARE vExchange VARCHAR(10) DEFAULT IF(pScripType IS NULL, pExchange, CONCAT('FO', pExchange));
	SELECT s.GroupName, s.Name AS ScripName, s.Name, s.InstrumentName, s.CALevel, s.CorporateAction AS CA,
		(SELECT MAX(h.HighPrice) FROM PriceHistory h WHERE h.Exchange = s.Exchange AND h.ScripCode = s.ScripCode
			AND h.PriceDate >= CURDATE() - INTERVAL 52 WEEK) AS FiftyTwoWeekHigh,
		(SELECT MIN(h.LowPrice) FROM PriceHistory h WHERE h.Exchange = s.Exchange AND h.ScripCode = s.ScripCode
			AND h.PriceDate >= CURDATE() - INTERVAL 52 WEEK) AS FiftyTwoWeekLow,
		CONCAT(COALESCE(s.LowPriceRange, ''), '-', COALESCE(s.HighPriceRange, '')) AS creditrating,
		s.LowPriceRange AS lowpricerange, s.HighPriceRange AS highpricerange,
		1 AS PQFactor, s.MarketLot AS TradingUnit, s.GroupName AS Information, 1 AS PriceQuoteFactor, '' AS PriceQuoteUnit,
		s.MarketLot AS MinimumLotQty, '' AS PriceUnit, '' AS QtyUnit
	FROM SecurityMaster s
	WHERE s.Exchange = vExchange
		AND (s.ScripCode = pScrip OR s.ScripCode = CONCAT(pScrip, COALESCE(pSeries, '')) OR s.TickerName = pScrip)
		AND (pSeries IS NULL OR pSeries = '' OR vExchange <> 'NSE' OR s.Series = pSeries)
		AND (pScripType IS NULL OR (s.ExpiryDate >= CURDATE()
			AND (pExpiryMonth = ExpiryText(s.ExpiryDate)
				OR (pExpiryMonth REGEXP '^[0-9]+-' AND ExpiryRank(s.Exchange, s.TickerName, s.ExpiryDate) = CAST(pExpiryMonth AS UNSIGNED)))
			AND (pScripType = 'F' AND s.OptionType = 'XX'
				OR pScripType <> 'F' AND s.OptionType = pOptionType AND s.StrikePrice = CAST(pStrikePrice AS DECIMAL(12,2)))))
	ORDER BY s.ScripCode = pScrip DESC LIMIT 1;
	SET pErrorCode = IF(FOUND_ROWS() > 0, 0, 1);
	SET pErrorMessage = IF(pErrorCode = 0, 'Success', 'Security not found');
END//

-- Feed logger: one intraday tick of a BSE scrip; it also keeps the day's bar in PriceHistory.
CREATE PROCEDURE Price_UpdateBSEIntradayPrices(IN pScripCode VARCHAR(60), IN pIsIndex INT, IN pSID VARCHAR(60),
	IN pDate VARCHAR(30), IN pLTP DOUBLE, IN pTTQ DOUBLE, IN pPrevTTQ DOUBLE, IN pTTV DOUBLE, IN pPrevTTV DOUBLE,
	IN pNoOfTrades DOUBLE, IN pPrevNoOfTrades DOUBLE, IN pOpenInterest DOUBLE)
BEGIN
	DECLARE vDate DATETIME DEFAULT FeedDate(pDate);
	INSERT INTO BSEIntradayPrices (ScripCode, IsIndex, SID, PriceDate, LastTradePrice, TradedQty, TotalTradedQty,
		TradedValue, NoOfTrades, OpenInterest)
	VALUES (pScripCode, pIsIndex, pSID, vDate, pLTP, pTTQ - pPrevTTQ, pTTQ, pTTV - pPrevTTV, pNoOfTrades - pPrevNoOfTrades,
		pOpenInterest);
	INSERT INTO PriceHistory (Exchange, ScripCode, PriceDate, OpenPrice, HighPrice, LowPrice, ClosePrice, TradedQty,
		NoOfTrades, TradedValue)
	VALUES ('BSE', pScripCode, DATE(vDate), pLTP, pLTP, pLTP, pLTP, pTTQ, pNoOfTrades, pTTV)
	ON DUPLICATE KEY UPDATE HighPrice = GREATEST(HighPrice, pLTP), LowPrice = LEAST(LowPrice, pLTP), ClosePrice = pLTP,
		TradedQty = pTTQ, NoOfTrades = pNoOfTrades, TradedValue = pTTV;
END//

-- Feed logger: one intraday tick of a NSE scrip; it also keeps the day's bar in PriceHistory.
CREATE PROCEDURE Price_UpdateNSEIntradayPrices(IN pScripCode VARCHAR(60), IN pIsIndex INT, IN pSID VARCHAR(60),
	IN pDate VARCHAR(30), IN pLTP DOUBLE, IN pTTQ DOUBLE, IN pPrevTTQ DOUBLE, IN pTTV DOUBLE, IN pPrevTTV DOUBLE,
	IN pNoOfTrades DOUBLE, IN pPrevNoOfTrades DOUBLE, IN pOpenInterest DOUBLE)
BEGIN
	DECLARE vDate DATETIME DEFAULT FeedDate(pDate);
	INSERT INTO NSEIntradayPrices (ScripCode, IsIndex, SID, PriceDate, LastTradePrice, TradedQty, TotalTradedQty,
		TradedValue, NoOfTrades, OpenInterest)
	VALUES (pScripCode, pIsIndex, pSID, vDate, pLTP, pTTQ - pPrevTTQ, pTTQ, pTTV - pPrevTTV, pNoOfTrades - pPrevNoOfTrades,
		pOpenInterest);
	INSERT INTO PriceHistory (Exchange, ScripCode, PriceDate, OpenPrice, HighPrice, LowPrice, ClosePrice, TradedQty,
		NoOfTrades, TradedValue)
	VALUES ('NSE', pScripCode, DATE(vDate), pLTP, pLTP, pLTP, pLTP, pTTQ, pNoOfTrades, pTTV)
	ON DUPLICATE KEY UPDATE HighPrice = GREATEST(HighPrice, pLTP), LowPrice = LEAST(LowPrice, pLTP), ClosePrice = pLTP,
		TradedQty = pTTQ, NoOfTrades = pNoOfTrades, TradedValue = pTTV;
END//

-- Feed logger: the five best bids and offers of a BSE scrip.
CREATE PROCEDURE Price_UpdateBSEMarketDepth(IN pScripCode VARCHAR(60), IN pSID VARCHAR(60), IN pDate VARCHAR(30),
	IN pBuyRate1 DOUBLE,
	IN pBuyQty1 DOUBLE,
	IN pSellRate1 DOUBLE,
	IN pSellQty1 DOUBLE,
	IN pBuyRate2 DOUBLE,
	IN pBuyQty2 DOUBLE,
	IN pSellRate2 DOUBLE,
	IN pSellQty2 DOUBLE,
	IN pBuyRate3 DOUBLE,
	IN pBuyQty3 DOUBLE,
	IN pSellRate3 DOUBLE,
	IN pSellQty3 DOUBLE,
	IN pBuyRate4 DOUBLE,
	IN pBuyQty4 DOUBLE,
	IN pSellRate4 DOUBLE,
	IN pSellQty4 DOUBLE,
	IN pBuyRate5 DOUBLE,
	IN pBuyQty5 DOUBLE,
	IN pSellRate5 DOUBLE,
	IN pSellQty5 DOUBLE)
BEGIN
	INSERT INTO BSEMarketDepth (ScripCode, SID, DepthTime, BuyRate1, BuyQty1, SellRate1, SellQty1, BuyRate2, BuyQty2, SellRate2, SellQty2, BuyRate3, BuyQty3, SellRate3, SellQty3, BuyRate4, BuyQty4, SellRate4, SellQty4, BuyRate5, BuyQty5, SellRate5, SellQty5)
	VALUES (pScripCode, pSID, FeedDate(pDate), pBuyRate1, pBuyQty1, pSellRate1, pSellQty1, pBuyRate2, pBuyQty2, pSellRate2, pSellQty2, pBuyRate3, pBuyQty3, pSellRate3, pSellQty3, pBuyRate4, pBuyQty4, pSellRate4, pSellQty4, pBuyRate5, pBuyQty5, pSellRate5, pSellQty5)
	ON DUPLICATE KEY UPDATE SID = pSID, DepthTime = FeedDate(pDate),
		BuyRate1 = pBuyRate1,
		BuyQty1 = pBuyQty1,
		SellRate1 = pSellRate1,
		SellQty1 = pSellQty1,
		BuyRate2 = pBuyRate2,
		BuyQty2 = pBuyQty2,
		SellRate2 = pSellRate2,
		SellQty2 = pSellQty2,
		BuyRate3 = pBuyRate3,
		BuyQty3 = pBuyQty3,
		SellRate3 = pSellRate3,
		SellQty3 = pSellQty3,
		BuyRate4 = pBuyRate4,
		BuyQty4 = pBuyQty4,
		SellRate4 = pSellRate4,
		SellQty4 = pSellQty4,
		BuyRate5 = pBuyRate5,
		BuyQty5 = pBuyQty5,
		SellRate5 = pSellRate5,
		SellQty5 = pSellQty5;
END//
-- Feed logger: the five best bids and offers of a NSE scrip.
CREATE PROCEDURE Price_UpdateNSEMarketDepth(IN pScripCode VARCHAR(60), IN pDate VARCHAR(30), IN pSID VARCHAR(60),
	IN pBuyQty1 DOUBLE,
	IN pBuyRate1 DOUBLE,
	IN pBuyOrders1 DOUBLE,
	IN pBuyFlag1 VARCHAR(10),
	IN pBuyQty2 DOUBLE,
	IN pBuyRate2 DOUBLE,
	IN pBuyOrders2 DOUBLE,
	IN pBuyFlag2 VARCHAR(10),
	IN pBuyQty3 DOUBLE,
	IN pBuyRate3 DOUBLE,
	IN pBuyOrders3 DOUBLE,
	IN pBuyFlag3 VARCHAR(10),
	IN pBuyQty4 DOUBLE,
	IN pBuyRate4 DOUBLE,
	IN pBuyOrders4 DOUBLE,
	IN pBuyFlag4 VARCHAR(10),
	IN pBuyQty5 DOUBLE,
	IN pBuyRate5 DOUBLE,
	IN pBuyOrders5 DOUBLE,
	IN pBuyFlag5 VARCHAR(10),
	IN pSellQty1 DOUBLE,
	IN pSellRate1 DOUBLE,
	IN pSellOrders1 DOUBLE,
	IN pSellFlag1 VARCHAR(10),
	IN pSellQty2 DOUBLE,
	IN pSellRate2 DOUBLE,
	IN pSellOrders2 DOUBLE,
	IN pSellFlag2 VARCHAR(10),
	IN pSellQty3 DOUBLE,
	IN pSellRate3 DOUBLE,
	IN pSellOrders3 DOUBLE,
	IN pSellFlag3 VARCHAR(10),
	IN pSellQty4 DOUBLE,
	IN pSellRate4 DOUBLE,
	IN pSellOrders4 DOUBLE,
	IN pSellFlag4 VARCHAR(10),
	IN pSellQty5 DOUBLE,
	IN pSellRate5 DOUBLE,
	IN pSellOrders5 DOUBLE,
	IN pSellFlag5 VARCHAR(10))
BEGIN
	INSERT INTO NSEMarketDepth (ScripCode, SID, DepthTime, BuyQty1, BuyRate1, BuyOrders1, BuyFlag1, BuyQty2, BuyRate2, BuyOrders2, BuyFlag2, BuyQty3, BuyRate3, BuyOrders3, BuyFlag3, BuyQty4, BuyRate4, BuyOrders4, BuyFlag4, BuyQty5, BuyRate5, BuyOrders5, BuyFlag5, SellQty1, SellRate1, SellOrders1, SellFlag1, SellQty2, SellRate2, SellOrders2, SellFlag2, SellQty3, SellRate3, SellOrders3, SellFlag3, SellQty4, SellRate4, SellOrders4, SellFlag4, SellQty5, SellRate5, SellOrders5, SellFlag5)
	VALUES (pScripCode, pSID, FeedDate(pDate), pBuyQty1, pBuyRate1, pBuyOrders1, pBuyFlag1, pBuyQty2, pBuyRate2, pBuyOrders2, pBuyFlag2, pBuyQty3, pBuyRate3, pBuyOrders3, pBuyFlag3, pBuyQty4, pBuyRate4, pBuyOrders4, pBuyFlag4, pBuyQty5, pBuyRate5, pBuyOrders5, pBuyFlag5, pSellQty1, pSellRate1, pSellOrders1, pSellFlag1, pSellQty2, pSellRate2, pSellOrders2, pSellFlag2, pSellQty3, pSellRate3, pSellOrders3, pSellFlag3, pSellQty4, pSellRate4, pSellOrders4, pSellFlag4, pSellQty5, pSellRate5, pSellOrders5, pSellFlag5)
	ON DUPLICATE KEY UPDATE SID = pSID, DepthTime = FeedDate(pDate),
		BuyQty1 = pBuyQty1,
		BuyRate1 = pBuyRate1,
		BuyOrders1 = pBuyOrders1,
		BuyFlag1 = pBuyFlag1,
		BuyQty2 = pBuyQty2,
		BuyRate2 = pBuyRate2,
		BuyOrders2 = pBuyOrders2,
		BuyFlag2 = pBuyFlag2,
		BuyQty3 = pBuyQty3,
		BuyRate3 = pBuyRate3,
		BuyOrders3 = pBuyOrders3,
		BuyFlag3 = pBuyFlag3,
		BuyQty4 = pBuyQty4,
		BuyRate4 = pBuyRate4,
		BuyOrders4 = pBuyOrders4,
		BuyFlag4 = pBuyFlag4,
		BuyQty5 = pBuyQty5,
		BuyRate5 = pBuyRate5,
		BuyOrders5 = pBuyOrders5,
		BuyFlag5 = pBuyFlag5,
		SellQty1 = pSellQty1,
		SellRate1 = pSellRate1,
		SellOrders1 = pSellOrders1,
		SellFlag1 = pSellFlag1,
		SellQty2 = pSellQty2,
		SellRate2 = pSellRate2,
		SellOrders2 = pSellOrders2,
		SellFlag2 = pSellFlag2,
		SellQty3 = pSellQty3,
		SellRate3 = pSellRate3,
		SellOrders3 = pSellOrders3,
		SellFlag3 = pSellFlag3,
		SellQty4 = pSellQty4,
		SellRate4 = pSellRate4,
		SellOrders4 = pSellOrders4,
		SellFlag4 = pSellFlag4,
		SellQty5 = pSellQty5,
		SellRate5 = pSellRate5,
		SellOrders5 = pSellOrders5,
		SellFlag5 = pSellFlag5;
END//

DELIMITER ;
