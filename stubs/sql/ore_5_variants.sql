-- ORE trading database (ORERMS_V2) procedures for the SQL Server stand-in that the back-office variants
-- (com.belmebex.{fatrade,fadtrade,fasttrade,mpdotnet,powertrade}.tradingcontrol.TradeAnywhereExecution)
-- call under names that tradeanywhere does not use, written from their calls as ore_2_procs.sql is:
-- parameters in the order and of the types of their placeholders, result sets from the same tables.
-- A name that two variants call in two shapes stands here in the shape of most of them; the others
-- get their own shape in their own trading database (ore_6_<variant>.sql), which ore_copy_database
-- fills with a copy of this one. Loads after ore_1..4; may be loaded again.

CREATE DATABASE IF NOT EXISTS ORERMS_V2;
USE ORERMS_V2;

DELIMITER $$

-- ---------------------------------------------------------------- the variants' own databases

-- Makes the database pTarget a copy of this one: its tables with their rows, its functions and its
-- procedures. A procedure that pTarget already holds (a variant's own shape of it) is copied as
-- <name>_V2, for pTarget's own to hand on to.
DROP PROCEDURE IF EXISTS ore_copy_database $$
CREATE PROCEDURE ore_copy_database(IN pTarget VARCHAR(64))
BEGIN
	DECLARE vDone TINYINT DEFAULT 0;
	DECLARE vName VARCHAR(64);
	DECLARE vSql LONGTEXT;
	DECLARE cTables CURSOR FOR SELECT TABLE_NAME FROM information_schema.TABLES
		WHERE TABLE_SCHEMA = 'ORERMS_V2' AND TABLE_TYPE = 'BASE TABLE';
	DECLARE cRoutines CURSOR FOR SELECT CONCAT('CREATE ', p.type, ' `', pTarget, '`.`', p.name,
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
		EXECUTE IMMEDIATE CONCAT('INSERT INTO `', pTarget, '`.`', vName, '` SELECT * FROM ORERMS_V2.`', vName, '`');
	END LOOP;
	CLOSE cTables;
	SET vDone = 0;
	OPEN cRoutines;
	routines: LOOP
		FETCH cRoutines INTO vSql;
		IF vDone THEN LEAVE routines; END IF;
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

-- tradeanywhere's order book (OREOrderBookMIS) for the books that the variants ask for the orders
-- changed since a moment (pSince, NULL for all).
DROP PROCEDURE IF EXISTS ore_order_book $$
CREATE PROCEDURE ore_order_book(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20),
	IN pSince DATETIME, OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT o.TranID, IFNULL(o.ExchangeOrderNo, '-NA-') ExchangeOrderNo, o.ClientCode, o.PlacedBy, o.TranID LatestOrderID, o.Exchange,
		o.LastModTime ExchangeTime, o.Scrip Contract, o.BuySell `B/S`, IFNULL(o.ModQty, o.Qty) Qty,
		IF(ore_is_market(IFNULL(o.ModMarket, o.Market)), 'MARKET', ore_price(o.Exchange, IFNULL(o.ModPrice, o.Price))) Price, o.DiscQty, o.TradedQty,
		o.Segment, o.OrderTerms, o.Validity, '-NA-' GTDDate, ore_price(o.Exchange, IFNULL(o.ModTriggerPrice, o.TriggerPrice)) TrgPrice, o.MinQty, o.Currency,
		IFNULL(o.Remarks, '') Remarks, IFNULL(o.AuctionNo, '') AuctionNo, IF(o.Status = 'OPEN', 'ACCEPTED', o.Status) OrderStatus,
		o.OrderTime, o.LastModTime, IFNULL(o.CounterParty, '') CounterParty, o.AvgPrice TradePrice, 'False' ModifyFlag,
		'False' CancelFlag, o.TradingAccount, IFNULL(o.ModQty, o.Qty) - o.TradedQty PendingQty, IFNULL(o.ModMarket, o.Market) Market,
		o.DeliveryTerms, o.OrderTerms OrderTermsCode, o.AccRefCode, '0' ErrorCode, IFNULL(o.Message, '') Message, o.Source,
		'' Contract2, o.OrderType Category, IFNULL(o.ParentTranID, '') ParentTranID, IFNULL(o.LegType, '') LegType,
		IFNULL(o.DeliveryFlag, o.ProductType) Product, IFNULL(o.DeliveryFlag, '') DeliveryFlag, o.Qty OriginalQty, 'CM' MarketType, o.AvgPrice
	FROM OREOrders o
	WHERE pCode = 0 AND ore_may_act(vUser, o.ClientCode) AND ore_match(pClient, o.ClientCode)
		AND ore_match(pTradingAccount, o.TradingAccount) AND ore_match(pExchange, o.Exchange) AND ore_match(pScrip, o.Scrip)
		AND ore_match(pOrderCategory, o.OrderType) AND o.OrderType <> 'EXERCISE'
		AND (pReportType <> 2 OR o.Status IN ('INPROCESS', 'OPEN', 'PART TRADED', 'MODIFY PENDING', 'CANCEL PENDING', 'AMO', 'BULK'))
		AND (IFNULL(pPeriod, '') <> 'Day' OR o.OrderTime >= CURDATE()) AND (pSince IS NULL OR o.LastModTime >= pSince)) r
	ORDER BY r.TranID DESC;
END $$

-- tradeanywhere's trade book (ORETradeLogMIS) for the books that the variants ask for the trades since a
-- moment (pSince, NULL for all).
DROP PROCEDURE IF EXISTS ore_trade_book $$
CREATE PROCEDURE ore_trade_book(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pSince DATETIME, OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT t.TranID BrokerTranID, t.ClientCode, t.Exchange, t.ExchangeOrderNo, t.ExchangeTradeID ExchgTradeID, t.Scrip Contract,
		t.BuySell `B/S`, t.Qty, t.Price, t.TradingAccount TrdAcc, t.TradeTime ExchgTradeTime,
		IFNULL((SELECT o.OrderType FROM OREOrders o WHERE o.TranID = t.TranID), 'NORMAL') OrderType, t.ProductType, '' TradeType,
		DATE_FORMAT(t.TradeTime, '%d/%m/%Y') TradeDate, t.TradeNo
	FROM ORETrades t
	WHERE pCode = 0 AND ore_may_act(vUser, t.ClientCode) AND ore_match(pClient, t.ClientCode)
		AND ore_match(pTradingAccount, t.TradingAccount) AND ore_match(pExchange, t.Exchange) AND ore_match(pScrip, t.Scrip)
		AND (IFNULL(pPeriod, '') <> 'Day' OR t.TradeTime >= CURDATE()) AND (pSince IS NULL OR t.TradeTime >= pSince)) r
	ORDER BY r.TradeNo DESC;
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
	pCode, pMessage) $$

DELIMITER ;
