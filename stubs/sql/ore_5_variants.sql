-- ORE trading database (ORERMS_V2) tables and procedures for the SQL Server stand-in that the back-office
-- variants (com.belmebex.{fatrade,fadtrade,fasttrade,mpdotnet,powertrade}.tradingcontrol.TradeAnywhereExecution)
-- call under names that tradeanywhere does not use, written from their calls as ore_2_procs.sql is:
-- parameters in the order and of the types of their placeholders, result sets from the same tables.
-- A name that two variants call in two shapes stands here in the shape of most of them; the others
-- get their own shape in their own trading database (ore_6_<variant>.sql), which ore_copy_database
-- fills with a copy of this one. Loads after ore_1..4; may be loaded again (it resets its tables).

CREATE DATABASE IF NOT EXISTS ORERMS_V2;
USE ORERMS_V2;

-- Order instructions (fatrade, fadtrade): orders that a client or its advisor gives for a dealer to
-- place. Status: PENDING (in the dealers' pool), PICKED (a dealer has taken it), ORDER PLACED (TranID
-- is the order), REJECTED, CANCELLED.
DROP TABLE IF EXISTS OREOrderInstructions;
CREATE TABLE OREOrderInstructions (
	FAOrderID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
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
	ProductType VARCHAR(20),
	OrderType VARCHAR(20),
	DeliveryFlag VARCHAR(10),
	Remarks VARCHAR(200),
	RatioBSE DOUBLE,
	RatioNSE DOUBLE,
	Solicited TINYINT NOT NULL DEFAULT 0,
	POAOrder TINYINT NOT NULL DEFAULT 0,
	WorkedOrder TINYINT NOT NULL DEFAULT 0,
	PlacedBy VARCHAR(20),
	OrderTakenBy VARCHAR(20),
	OrderRead TINYINT NOT NULL DEFAULT 0,
	PickedBy VARCHAR(20),
	Status VARCHAR(20) NOT NULL,
	TranID INT,
	Message VARCHAR(200),
	InstructionTime DATETIME NOT NULL,
	LastModTime DATETIME NOT NULL
);

-- Client requests to the back office (fatrade, fadtrade). RequestType: ADHOC CASH (an intraday cash
-- limit, PENDING until the back office grants it) and, done when asked, WITHDRAWAL (funds), TRANSFER
-- (funds to another account of the client), STOCK WITHDRAWAL, PLEDGE, MARK and UNMARK (stock).
DROP TABLE IF EXISTS OREClientRequests;
CREATE TABLE OREClientRequests (
	RequestID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	RequestType VARCHAR(20) NOT NULL,
	ClientCode VARCHAR(20) NOT NULL,
	ToClient VARCHAR(20),
	Amount DECIMAL(18,2),
	ISIN VARCHAR(20),
	DPID VARCHAR(20),
	Qty INT,
	StockType VARCHAR(20),
	Remarks VARCHAR(200),
	IntroductoryID VARCHAR(20),
	RequestedBy VARCHAR(20),
	Status VARCHAR(20) NOT NULL,
	RequestTime DATETIME NOT NULL
);

-- Brokerage per exchange in percent of the trade value (fadtrade's brokerage view).
DROP TABLE IF EXISTS OREBrokerageMaster;
CREATE TABLE OREBrokerageMaster (
	Exchange VARCHAR(10) NOT NULL PRIMARY KEY,
	BrokeragePercent DECIMAL(6,4) NOT NULL
);
INSERT INTO OREBrokerageMaster (Exchange, BrokeragePercent) VALUES ('NSE', 0.05), ('BSE', 0.05), ('FONSE', 0.02);

-- Public issues open for bids (powertrade) and the bids on them; a bid at price 0 is at the cut-off
-- (the top of the price band).
DROP TABLE IF EXISTS OREIPOMaster;
CREATE TABLE OREIPOMaster (
	Scrip VARCHAR(50) NOT NULL PRIMARY KEY,
	IssueName VARCHAR(100) NOT NULL,
	Exchange VARCHAR(10) NOT NULL,
	LowPrice DECIMAL(18,2) NOT NULL,
	HighPrice DECIMAL(18,2) NOT NULL,
	MarketLot INT NOT NULL,
	OpenDate DATE NOT NULL,
	CloseDate DATE NOT NULL
);
INSERT INTO OREIPOMaster (Scrip, IssueName, Exchange, LowPrice, HighPrice, MarketLot, OpenDate, CloseDate) VALUES
	('NEWCO', 'New Company Limited', 'NSE', 100, 110, 50, CURDATE() - INTERVAL 1 DAY, CURDATE() + INTERVAL 30 DAY);

DROP TABLE IF EXISTS OREIPOBids;
CREATE TABLE OREIPOBids (
	BidID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ClientCode VARCHAR(20) NOT NULL,
	Scrip VARCHAR(50) NOT NULL,
	BidNo INT NOT NULL,
	Qty INT NOT NULL,
	Price DECIMAL(18,2) NOT NULL,
	CutOff TINYINT NOT NULL,
	AccRefCode VARCHAR(20),
	Segment VARCHAR(10),
	Currency VARCHAR(10),
	Status VARCHAR(20) NOT NULL,
	BidTime DATETIME NOT NULL
);

DELIMITER $$

-- ---------------------------------------------------------------- the variants' own databases

-- Makes the database pTarget a copy of this one: its tables with their rows (but for the trading
-- activity: sessions, orders, trades, instructions, requests, bids), its functions and its
-- procedures. A procedure that pTarget already holds (a variant's own shape of it) is copied as
-- <name>_V2, for pTarget's own to hand on to; the copied procedures call it there under that name.
DROP PROCEDURE IF EXISTS ore_copy_database $$
CREATE PROCEDURE ore_copy_database(IN pTarget VARCHAR(64))
BEGIN
	DECLARE vDone TINYINT DEFAULT 0;
	DECLARE vName VARCHAR(64);
	DECLARE vSql LONGTEXT;
	DECLARE cTables CURSOR FOR SELECT TABLE_NAME FROM information_schema.TABLES
		WHERE TABLE_SCHEMA = 'ORERMS_V2' AND TABLE_TYPE = 'BASE TABLE';
	DECLARE cRoutines CURSOR FOR SELECT p.name, CONCAT('CREATE ', p.type, ' `', pTarget, '`.`', p.name,
			IF(EXISTS (SELECT 1 FROM mysql.proc t WHERE t.db = pTarget AND t.name = p.name AND t.type = p.type), '_V2', ''),
			'`(', CONVERT(p.param_list USING utf8mb4), ')', IF(p.type = 'FUNCTION', CONCAT(' RETURNS ', CONVERT(p.returns USING utf8mb4)), ''),
			IF(p.is_deterministic = 'YES', ' DETERMINISTIC', ''), ' ', REPLACE(p.sql_data_access, '_', ' '), '\n',
			CONVERT(p.body USING utf8mb4))
		FROM mysql.proc p WHERE p.db = 'ORERMS_V2' AND p.type IN ('FUNCTION', 'PROCEDURE') AND p.name <> 'ore_copy_database';
	DECLARE CONTINUE HANDLER FOR NOT FOUND SET vDone = 1;
	OPEN cTables;
	tables: LOOP
		FETCH cTables INTO vName;
		IF vDone THEN LEAVE tables; END IF;
		EXECUTE IMMEDIATE CONCAT('CREATE TABLE `', pTarget, '`.`', vName, '` LIKE ORERMS_V2.`', vName, '`');
		IF vName NOT IN ('ORESessions', 'OREOrders', 'OREOrderLog', 'ORETrades', 'GlobalDealerActiveClientMap',
				'OREReportColumns', 'OREOrderInstructions', 'OREClientRequests', 'OREIPOBids') THEN
			EXECUTE IMMEDIATE CONCAT('INSERT INTO `', pTarget, '`.`', vName, '` SELECT * FROM ORERMS_V2.`', vName, '`');
		END IF;
	END LOOP;
	CLOSE cTables;
	SET @ore_own = (SELECT GROUP_CONCAT(name SEPARATOR '|') FROM mysql.proc WHERE db = pTarget AND type = 'PROCEDURE');
	SET vDone = 0;
	OPEN cRoutines;
	routines: LOOP
		FETCH cRoutines INTO vName, vSql;
		IF vDone THEN LEAVE routines; END IF;
		IF @ore_own IS NOT NULL THEN
			SET vSql = REGEXP_REPLACE(vSql, CONCAT('\\bCALL\\s+(', @ore_own, ')\\s*\\('), 'CALL \\1_V2(');
		END IF;
		EXECUTE IMMEDIATE vSql;
	END LOOP;
	CLOSE cRoutines;
END $$

-- ---------------------------------------------------------------- helpers

-- The moment a report is asked from (its last update: a date, dd/MM/yyyy, yyyy-MM-dd or yyyyMMdd, and
-- a time HH:mm:ss; a time alone is today's); NULL, for every row, when both are blank.
DROP FUNCTION IF EXISTS ore_since $$
CREATE FUNCTION ore_since(pDate VARCHAR(30), pTime VARCHAR(30)) RETURNS DATETIME DETERMINISTIC
RETURN IF(TRIM(IFNULL(pDate, '')) = '' AND TRIM(IFNULL(pTime, '')) = '', NULL,
	TIMESTAMP(IFNULL(COALESCE(STR_TO_DATE(TRIM(pDate), '%d/%m/%Y'), STR_TO_DATE(TRIM(pDate), '%Y-%m-%d'),
		STR_TO_DATE(TRIM(pDate), '%Y%m%d')), CURDATE()), IFNULL(STR_TO_DATE(TRIM(pTime), '%H:%i:%s'), '00:00:00'))) $$

-- The day of a date as ore_since reads it; NULL when blank.
DROP FUNCTION IF EXISTS ore_day $$
CREATE FUNCTION ore_day(pDate VARCHAR(30)) RETURNS DATE DETERMINISTIC
RETURN COALESCE(STR_TO_DATE(TRIM(pDate), '%d/%m/%Y'), STR_TO_DATE(TRIM(pDate), '%Y-%m-%d'), STR_TO_DATE(TRIM(pDate), '%Y%m%d')) $$

-- ISIN of a stock named by its NSE code or its BSE code.
DROP FUNCTION IF EXISTS ore_isin $$
CREATE FUNCTION ore_isin(pNSECode VARCHAR(50), pBSECode VARCHAR(50)) RETURNS VARCHAR(20) READS SQL DATA
RETURN (SELECT ISIN FROM OREScripMaster WHERE ISIN IS NOT NULL
	AND ((Exchange = 'NSE' AND Scrip = pNSECode) OR (Exchange = 'BSE' AND Scrip = pBSECode)) LIMIT 1) $$

-- Records a client request; pRequestID gives its number.
DROP PROCEDURE IF EXISTS ore_request $$
CREATE PROCEDURE ore_request(IN pType VARCHAR(20), IN pClient VARCHAR(20), IN pToClient VARCHAR(20), IN pAmount DECIMAL(18,2),
	IN pISIN VARCHAR(20), IN pDPID VARCHAR(20), IN pQty INT, IN pStockType VARCHAR(20), IN pRemarks VARCHAR(200), IN pRequestedBy VARCHAR(20),
	IN pStatus VARCHAR(20), OUT pRequestID INT)
BEGIN
	INSERT INTO OREClientRequests (RequestType, ClientCode, ToClient, Amount, ISIN, DPID, Qty, StockType, Remarks, IntroductoryID,
		RequestedBy, Status, RequestTime)
	SELECT pType, pClient, pToClient, pAmount, pISIN, pDPID, pQty, pStockType, pRemarks, IntroductoryID, pRequestedBy, pStatus, NOW()
	FROM OREClientMaster WHERE ClientCode = pClient;
	SET pRequestID = LAST_INSERT_ID();
END $$

-- ---------------------------------------------------------------- order and trade books

-- The order book from the last update on (fatrade): pTimeStamp the date, pLastUpdationTime the time.
DROP PROCEDURE IF EXISTS OREOrderBookMIS_Inc $$
CREATE PROCEDURE OREOrderBookMIS_Inc(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200),
	IN pTimeStamp VARCHAR(30), IN pLastUpdationTime VARCHAR(30))
CALL ore_order_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, pReportType, pOrderCategory,
	ore_since(pTimeStamp, pLastUpdationTime), pCode, pMessage) $$

-- Pending orders (powertrade's order book) and all orders (its order log), from the last update on.
DROP PROCEDURE IF EXISTS OREPendingOrderMIS__CTCL $$
CREATE PROCEDURE OREPendingOrderMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20), IN pLastUpdationDate VARCHAR(30),
	IN pLastUpdationTime VARCHAR(30), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_order_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, pReportType, pOrderCategory,
	ore_since(pLastUpdationDate, pLastUpdationTime), pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREOrderBookMIS__CTCL $$
CREATE PROCEDURE OREOrderBookMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20), IN pLastUpdationDate VARCHAR(30),
	IN pLastUpdationTime VARCHAR(30), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_order_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, 0, pOrderCategory,
	ore_since(pLastUpdationDate, pLastUpdationTime), pCode, pMessage) $$

-- The trade book from the last update on (fatrade, fasttrade, powertrade; fadtrade's has one more input).
DROP PROCEDURE IF EXISTS ORETradeLogMIS__CTCL $$
CREATE PROCEDURE ORETradeLogMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pRequestedBy VARCHAR(20), IN pSource INT, IN pReportType INT, IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_trade_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, ore_since(pLastUpdationDate, pLastUpdationTime),
	NULL, NULL, pCode, pMessage) $$

-- ---------------------------------------------------------------- reports

-- The order steps of a day (tradeanywhere's OREClientActivityMIS); the last update changes nothing in it.
DROP PROCEDURE IF EXISTS OREClientActivityMIS_CTCL $$
CREATE PROCEDURE OREClientActivityMIS_CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pReportDate VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderType VARCHAR(20), IN pOrderCategory VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN pTimeStamp VARCHAR(30), IN pLastUpdationTime VARCHAR(30))
CALL OREClientActivityMIS(pSession, pClient, pTradingAccount, pExchange, pGroup, pScrip, pReportDate, pOrderBy, pSource, pRequestedBy,
	pReportType, pOrderType, pOrderCategory, pCode, pMessage) $$

-- Funds, margin used and what is left (tradeanywhere's OREClientExposureMIS).
DROP PROCEDURE IF EXISTS OREClientExposureMIS__CTCL $$
CREATE PROCEDURE OREClientExposureMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20),
	IN pSource INT, IN pExposureFor VARCHAR(20), IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL OREClientExposureMIS(pSession, pClient, pTradingAccount, pExchange, pGroup, pScrip, pOrderBy, pRequestedBy, pSource, pExposureFor,
	pCode, pMessage, NULL) $$

-- Net position of all trades, of today's and of the earlier days'.
DROP PROCEDURE IF EXISTS OREClientM2MBPLMIS__CTCL $$
CREATE PROCEDURE OREClientM2MBPLMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20),
	IN pSource INT, IN pM2MBPLFor VARCHAR(20), IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_positions(pSession, pClient, pTradingAccount, pExchange, pScrip, NULL, NULL, NULL, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientM2MBPLMISCurrent__CTCL $$
CREATE PROCEDURE OREClientM2MBPLMISCurrent__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20),
	IN pSource INT, IN pM2MBPLFor VARCHAR(20), IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_positions(pSession, pClient, pTradingAccount, pExchange, pScrip, NULL, CURDATE(), NULL, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientM2MBPLMISPrevious__CTCL $$
CREATE PROCEDURE OREClientM2MBPLMISPrevious__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20),
	IN pSource INT, IN pM2MBPLFor VARCHAR(20), IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_positions(pSession, pClient, pTradingAccount, pExchange, pScrip, NULL, NULL, CURDATE(), pCode, pMessage) $$

-- Trades moved to another client or product (ORETradeModification), from the last update on.
DROP PROCEDURE IF EXISTS ORETradeModifyLogMIS__CTCL $$
CREATE PROCEDURE ORETradeModifyLogMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pRequestedBy VARCHAR(20), IN pSource INT, IN pReportType INT, IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	DECLARE vSince DATETIME DEFAULT ore_since(pLastUpdationDate, pLastUpdationTime);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT l.LogID, l.LogTime ModifyTime, l.TranID BrokerTranID, o.ClientCode, o.TradingAccount TrdAcc, l.Exchange,
		l.Scrip Contract, o.BuySell `B/S`, l.Message, l.LogBy ModifiedBy
	FROM OREOrderLog l JOIN OREOrders o ON o.TranID = l.TranID
	WHERE pCode = 0 AND l.Action = 'TRADE MODIFIED' AND ore_may_act(vUser, o.ClientCode) AND ore_match(pClient, o.ClientCode)
		AND ore_match(pTradingAccount, o.TradingAccount) AND ore_match(pExchange, l.Exchange) AND ore_match(pScrip, l.Scrip)
		AND (IFNULL(pPeriod, '') <> 'Day' OR l.LogTime >= CURDATE()) AND (vSince IS NULL OR l.LogTime >= vSince)) r
	ORDER BY r.LogID DESC;
END $$

-- Trades of the days from pFromDate to pToDate (blank for open ends), of one order when pOrderID is given.
DROP PROCEDURE IF EXISTS ORETradeHistoryMIS $$
CREATE PROCEDURE ORETradeHistoryMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pRequestedBy VARCHAR(20), IN pSource INT, IN pReportType INT, IN pFromDate VARCHAR(30), IN pToDate VARCHAR(30), IN pOrderID VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_trade_book(pSession, pClient, pTradingAccount, pExchange, pScrip, NULL, ore_day(pFromDate), ore_day(pToDate) + INTERVAL 1 DAY,
	pOrderID, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREExerciseOrderMIS_FT $$
CREATE PROCEDURE OREExerciseOrderMIS_FT(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL OREExerciseOrderMIS(pSession, pClient, pTradingAccount, pExchange, pGroup, pScrip, pPeriod, pOrderBy, pSource, pRequestedBy,
	pCode, pMessage) $$

-- Orders (pKind O) or trades (T) of an exchange, for the user's back-up.
DROP PROCEDURE IF EXISTS ExportOrderTrades $$
CREATE PROCEDURE ExportOrderTrades(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20), IN pExchange VARCHAR(10),
	IN pKind VARCHAR(1), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	IF pKind = 'T' THEN
		CALL ore_trade_book(pSession, NULL, NULL, pExchange, NULL, NULL, NULL, NULL, NULL, pCode, pMessage);
	ELSE
		CALL ore_order_book(pSession, NULL, NULL, pExchange, NULL, NULL, 0, NULL, NULL, pCode, pMessage);
	END IF;
END $$

-- Net positions of the clients a dealer trades for.
DROP PROCEDURE IF EXISTS OREDealerWiseNetPositions $$
CREATE PROCEDURE OREDealerWiseNetPositions(IN pSession VARCHAR(32), IN pRequestedBy VARCHAR(20), IN pClient VARCHAR(20),
	IN pScrip VARCHAR(50), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_positions(pSession, pClient, NULL, NULL, pScrip, NULL, NULL, NULL, pCode, pMessage) $$

-- Brokerage on each trade of the client at the exchange's rate.
DROP PROCEDURE IF EXISTS OREViewBrokerage $$
CREATE PROCEDURE OREViewBrokerage(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pRequestedBy VARCHAR(20), IN pSource INT,
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT t.TradeNo, t.TranID BrokerTranID, t.ClientCode, t.Exchange, t.Scrip Contract, t.BuySell `B/S`, t.Qty, t.Price,
		ROUND(t.Qty * t.Price, 2) TradeValue, IFNULL(b.BrokeragePercent, 0) BrokeragePercent,
		ROUND(t.Qty * t.Price * IFNULL(b.BrokeragePercent, 0) / 100, 2) Brokerage, DATE_FORMAT(t.TradeTime, '%d/%m/%Y') TradeDate
	FROM ORETrades t LEFT JOIN OREBrokerageMaster b ON b.Exchange = t.Exchange
	WHERE pCode = 0 AND ore_may_act(vUser, t.ClientCode) AND ore_match(pClient, t.ClientCode)) r
	ORDER BY r.TradeNo DESC;
END $$

-- Stocks taken as collateral for derivatives, with their haircut.
DROP PROCEDURE IF EXISTS OreFNOApprovedSecurities_HaircutMIS $$
CREATE PROCEDURE OreFNOApprovedSecurities_HaircutMIS(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20),
	IN pClient VARCHAR(20), IN pTimeStamp VARCHAR(30), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT Exchange, Scrip, ScripName, ISIN, Category, ClosePrice, HaircutPercent, ROUND(ClosePrice * (100 - HaircutPercent) / 100, 2) CollateralValue
	FROM OREScripMaster WHERE pCode = 0 AND ISIN IS NOT NULL AND HaircutPercent < 100 ORDER BY Exchange, Scrip;
END $$

-- A client's stock marked (pledged) or free to mark (pMarkUnmark M, U or ALL), at its value after haircut.
DROP PROCEDURE IF EXISTS OreFNOCollateralDetailsMIS $$
CREATE PROCEDURE OreFNOCollateralDetailsMIS(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20), IN pClient VARCHAR(20),
	IN pScrip VARCHAR(50), IN pMarkUnmark VARCHAR(10), IN pTimeStamp VARCHAR(30), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	DECLARE vWhich CHAR(1) DEFAULT UPPER(LEFT(TRIM(IFNULL(pMarkUnmark, '')), 1));
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT h.ClientCode, h.DPID, h.ISIN, h.Exchange, h.Scrip, h.FreeQty, h.PledgedQty MarkedQty, s.ClosePrice, s.HaircutPercent,
		ROUND(h.PledgedQty * s.ClosePrice * (100 - s.HaircutPercent) / 100, 2) CollateralValue
	FROM OREDPHoldings h JOIN OREScripMaster s ON s.Exchange = h.Exchange AND s.Scrip = h.Scrip
	WHERE pCode = 0 AND ore_may_act(vUser, h.ClientCode) AND ore_match(pClient, h.ClientCode) AND ore_match(pScrip, h.Scrip)
		AND (vWhich NOT IN ('M', 'U') OR (vWhich = 'M' AND h.PledgedQty > 0) OR (vWhich = 'U' AND h.FreeQty > 0))) r
	ORDER BY r.ClientCode, r.Scrip;
END $$

-- Buying power of the clients a user may act for (of one client, or of a branch: its IntroductoryID).
DROP PROCEDURE IF EXISTS ore_buying_power $$
CREATE PROCEDURE ore_buying_power(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pBranch VARCHAR(20), OUT pCode INT,
	OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT c.ClientCode, c.ClientName, c.IntroductoryID BranchCode, l.LedgerBalance, l.FundsWithdrawal,
		ore_collateral(c.ClientCode) Collateral, ore_margin_used(c.ClientCode) MarginUsed, ore_available(c.ClientCode) BuyingPower,
		GREATEST(LEAST(l.LedgerBalance - l.FundsWithdrawal, ore_available(c.ClientCode)), 0) CashCorpusOut
	FROM OREClientMaster c JOIN OREClientLimits l ON l.ClientCode = c.ClientCode
	WHERE pCode = 0 AND ore_may_act(vUser, c.ClientCode) AND ore_match(pClient, c.ClientCode) AND ore_match(pBranch, c.IntroductoryID)) r
	ORDER BY r.ClientCode;
END $$

DROP PROCEDURE IF EXISTS OREGenerateBPReport $$
CREATE PROCEDURE OREGenerateBPReport(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20), IN pClient VARCHAR(20),
	IN pReport VARCHAR(30), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_buying_power(pSession, pClient, NULL, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OreConsolidatedBuyingPowerMIS $$
CREATE PROCEDURE OreConsolidatedBuyingPowerMIS(IN pSession VARCHAR(32), IN pSource INT, IN pBranch VARCHAR(20), IN p4 VARCHAR(20),
	IN p5 VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_buying_power(pSession, NULL, pBranch, pCode, pMessage) $$

-- Ad hoc cash requests of a branch (its IntroductoryID), newest first.
DROP PROCEDURE IF EXISTS OreAdHocCashRequest_MIS $$
CREATE PROCEDURE OreAdHocCashRequest_MIS(IN pSession VARCHAR(32), IN pSource INT, IN pBranch VARCHAR(20), IN p4 VARCHAR(20),
	IN pBranch2 VARCHAR(20), IN p6 VARCHAR(20), IN p7 VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT r.RequestID, r.ClientCode, r.IntroductoryID BranchCode, r.Amount, r.Remarks, r.Status, r.RequestedBy,
		DATE_FORMAT(r.RequestTime, '%d/%m/%Y %H:%i:%s') RequestTime
	FROM OREClientRequests r
	WHERE pCode = 0 AND r.RequestType = 'ADHOC CASH' AND ore_may_act(vUser, r.ClientCode) AND ore_match(pBranch, r.IntroductoryID)) q
	ORDER BY q.RequestID DESC;
END $$

-- ---------------------------------------------------------------- positions

-- A net position moved from margin to delivery or back (tradeanywhere's OreConvertProductFromNetPosition).
DROP PROCEDURE IF EXISTS OreConvertMarginToDeliveryFromNetPosition $$
CREATE PROCEDURE OreConvertMarginToDeliveryFromNetPosition(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pScrip VARCHAR(50),
	IN pSource INT, IN pExchange VARCHAR(10), IN pBuySellType VARCHAR(10), IN pQty INT, IN p8 VARCHAR(20), OUT pCode INT,
	OUT pMessage VARCHAR(200), IN pDeliveryFlag VARCHAR(10))
CALL OreConvertProductFromNetPosition(pSession, pClient, pScrip, pSource, pExchange, pBuySellType, pQty, p8, pCode, pMessage,
	'DELIVERY', 'MARGIN', NULL) $$

DROP PROCEDURE IF EXISTS OreConvertDeliveryTomarginFromNetPosition $$
CREATE PROCEDURE OreConvertDeliveryTomarginFromNetPosition(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pScrip VARCHAR(50),
	IN pSource INT, IN pExchange VARCHAR(10), IN pBuySellType VARCHAR(10), IN pQty INT, IN p8 VARCHAR(20), OUT pCode INT,
	OUT pMessage VARCHAR(200), IN pDeliveryFlag VARCHAR(10))
CALL OreConvertProductFromNetPosition(pSession, pClient, pScrip, pSource, pExchange, pBuySellType, pQty, p8, pCode, pMessage,
	'MARGIN', 'DELIVERY', NULL) $$

-- The client a global dealer acts for in his sessions (login pDealerLogin).
DROP PROCEDURE IF EXISTS OREUpdateDynamicDealerActiveClientMap $$
CREATE PROCEDURE OREUpdateDynamicDealerActiveClientMap(IN pDealer VARCHAR(20), IN pClient VARCHAR(20), IN pDealerLogin VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	IF NOT ore_may_act(pDealer, pClient) OR NOT EXISTS (SELECT 1 FROM OREClientMaster WHERE ClientCode = pClient) THEN
		SET pCode = 2002, pMessage = CONCAT('Client ', IFNULL(pClient, ''), ' is not mapped to ', IFNULL(pDealer, ''), '.');
		LEAVE main;
	END IF;
	INSERT INTO GlobalDealerActiveClientMap (globaldealercode, clientcode, sessionnumber)
		SELECT pDealer, pClient, SessionNo FROM ORESessions WHERE LoginName = IFNULL(NULLIF(TRIM(pDealerLogin), ''), pDealer) AND IsActive = 1
	ON DUPLICATE KEY UPDATE clientcode = pClient;
	SET pCode = 0, pMessage = CONCAT(pClient, ' is the active client of ', pDealer);
END $$

-- ---------------------------------------------------------------- order instructions

-- Books of order instructions: pWhich GIVEN (given by the user or for the clients he may act for),
-- PICKED (picked by the user), POOL (not picked yet, of the clients he may act for), CLIENT (of pClient);
-- with the status of the order placed for each.
DROP PROCEDURE IF EXISTS ore_instruction_book $$
CREATE PROCEDURE ore_instruction_book(IN pSession VARCHAR(32), IN pWhich VARCHAR(10), IN pClient VARCHAR(20), IN pSince DATETIME,
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT i.FAOrderID, i.ClientCode, i.TradingAccount, i.Exchange, i.Scrip Contract, i.BuySell `B/S`, i.Qty,
		IF(ore_is_market(i.Market), 'MARKET', ore_price(i.Exchange, i.Price)) Price, ore_price(i.Exchange, i.TriggerPrice) TrgPrice,
		i.OrderTerms, i.ProductType, i.Status InstructionStatus, IF(i.OrderRead = 1, 'Y', 'N') OrderRead, IFNULL(i.PlacedBy, '') PlacedBy,
		IFNULL(i.OrderTakenBy, '') OrderTakenBy, IFNULL(i.PickedBy, '') PickedBy, IFNULL(i.TranID, '') TranID,
		IFNULL(IF(o.Status = 'OPEN', 'ACCEPTED', o.Status), '') OrderStatus, IFNULL(o.TradedQty, 0) TradedQty, IFNULL(i.Remarks, '') Remarks,
		IFNULL(i.Message, '') Message, i.InstructionTime, i.LastModTime
	FROM OREOrderInstructions i LEFT JOIN OREOrders o ON o.TranID = i.TranID
	WHERE pCode = 0 AND (pSince IS NULL OR i.LastModTime >= pSince OR o.LastModTime >= pSince)
		AND CASE pWhich WHEN 'PICKED' THEN i.PickedBy = vUser
			WHEN 'POOL' THEN i.Status = 'PENDING' AND ore_may_act(vUser, i.ClientCode)
			WHEN 'CLIENT' THEN ore_may_act(vUser, i.ClientCode) AND ore_match(pClient, i.ClientCode)
			ELSE i.PlacedBy = vUser OR ore_may_act(vUser, i.ClientCode) END) r
	ORDER BY r.FAOrderID DESC;
END $$

DROP PROCEDURE IF EXISTS OREFAOIBook $$
CREATE PROCEDURE OREFAOIBook(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20), IN pTimeStamp VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_instruction_book(pSession, 'GIVEN', NULL, ore_since(pTimeStamp, NULL), pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREDealerOIBook $$
CREATE PROCEDURE OREDealerOIBook(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20), IN pTimeStamp VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_instruction_book(pSession, 'PICKED', NULL, ore_since(pTimeStamp, NULL), pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREDealerPoolArea $$
CREATE PROCEDURE OREDealerPoolArea(IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20), IN pTimeStamp VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_instruction_book(pSession, 'POOL', NULL, ore_since(pTimeStamp, NULL), pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREGetOIDetails $$
CREATE PROCEDURE OREGetOIDetails(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pRequestedBy VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_instruction_book(pSession, 'CLIENT', pClient, NULL, pCode, pMessage) $$

-- A new instruction: into the dealers' pool, or, sent to the exchange at once, placed as an order
-- (whose packet it gives).
DROP PROCEDURE IF EXISTS OREAddOrderInstruction $$
CREATE PROCEDURE OREAddOrderInstruction(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200), IN pAuctionNo VARCHAR(20),
	IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20), IN pOrderType VARCHAR(20),
	IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10), OUT pCode INT, OUT pFAOrderID DECIMAL(18,0), OUT pMessage VARCHAR(200),
	OUT pPacket VARCHAR(500), OUT pQueueNo INT, IN pRatioBSE DOUBLE, IN pRatioNSE DOUBLE, IN pOrderRead TINYINT,
	IN pOrderTakenBy VARCHAR(20), IN pProtPercent DOUBLE, IN pSolicited TINYINT, IN pSentToExchange TINYINT, IN pPOAOrder TINYINT,
	IN pWorkedOrder TINYINT)
main: BEGIN
	DECLARE vTranID DECIMAL(18,0);
	SET pPacket = '', pQueueNo = 0;
	CALL ore_validate_order(pSession, pClient, pExchange, pScrip, pQty, pPrice, pMarket, 0, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	INSERT INTO OREOrderInstructions (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, BuySellType, Qty, Price,
		TriggerPrice, Market, OrderTerms, DeliveryTerms, Validity, MinQty, DiscQty, Segment, Currency, ProductType, OrderType, DeliveryFlag,
		Remarks, RatioBSE, RatioNSE, Solicited, POAOrder, WorkedOrder, PlacedBy, OrderTakenBy, OrderRead, Status, InstructionTime, LastModTime)
	VALUES (pSession, pClient, pTradingAccount, pAccRefCode, pExchange, pScrip, UPPER(LEFT(TRIM(pBuySell), 1)), pBuySellType, pQty,
		IFNULL(pPrice, 0), IFNULL(pTriggerPrice, 0), pMarket, pOrderTerms, pDeliveryTerms, pValidity, IFNULL(pMinQty, 0), IFNULL(pDiscQty, 0),
		pSegment, pCurrency, pProductType, IFNULL(pOrderType, 'NORMAL'), pDeliveryFlag, pRemarks, pRatioBSE, pRatioNSE, IFNULL(pSolicited, 0),
		IFNULL(pPOAOrder, 0), IFNULL(pWorkedOrder, 0), IFNULL(pPlacedBy, pClient), pOrderTakenBy, IFNULL(pOrderRead, 0), 'PENDING', NOW(), NOW());
	SET pFAOrderID = LAST_INSERT_ID();
	IF IFNULL(pSentToExchange, 0) = 0 THEN
		SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' given.');
		LEAVE main;
	END IF;
	CALL OREAddOrder(pSession, pClient, pSource, pAccRefCode, pTradingAccount, pPassword, pExchange, pScrip, pQty, pPrice, pMarket,
		pOrderTerms, pBuySell, pBuySellType, pTriggerPrice, pMinQty, pDeliveryTerms, pSingleFill, pValidity, pSegment, pCurrency, pPlacedBy,
		pRemarks, pAuctionNo, pCounterParty, pDiscQty, pMatchedInd, pProductType, pOrderType, NULL, pAMOBulk, pDeliveryFlag, 0, NULL, NULL,
		NULL, NULL, NULL, 0, 0, 0, 0, '0', '0', pCode, vTranID, pMessage, pPacket, pQueueNo, 0, 0);
	IF pCode = 0 THEN
		CALL ore_instruction_placed(pFAOrderID, vTranID, pPlacedBy);
	ELSE
		UPDATE OREOrderInstructions SET Status = 'REJECTED', Message = pMessage WHERE FAOrderID = pFAOrderID;
	END IF;
END $$

-- The order placed for an instruction (pFAOrderID, 0 for none).
DROP PROCEDURE IF EXISTS ore_instruction_placed $$
CREATE PROCEDURE ore_instruction_placed(IN pFAOrderID DOUBLE, IN pTranID DECIMAL(18,0), IN pBy VARCHAR(20))
UPDATE OREOrderInstructions SET Status = 'ORDER PLACED', TranID = pTranID, PickedBy = IFNULL(PickedBy, pBy),
	Message = CONCAT('Order ', pTranID, ' placed.'), LastModTime = NOW()
WHERE FAOrderID = pFAOrderID AND pFAOrderID > 0 AND Status IN ('PENDING', 'PICKED') $$

-- Checks that the session may act on the instruction; pStatus gives its status (NULL if there is none).
DROP PROCEDURE IF EXISTS ore_instruction_check $$
CREATE PROCEDURE ore_instruction_check(IN pSession VARCHAR(32), IN pFAOrderID DOUBLE, OUT pStatus VARCHAR(20), OUT pCode INT,
	OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vClient VARCHAR(20);
	SELECT ClientCode, Status INTO vClient, pStatus FROM OREOrderInstructions WHERE FAOrderID = pFAOrderID;
	IF vClient IS NULL THEN
		SET pCode = 3013, pMessage = CONCAT('Order instruction ', IFNULL(pFAOrderID, ''), ' not found.');
		LEAVE main;
	END IF;
	CALL ore_check(pSession, vClient, pCode, pMessage);
END $$

DROP PROCEDURE IF EXISTS ORECancelOrderInstruction $$
CREATE PROCEDURE ORECancelOrderInstruction(IN pSession VARCHAR(32), IN pFAOrderID DOUBLE, IN pClient VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pSource INT,
	IN pRemarks VARCHAR(200), OUT pCode INT, OUT pMessage VARCHAR(200), IN p12 INT, OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	DECLARE vStatus VARCHAR(20);
	DECLARE vTranID INT;
	SET pPacket = '', pQueueNo = 0;
	CALL ore_instruction_check(pSession, pFAOrderID, vStatus, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF vStatus = 'ORDER PLACED' THEN
		SELECT TranID INTO vTranID FROM OREOrderInstructions WHERE FAOrderID = pFAOrderID;
		CALL ORECancelOrder(pSession, vTranID, pClient, pTradingAccount, pPassword, pExchange, pPlacedBy, pSource, pRemarks, pCode, pMessage,
			p12, pPacket, pQueueNo);
		IF pCode <> 0 THEN LEAVE main; END IF;
	ELSEIF vStatus NOT IN ('PENDING', 'PICKED') THEN
		SET pCode = 3003, pMessage = CONCAT('Order instruction ', pFAOrderID, ' cannot be cancelled in status ', vStatus, '.');
		LEAVE main;
	END IF;
	UPDATE OREOrderInstructions SET Status = 'CANCELLED', Message = IFNULL(pRemarks, 'Cancelled'), LastModTime = NOW() WHERE FAOrderID = pFAOrderID;
	SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' cancelled.');
END $$

-- Changes an instruction, or the order placed for it (tradeanywhere's OREModifyOrder, whose packet it gives).
DROP PROCEDURE IF EXISTS OREModifyOrderInstruction $$
CREATE PROCEDURE OREModifyOrderInstruction(IN pSession VARCHAR(32), IN pFAOrderID DOUBLE, IN pClient VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pQty DOUBLE, IN pPrice DOUBLE,
	IN pTriggerPrice DOUBLE, IN pMarket VARCHAR(10), IN pSource INT, IN pOrderTerms VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pValidity VARCHAR(20), IN pPlacedBy VARCHAR(20), IN pOrigRemainingQty INT,
	IN pSingleFill VARCHAR(10), IN pSegment VARCHAR(10), IN pRemarks VARCHAR(200), IN pMatchedInd INT, IN pCounterParty VARCHAR(20),
	IN pAuctionNo VARCHAR(20), IN pDiscQty INT, IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT, OUT pCode INT, OUT pMessage VARCHAR(200),
	OUT pPacket VARCHAR(500), OUT pQueueNo INT, IN pProtPercent DOUBLE, IN pRatioBSE DOUBLE, IN pRatioNSE DOUBLE)
main: BEGIN
	DECLARE vStatus VARCHAR(20);
	DECLARE vTranID INT;
	DECLARE vScrip VARCHAR(50);
	SET pPacket = '', pQueueNo = 0;
	CALL ore_instruction_check(pSession, pFAOrderID, vStatus, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	SELECT TranID, Scrip INTO vTranID, vScrip FROM OREOrderInstructions WHERE FAOrderID = pFAOrderID;
	IF vStatus = 'ORDER PLACED' THEN
		CALL OREModifyOrder(pSession, vTranID, pClient, pTradingAccount, pPassword, pExchange, pQty, pPrice, pTriggerPrice, pMarket, pSource,
			pOrderTerms, pBuySellType, pMinQty, pDeliveryTerms, pValidity, pPlacedBy, pOrigRemainingQty, pSingleFill, pSegment, pRemarks,
			pMatchedInd, pCounterParty, pAuctionNo, pDiscQty, pDeliveryFlag, pAONFlag, pCode, pMessage, pPacket, pQueueNo);
		LEAVE main;
	END IF;
	IF vStatus NOT IN ('PENDING', 'PICKED') THEN
		SET pCode = 3003, pMessage = CONCAT('Order instruction ', pFAOrderID, ' cannot be modified in status ', vStatus, '.');
		LEAVE main;
	END IF;
	CALL ore_validate_order(pSession, pClient, pExchange, vScrip, pQty, pPrice, pMarket, 0, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREOrderInstructions SET Qty = pQty, Price = IFNULL(pPrice, 0), TriggerPrice = IFNULL(pTriggerPrice, 0), Market = pMarket,
		OrderTerms = pOrderTerms, MinQty = IFNULL(pMinQty, 0), DiscQty = IFNULL(pDiscQty, 0), Remarks = pRemarks,
		RatioBSE = pRatioBSE, RatioNSE = pRatioNSE, LastModTime = NOW()
	WHERE FAOrderID = pFAOrderID;
	SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' modified.');
END $$

-- A dealer turns an instruction down.
DROP PROCEDURE IF EXISTS OreRejectOI $$
CREATE PROCEDURE OreRejectOI(IN pSession VARCHAR(32), IN pFAOrderID DOUBLE, IN pPassword VARCHAR(100), IN pPlacedBy VARCHAR(20),
	IN pSource INT, IN pRemarks VARCHAR(200), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vStatus VARCHAR(20);
	CALL ore_instruction_check(pSession, pFAOrderID, vStatus, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF vStatus NOT IN ('PENDING', 'PICKED') THEN
		SET pCode = 3003, pMessage = CONCAT('Order instruction ', pFAOrderID, ' cannot be rejected in status ', vStatus, '.');
		LEAVE main;
	END IF;
	UPDATE OREOrderInstructions SET Status = 'REJECTED', Message = IFNULL(pRemarks, 'Rejected'), PickedBy = IFNULL(PickedBy, pPlacedBy),
		LastModTime = NOW() WHERE FAOrderID = pFAOrderID;
	SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' rejected.');
END $$

-- A dealer takes an instruction out of the pool (or puts it back).
DROP PROCEDURE IF EXISTS OREPickOrderInstruction $$
CREATE PROCEDURE OREPickOrderInstruction(IN pSession VARCHAR(32), IN pSource INT, IN pDealer VARCHAR(20), IN pFAOrderID DOUBLE,
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vStatus VARCHAR(20);
	CALL ore_instruction_check(pSession, pFAOrderID, vStatus, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREOrderInstructions SET Status = 'PICKED', PickedBy = ore_session_client(pSession), LastModTime = NOW()
		WHERE FAOrderID = pFAOrderID AND Status = 'PENDING';
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3014, pMessage = CONCAT('Order instruction ', pFAOrderID, ' is not in the pool (', vStatus, ').');
	ELSE
		SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' picked.');
	END IF;
END $$

DROP PROCEDURE IF EXISTS OREUnPickOrderInstruction $$
CREATE PROCEDURE OREUnPickOrderInstruction(IN pSession VARCHAR(32), IN pSource INT, IN pDealer VARCHAR(20), IN pFAOrderID DOUBLE,
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vStatus VARCHAR(20);
	CALL ore_instruction_check(pSession, pFAOrderID, vStatus, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREOrderInstructions SET Status = 'PENDING', PickedBy = NULL, LastModTime = NOW()
		WHERE FAOrderID = pFAOrderID AND Status = 'PICKED' AND PickedBy = ore_session_client(pSession);
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3015, pMessage = CONCAT('Order instruction ', pFAOrderID, ' is not picked by you.');
	ELSE
		SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' back in the pool.');
	END IF;
END $$

-- fatrade's names of the two.
DROP PROCEDURE IF EXISTS OREPickOrderInstructions $$
CREATE PROCEDURE OREPickOrderInstructions(IN pSession VARCHAR(32), IN pSource INT, IN pDealer VARCHAR(20), IN pFAOrderID DOUBLE,
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL OREPickOrderInstruction(pSession, pSource, pDealer, pFAOrderID, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREUnPickOrderInstructions $$
CREATE PROCEDURE OREUnPickOrderInstructions(IN pSession VARCHAR(32), IN pSource INT, IN pDealer VARCHAR(20), IN pFAOrderID DOUBLE,
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL OREUnPickOrderInstruction(pSession, pSource, pDealer, pFAOrderID, pCode, pMessage) $$

-- A dealer has read the instruction.
DROP PROCEDURE IF EXISTS OREUpdateStatusByDealer $$
CREATE PROCEDURE OREUpdateStatusByDealer(IN pFAOrderID DOUBLE, IN pDealer VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	UPDATE OREOrderInstructions SET OrderRead = 1, LastModTime = NOW() WHERE FAOrderID = pFAOrderID AND ore_may_act(pDealer, ClientCode);
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3013, pMessage = CONCAT('Order instruction ', IFNULL(pFAOrderID, ''), ' not found.');
	ELSE
		SET pCode = 0, pMessage = CONCAT('Order instruction ', pFAOrderID, ' read by ', pDealer, '.');
	END IF;
END $$

-- fatrade's margin plus order: the order and its stop loss leg at the trigger price (pTranIDSL).
DROP PROCEDURE IF EXISTS OREAddOrder_M $$
CREATE PROCEDURE OREAddOrder_M(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200), IN pAuctionNo VARCHAR(20),
	IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20), IN pOrderType VARCHAR(20),
	IN pSpreadScrip VARCHAR(50), IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT,
	IN p34 VARCHAR(50), IN p35 VARCHAR(50), IN p36 VARCHAR(50), IN p37 VARCHAR(50), IN p38 VARCHAR(50), IN p39 INT, IN p40 INT,
	IN p41 DOUBLE, IN p42 DOUBLE, IN p43 VARCHAR(50), IN p44 VARCHAR(50),
	OUT pCode INT, OUT pTranID DECIMAL(18,0), OUT pMessage VARCHAR(200), OUT pTranIDSL INT)
main: BEGIN
	DECLARE vSide CHAR(1) DEFAULT UPPER(LEFT(TRIM(pBuySell), 1));
	DECLARE vLimit DECIMAL(18,4) DEFAULT IF(ore_is_market(pMarket) OR IFNULL(pPrice, 0) <= 0, ore_ref_price(pExchange, pScrip), pPrice);
	IF IFNULL(pTriggerPrice, 0) <= 0 OR (vSide = 'B' AND pTriggerPrice >= vLimit) OR (vSide = 'S' AND pTriggerPrice <= vLimit) THEN
		SET pCode = 2009, pMessage = 'The stop loss (trigger) price must lie on the losing side of the order price.';
		LEAVE main;
	END IF;
	CALL ore_validate_order(pSession, pClient, pExchange, pScrip, pQty, pPrice, pMarket,
		pQty * ABS(vLimit - pTriggerPrice) / ore_margin_rate(pExchange, pScrip), pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, BuySellType, Qty, Price, TriggerPrice,
		Market, OrderTerms, Validity, Segment, Currency, PlacedBy, Remarks, ProductType, OrderType, Source, Status, LegType, OrderTime, LastModTime)
	VALUES (pSession, pClient, IFNULL(pTradingAccount, (SELECT TradingAccount FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange)),
		pAccRefCode, pExchange, pScrip, vSide, pBuySellType, pQty, IFNULL(pPrice, 0), 0, pMarket, pOrderTerms, pValidity, pSegment, pCurrency,
		IFNULL(pPlacedBy, pClient), pRemarks, pProductType, 'MARGINPLUS', pSource, 'INPROCESS', 'MAIN', NOW(), NOW());
	SET pTranID = LAST_INSERT_ID();
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, Qty, Price, TriggerPrice, Market,
		OrderTerms, Validity, Segment, Currency, PlacedBy, ProductType, OrderType, Source, Status, ParentTranID, LegType, OrderTime, LastModTime)
	SELECT SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, IF(vSide = 'B', 'S', 'B'), Qty, 0, pTriggerPrice, 'SL',
		OrderTerms, Validity, Segment, Currency, PlacedBy, ProductType, 'MARGINPLUS', Source, 'INPROCESS', TranID, 'SL', NOW(), NOW()
	FROM OREOrders WHERE TranID = pTranID;
	SET pTranIDSL = LAST_INSERT_ID();
	CALL ore_log(pTranID, 'NEW', 'Margin plus order placed', pPlacedBy);
	CALL ore_log(pTranIDSL, 'NEW', 'Stop loss leg placed', pPlacedBy);
	SET pCode = 0, pMessage = CONCAT('Order ', pTranID, ' with stop loss order ', pTranIDSL, ' placed.');
END $$

-- ---------------------------------------------------------------- client requests

-- An intraday cash limit asked of the back office.
DROP PROCEDURE IF EXISTS OreAdHocCashRequest $$
CREATE PROCEDURE OreAdHocCashRequest(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pAmount DOUBLE,
	IN pRemarks VARCHAR(200), IN pIntroductoryID VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vRequestID INT;
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF IFNULL(pAmount, 0) <= 0 THEN
		SET pCode = 2013, pMessage = 'The amount must be greater than zero.';
		LEAVE main;
	END IF;
	CALL ore_request('ADHOC CASH', pClient, NULL, pAmount, NULL, NULL, NULL, NULL, pRemarks, ore_session_client(pSession), 'PENDING', vRequestID);
	SET pCode = 0, pMessage = CONCAT('Ad hoc cash request ', vRequestID, ' of ', ROUND(pAmount, 2), ' for ', pClient, ' sent to the back office.');
END $$

-- Funds paid out to the client, as far as they are free.
DROP PROCEDURE IF EXISTS ORECashWithdrawal $$
CREATE PROCEDURE ORECashWithdrawal(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pAmount DOUBLE,
	IN pRemarks VARCHAR(200), IN pIntroductoryID VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vRequestID INT;
	DECLARE vFree DECIMAL(18,2);
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	SET vFree = LEAST(ore_available(pClient), IFNULL((SELECT LedgerBalance - FundsWithdrawal FROM OREClientLimits WHERE ClientCode = pClient), 0));
	IF IFNULL(pAmount, 0) <= 0 OR pAmount > vFree THEN
		SET pCode = 2014, pMessage = CONCAT('The amount must be greater than zero and at most the free funds ', GREATEST(vFree, 0), '.');
		LEAVE main;
	END IF;
	UPDATE OREClientLimits SET FundsWithdrawal = FundsWithdrawal + pAmount WHERE ClientCode = pClient;
	CALL ore_request('WITHDRAWAL', pClient, NULL, pAmount, NULL, NULL, NULL, NULL, pRemarks, ore_session_client(pSession), 'DONE', vRequestID);
	SET pCode = 0, pMessage = CONCAT('Withdrawal ', vRequestID, ' of ', ROUND(pAmount, 2), ' for ', pClient, ' done.');
END $$

-- Free funds moved from one account of the client to another (pToClient); pBalance gives what is left free.
DROP PROCEDURE IF EXISTS OREInterSegmentFundTransfer $$
CREATE PROCEDURE OREInterSegmentFundTransfer(IN pSession VARCHAR(32), IN pSource INT, IN pFromClient VARCHAR(20), IN pToClient VARCHAR(20),
	IN pAmount DOUBLE, IN pRemarks VARCHAR(200), IN pIntroductoryID VARCHAR(20), OUT pCode INT, OUT pBalance DECIMAL(18,2))
main: BEGIN
	DECLARE vRequestID INT;
	DECLARE vMessage VARCHAR(200);
	CALL ore_check(pSession, pFromClient, pCode, vMessage);
	IF pCode = 0 THEN
		CALL ore_check(pSession, pToClient, pCode, vMessage);
	END IF;
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF IFNULL(pAmount, 0) <= 0 OR pAmount > ore_available(pFromClient)
		OR NOT EXISTS (SELECT 1 FROM OREClientLimits WHERE ClientCode = pToClient) OR pFromClient = pToClient THEN
		SET pCode = 2015;
		LEAVE main;
	END IF;
	UPDATE OREClientLimits SET LedgerBalance = LedgerBalance - pAmount WHERE ClientCode = pFromClient;
	UPDATE OREClientLimits SET LedgerBalance = LedgerBalance + pAmount WHERE ClientCode = pToClient;
	CALL ore_request('TRANSFER', pFromClient, pToClient, pAmount, NULL, NULL, NULL, NULL, pRemarks, ore_session_client(pSession), 'DONE', vRequestID);
	SET pCode = 0, pBalance = ore_available(pFromClient);
END $$

-- Free stock of the client taken out of the depository (a contract of pExchange), as far as it is free.
DROP PROCEDURE IF EXISTS OREStockWithdrawal $$
CREATE PROCEDURE OREStockWithdrawal(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pDPID VARCHAR(20), IN pScripCode VARCHAR(50), IN pQty DOUBLE, IN pStockType VARCHAR(20),
	IN pRemarks VARCHAR(200), IN pRequestedBy VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vRequestID INT;
	DECLARE vISIN VARCHAR(20) DEFAULT (SELECT ISIN FROM OREScripMaster WHERE Exchange = pExchange AND Scrip = pScripCode);
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREDPHoldings SET FreeQty = FreeQty - pQty
		WHERE ClientCode = pClient AND ISIN = vISIN AND ore_match(pDPID, DPID) AND FreeQty >= pQty AND pQty > 0;
	IF ROW_COUNT() = 0 THEN
		SET pCode = 2012, pMessage = CONCAT('Not enough free stock of ', IFNULL(pScripCode, ''), '.');
		LEAVE main;
	END IF;
	CALL ore_request('STOCK WITHDRAWAL', pClient, NULL, NULL, vISIN, pDPID, pQty, pStockType, pRemarks, pRequestedBy, 'DONE', vRequestID);
	SET pCode = 0, pMessage = CONCAT('Stock withdrawal ', vRequestID, ': ', pQty, ' of ', pScripCode, ' taken out.');
END $$

-- Free stock pledged as collateral (tradeanywhere's OREStockHoldRelease).
DROP PROCEDURE IF EXISTS OREPledgeRequest $$
CREATE PROCEDURE OREPledgeRequest(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pDPID VARCHAR(20), IN pScripCode VARCHAR(50), IN pQty DOUBLE, IN pStockType VARCHAR(20),
	IN pRemarks VARCHAR(200), IN pRequestedBy VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vRequestID INT;
	DECLARE vISIN VARCHAR(20) DEFAULT (SELECT ISIN FROM OREScripMaster WHERE Exchange = pExchange AND Scrip = pScripCode);
	CALL OREStockHoldRelease(pSession, pSource, pClient, pExchange, pScripCode, vISIN, pQty, 'P', pRequestedBy, pTradingAccount, pCode, pMessage,
		pDPID, NULL);
	IF pCode <> 0 THEN LEAVE main; END IF;
	CALL ore_request('PLEDGE', pClient, NULL, NULL, vISIN, pDPID, pQty, pStockType, pRemarks, pRequestedBy, 'DONE', vRequestID);
END $$

-- Stock named by its NSE or BSE code marked as margin (pMark M: pledged) or unmarked (else: released).
DROP PROCEDURE IF EXISTS OREMarkUnmarkStock $$
CREATE PROCEDURE OREMarkUnmarkStock(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pNSECode VARCHAR(50),
	IN pBSECode VARCHAR(50), IN pRemarks VARCHAR(200), IN pQty INT, IN pMark VARCHAR(20), IN pPlacedBy VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pDPID VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vRequestID INT;
	DECLARE vMark TINYINT DEFAULT UPPER(LEFT(TRIM(IFNULL(pMark, '')), 1)) = 'M';
	DECLARE vISIN VARCHAR(20) DEFAULT ore_isin(pNSECode, pBSECode);
	CALL OREStockHoldRelease(pSession, pSource, pClient, NULL, NULL, vISIN, pQty, IF(vMark, 'P', 'R'), pPlacedBy, pTradingAccount, pCode,
		pMessage, pDPID, NULL);
	IF pCode <> 0 THEN LEAVE main; END IF;
	CALL ore_request(IF(vMark, 'MARK', 'UNMARK'), pClient, NULL, NULL, vISIN, pDPID, pQty, NULL, pRemarks, pPlacedBy, 'DONE', vRequestID);
END $$

-- ---------------------------------------------------------------- public issues

DROP PROCEDURE IF EXISTS IPO_GetIPOList $$
CREATE PROCEDURE IPO_GetIPOList(IN pScrip VARCHAR(50), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	SELECT Scrip, IssueName, Exchange, LowPrice, HighPrice, MarketLot, DATE_FORMAT(OpenDate, '%d/%m/%Y') OpenDate,
		DATE_FORMAT(CloseDate, '%d/%m/%Y') CloseDate
	FROM OREIPOMaster WHERE CURDATE() BETWEEN OpenDate AND CloseDate AND ore_match(pScrip, Scrip) ORDER BY Scrip;
	SET pCode = 0, pMessage = 'Success';
END $$

-- Up to three bids (quantity, price; price 0 at the cut-off) on an open issue, or the single one of
-- pQty at pPrice; the funds for the largest bid must be free.
DROP PROCEDURE IF EXISTS IPO_PlaceOrder $$
CREATE PROCEDURE IPO_PlaceOrder(IN pMatchedInd INT, IN pClient VARCHAR(20), IN pScrip VARCHAR(50), IN pQty1 INT, IN pQty2 INT,
	IN pQty3 INT, IN pPrice1 DOUBLE, IN pPrice2 DOUBLE, IN pPrice3 DOUBLE, IN pQty INT, IN pPrice DOUBLE, IN pOrderTerms VARCHAR(10),
	IN pAccRefCode VARCHAR(20), IN pValidity VARCHAR(20), IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pProductType VARCHAR(20), IN pAMOBulk VARCHAR(10), IN pAONFlag INT, IN pCounterParty VARCHAR(20), IN pMinQty INT,
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vLow, vHigh DECIMAL(18,2);
	DECLARE vLot INT;
	DECLARE vSingle TINYINT DEFAULT IFNULL(pQty1, 0) + IFNULL(pQty2, 0) + IFNULL(pQty3, 0) = 0;
	SELECT LowPrice, HighPrice, MarketLot INTO vLow, vHigh, vLot FROM OREIPOMaster
		WHERE Scrip = pScrip AND CURDATE() BETWEEN OpenDate AND CloseDate;
	IF vLot IS NULL OR NOT EXISTS (SELECT 1 FROM OREClientMaster WHERE ClientCode = pClient) THEN
		SET pCode = 5001, pMessage = CONCAT('No open issue ', IFNULL(pScrip, ''), ' for ', IFNULL(pClient, ''), '.');
		LEAVE main;
	END IF;
	CREATE TEMPORARY TABLE IF NOT EXISTS ore_ipo_bids (BidNo INT, Qty INT, Price DECIMAL(18,2));
	DELETE FROM ore_ipo_bids;
	INSERT INTO ore_ipo_bids SELECT 1, IF(vSingle, pQty, pQty1), IF(vSingle, pPrice, pPrice1)
		UNION ALL SELECT 2, pQty2, pPrice2 UNION ALL SELECT 3, pQty3, pPrice3;
	DELETE FROM ore_ipo_bids WHERE IFNULL(Qty, 0) = 0;
	IF NOT EXISTS (SELECT 1 FROM ore_ipo_bids) OR EXISTS (SELECT 1 FROM ore_ipo_bids WHERE Qty < 0 OR Qty MOD vLot <> 0
		OR (IFNULL(Price, 0) <> 0 AND (Price < vLow OR Price > vHigh))) THEN
		SET pCode = 5002, pMessage = CONCAT('Bids must be in lots of ', vLot, ' at a price from ', vLow, ' to ', vHigh, ' (0 for the cut-off).');
		LEAVE main;
	END IF;
	IF (SELECT MAX(Qty * IF(IFNULL(Price, 0) = 0, vHigh, Price)) FROM ore_ipo_bids) > ore_available(pClient) THEN
		SET pCode = 2008, pMessage = CONCAT('Insufficient funds for the bid: available ', ROUND(ore_available(pClient), 2), '.');
		LEAVE main;
	END IF;
	INSERT INTO OREIPOBids (ClientCode, Scrip, BidNo, Qty, Price, CutOff, AccRefCode, Segment, Currency, Status, BidTime)
		SELECT pClient, pScrip, BidNo, Qty, IF(IFNULL(Price, 0) = 0, vHigh, Price), IFNULL(Price, 0) = 0, pAccRefCode, pSegment, pCurrency, 'BID', NOW()
		FROM ore_ipo_bids;
	SET pCode = 0, pMessage = CONCAT(ROW_COUNT(), ' bid(s) on ', pScrip, ' placed for ', pClient, '.');
END $$

-- Bids of a client (or of all the user may act for), of one day (pReportDate, blank for all).
DROP PROCEDURE IF EXISTS IPO_GetOrderBook $$
CREATE PROCEDURE IPO_GetOrderBook(IN pClient VARCHAR(20), IN pScrip VARCHAR(50), IN pReportDate VARCHAR(30), IN pFor VARCHAR(20),
	IN p5 VARCHAR(20), IN pRequestedBy VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	SELECT b.BidID, b.ClientCode, b.Scrip, m.IssueName, b.BidNo, b.Qty, b.Price, IF(b.CutOff, 'Y', 'N') CutOff, b.Status,
		DATE_FORMAT(b.BidTime, '%d/%m/%Y %H:%i:%s') BidTime
	FROM OREIPOBids b JOIN OREIPOMaster m ON m.Scrip = b.Scrip
	WHERE ore_may_act(pRequestedBy, b.ClientCode) AND ore_match(pClient, b.ClientCode) AND ore_match(pScrip, b.Scrip)
		AND (ore_day(pReportDate) IS NULL OR DATE(b.BidTime) = ore_day(pReportDate))
	ORDER BY b.BidID DESC;
	SET pCode = 0, pMessage = 'Success';
END $$

DELIMITER ;
