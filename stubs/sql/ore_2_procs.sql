-- ORE trading database (ORERMS_V2) procedures for the SQL Server stand-in, written from the calls of
-- com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution: parameters in the order and of
-- the types of its {call} placeholders, result sets as the reports read them (Report.processResultSet
-- shows every column; a report that renames table columns selects from a derived table, so that the
-- driver gives the new names as the column names, as SQL Server does). Error code 0 means success;
-- otherwise the message says why.
--
-- Orders that reach the exchange leave here as a packet for the forward queue <exchange><QueueNumber>:
--   ACTION|TranID|Exchange|Scrip|B/S|Qty|Price|TriggerPrice|Market|ClientCode|TradingAccount|SessionNo|ExchangeOrderNo|RefPrice
-- ACTION is NEW, MOD or CXL (EXN, EXM, EXC for exercise requests). The exchange gateway answers through
-- OREAddOrderResponse, OREModifyOrderResponse, ORECancelOrderResponse and OREAddTradeResponse.

CREATE DATABASE IF NOT EXISTS ORERMS_V2;
USE ORERMS_V2;

DELIMITER $$

-- ---------------------------------------------------------------- helpers

-- A report or list filter that is empty or ALL matches everything.
DROP FUNCTION IF EXISTS ore_match $$
CREATE FUNCTION ore_match(pFilter VARCHAR(100), pValue VARCHAR(100)) RETURNS TINYINT DETERMINISTIC
RETURN pFilter IS NULL OR TRIM(pFilter) IN ('', 'ALL', '*') OR TRIM(pFilter) = pValue $$

DROP FUNCTION IF EXISTS ore_hash $$
CREATE FUNCTION ore_hash(pLogin VARCHAR(30), pPassword VARCHAR(100)) RETURNS VARCHAR(64) DETERMINISTIC
RETURN SHA2(CONCAT(UPPER(TRIM(pLogin)), ':', IFNULL(pPassword, '')), 256) $$

-- Client code of an active session, or NULL.
DROP FUNCTION IF EXISTS ore_session_client $$
CREATE FUNCTION ore_session_client(pSession VARCHAR(32)) RETURNS VARCHAR(20) READS SQL DATA
RETURN (SELECT ClientCode FROM ORESessions WHERE SessionNo = pSession AND IsActive = 1) $$

-- May the user (client code) act for, or see, the client: itself, a dealer's mapped client, or any
-- client for a global dealer.
DROP FUNCTION IF EXISTS ore_may_act $$
CREATE FUNCTION ore_may_act(pUser VARCHAR(20), pClient VARCHAR(20)) RETURNS TINYINT READS SQL DATA
RETURN pUser IS NOT NULL AND (pUser = pClient
	OR EXISTS (SELECT 1 FROM dealerclientmaster WHERE dealercode = pUser AND clientcode = pClient)
	OR EXISTS (SELECT 1 FROM dealermaster WHERE clientcode = pUser AND isGlobal = 1)) $$

DROP FUNCTION IF EXISTS ore_is_market $$
CREATE FUNCTION ore_is_market(pMarket VARCHAR(10)) RETURNS TINYINT DETERMINISTIC
RETURN UPPER(TRIM(IFNULL(pMarket, ''))) IN ('1', 'M', 'MKT', 'MARKET', 'RL-MKT') $$

DROP FUNCTION IF EXISTS ore_ref_price $$
CREATE FUNCTION ore_ref_price(pExchange VARCHAR(10), pScrip VARCHAR(50)) RETURNS DECIMAL(18,4) READS SQL DATA
RETURN IFNULL((SELECT ClosePrice FROM OREScripMaster WHERE Exchange = pExchange AND Scrip = pScrip), 0) $$

-- A price as the terminal's order forms check it: 4 decimals on the currency exchanges, 2 on the others.
DROP FUNCTION IF EXISTS ore_price $$
CREATE FUNCTION ore_price(pExchange VARCHAR(10), pPrice DECIMAL(18,4)) RETURNS VARCHAR(30) DETERMINISTIC
RETURN IF(pExchange IN ('CDNSE', 'CDBSE', 'MCXSX'), CAST(pPrice AS CHAR), CAST(CAST(pPrice AS DECIMAL(18,2)) AS CHAR)) $$

DROP FUNCTION IF EXISTS ore_margin_rate $$
CREATE FUNCTION ore_margin_rate(pExchange VARCHAR(10), pScrip VARCHAR(50)) RETURNS DECIMAL(10,6) READS SQL DATA
RETURN IFNULL((SELECT (VarMarginPercent + ELMPercent) / 100 FROM OREScripMaster WHERE Exchange = pExchange AND Scrip = pScrip), 1) $$

-- Value of pledged stock after haircut.
DROP FUNCTION IF EXISTS ore_collateral $$
CREATE FUNCTION ore_collateral(pClient VARCHAR(20)) RETURNS DECIMAL(18,2) READS SQL DATA
RETURN IFNULL((SELECT SUM(h.PledgedQty * s.ClosePrice * (100 - s.HaircutPercent) / 100)
	FROM OREDPHoldings h JOIN OREScripMaster s ON s.Exchange = h.Exchange AND s.Scrip = h.Scrip
	WHERE h.ClientCode = pClient), 0) $$

-- Margin blocked by pending orders and open positions, plus the mark-to-market loss.
DROP FUNCTION IF EXISTS ore_margin_used $$
CREATE FUNCTION ore_margin_used(pClient VARCHAR(20)) RETURNS DECIMAL(18,2) READS SQL DATA
BEGIN
	DECLARE vOrders, vPositions, vLoss DECIMAL(18,2);
	SELECT IFNULL(SUM((o.Qty - o.TradedQty) * IF(o.Price > 0, o.Price, ore_ref_price(o.Exchange, o.Scrip))
		* ore_margin_rate(o.Exchange, o.Scrip)), 0) INTO vOrders
	FROM OREOrders o WHERE o.ClientCode = pClient
		AND o.Status IN ('INPROCESS', 'OPEN', 'PART TRADED', 'MODIFY PENDING', 'CANCEL PENDING');
	SELECT IFNULL(SUM(ABS(p.NetQty) * ore_ref_price(p.Exchange, p.Scrip) * ore_margin_rate(p.Exchange, p.Scrip)), 0),
		IFNULL(SUM(LEAST(p.NetQty * ore_ref_price(p.Exchange, p.Scrip) - p.NetValue, 0)), 0)
		INTO vPositions, vLoss
	FROM (SELECT Exchange, Scrip, SUM(IF(BuySell = 'B', Qty, -Qty)) NetQty, SUM(IF(BuySell = 'B', Qty, -Qty) * Price) NetValue
		FROM ORETrades WHERE ClientCode = pClient GROUP BY Exchange, Scrip, ProductType) p;
	RETURN vOrders + vPositions - vLoss;
END $$

DROP FUNCTION IF EXISTS ore_available $$
CREATE FUNCTION ore_available(pClient VARCHAR(20)) RETURNS DECIMAL(18,2) READS SQL DATA
RETURN IFNULL((SELECT LedgerBalance * IntradayMultiplier - FundsWithdrawal FROM OREClientLimits WHERE ClientCode = pClient), 0)
	+ ore_collateral(pClient) - ore_margin_used(pClient) $$

DROP FUNCTION IF EXISTS ore_packet $$
CREATE FUNCTION ore_packet(pAction VARCHAR(4), pTranID INT) RETURNS VARCHAR(500) READS SQL DATA
RETURN (SELECT CONCAT_WS('|', pAction, TranID, Exchange, Scrip, BuySell, IFNULL(ModQty, Qty), IFNULL(ModPrice, Price),
		IFNULL(ModTriggerPrice, TriggerPrice), IFNULL(IFNULL(ModMarket, Market), ''), ClientCode, IFNULL(TradingAccount, ''),
		IFNULL(SessionNo, ''), IFNULL(ExchangeOrderNo, ''), ore_ref_price(Exchange, Scrip))
	FROM OREOrders WHERE TranID = pTranID) $$

DROP FUNCTION IF EXISTS ore_queue $$
CREATE FUNCTION ore_queue(pExchange VARCHAR(10)) RETURNS INT READS SQL DATA
RETURN IFNULL((SELECT QueueNumber FROM OREExchangeMaster WHERE Exchange = pExchange), 1) $$

-- Trading accounts per exchange as the terminal's forms parse them (TradeAnyWhereMultipleClientDetails):
-- EXCH$equity|ACC,TYPE~ACC,TYPE^EXCH2$derivative|ACC,TYPE (TYPE: DEL, MIS, MTF, MPT ...).
DROP FUNCTION IF EXISTS ore_accounts $$
CREATE FUNCTION ore_accounts(pClient VARCHAR(20)) RETURNS VARCHAR(1000) READS SQL DATA
RETURN (SELECT GROUP_CONCAT(CONCAT(Exchange, '$',
		IF(Exchange IN ('FONSE', 'CDNSE', 'MCXSX', 'MCX', 'NCDEX', 'NMCE', 'ACE'), 'derivative', 'equity'), '|', TradingAccount, ',',
		SUBSTRING_INDEX(IFNULL(NULLIF(DeliveryTerms, ''), 'DEL'), '^', 1)) ORDER BY Exchange SEPARATOR '^')
	FROM OREClientExchanges WHERE ClientCode = pClient) $$

-- One list of the client's exchanges, pWhat naming the column: EXCH^item~item^EXCH2^item.
DROP FUNCTION IF EXISTS ore_list $$
CREATE FUNCTION ore_list(pClient VARCHAR(20), pWhat VARCHAR(20)) RETURNS VARCHAR(1000) READS SQL DATA
RETURN (SELECT GROUP_CONCAT(CONCAT(Exchange, '^', REPLACE(IFNULL(CASE pWhat WHEN 'SEG' THEN MarketSegments WHEN 'DEL' THEN DeliveryTerms
		WHEN 'TERMS' THEN OrderTerms WHEN 'CUR' THEN Currency WHEN 'PROD' THEN ProductTypes WHEN 'ORD' THEN OrderTypes
		WHEN 'INST' THEN Instruments WHEN 'OPT' THEN OptionTypes ELSE ExpiryDates END, ''), '^', '~')) ORDER BY Exchange SEPARATOR '^')
	FROM OREClientExchanges WHERE ClientCode = pClient) $$

-- A message as the reverse path carries it (TradeAnywhereTradingMessage.processPacket).
DROP FUNCTION IF EXISTS ore_reverse_message $$
CREATE FUNCTION ore_reverse_message(pLogin VARCHAR(30), pTranID INT, pExchange VARCHAR(10), pType INT, pText VARCHAR(300))
	RETURNS VARCHAR(500) DETERMINISTIC
RETURN CONCAT('ORE^*^', pLogin, '^', pTranID, '^', pExchange, '^', pType, '^', pTranID, ' ',
	DATE_FORMAT(NOW(), '%d/%m/%Y~%H:%i:%s~'), REPLACE(pText, '^', ' '), '$', REPLACE(pText, '^', ' ')) $$

DROP PROCEDURE IF EXISTS ore_log $$
CREATE PROCEDURE ore_log(pTranID INT, pAction VARCHAR(20), pMessage VARCHAR(200), pBy VARCHAR(20))
INSERT INTO OREOrderLog (TranID, ClientCode, Exchange, Scrip, Action, Status, Qty, Price, Message, LogBy, LogTime)
	SELECT TranID, ClientCode, Exchange, Scrip, pAction, Status, IFNULL(ModQty, Qty), IFNULL(ModPrice, Price), pMessage,
		IFNULL(pBy, PlacedBy), NOW()
	FROM OREOrders WHERE TranID = pTranID $$

-- Checks that the session is live and may act for the client.
DROP PROCEDURE IF EXISTS ore_check $$
CREATE PROCEDURE ore_check(IN pSession VARCHAR(32), IN pClient VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	SET pCode = 0, pMessage = 'Success';
	IF vUser IS NULL THEN
		SET pCode = 2001, pMessage = 'Session expired, please login again.';
	ELSEIF pClient IS NOT NULL AND NOT ore_match(pClient, vUser) AND NOT ore_may_act(vUser, pClient) THEN
		SET pCode = 2002, pMessage = CONCAT('Client ', pClient, ' is not mapped to ', vUser, '.');
	END IF;
END $$

-- ---------------------------------------------------------------- servers and login

DROP PROCEDURE IF EXISTS GetServers $$
CREATE PROCEDURE GetServers(IN pType VARCHAR(2), IN pKey VARCHAR(30), IN pActive TINYINT)
SELECT s.ServerName, c.ClientCode, c.ServerID
FROM OREClientMaster c JOIN OREServerMaster s ON s.ServerID = c.ServerID
WHERE (pType = 'LN' AND c.LoginName = pKey) OR (pType = 'CC' AND c.ClientCode = pKey) $$

DROP PROCEDURE IF EXISTS ORETradingServerLogOff $$
CREATE PROCEDURE ORETradingServerLogOff(IN pServerID INT, OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	UPDATE ORESessions SET IsActive = 0, LogoutTime = NOW() WHERE ServerID = pServerID AND IsActive = 1;
	SET pMessage = CONCAT(ROW_COUNT(), ' session(s) of server ', pServerID, ' logged off');
	SET pCode = 0;
END $$

DROP PROCEDURE IF EXISTS OREValidateLoginWithClientIP $$
CREATE PROCEDURE OREValidateLoginWithClientIP(IN pLogin VARCHAR(30), IN pPassword VARCHAR(100), IN pNewPassword VARCHAR(100),
	IN pSource INT, IN pClientIP VARCHAR(50), OUT pClientCode VARCHAR(20), OUT pClientName VARCHAR(100),
	OUT pIntroductoryID VARCHAR(20), OUT pSessionNo VARCHAR(32), OUT pClientType CHAR(1), OUT pAccRefCodeList VARCHAR(200),
	OUT pTradingAccountList VARCHAR(500), OUT pSegmentList VARCHAR(500), OUT pDeliveryTermsList VARCHAR(500),
	OUT pTermsList VARCHAR(500), OUT pCurrencyList VARCHAR(500), OUT pMarketMaker CHAR(1), OUT pProductTypesList VARCHAR(500),
	OUT pOrderTypesList VARCHAR(500), OUT pInstrumentsList VARCHAR(500), OUT pOptionTypesList VARCHAR(500),
	OUT pExpiryDates VARCHAR(1000), OUT pAMOBulkAllowed INT, OUT pDeliveryAllowed INT, OUT pMessage VARCHAR(200),
	OUT pCode INT, IN pTradePassword VARCHAR(100), IN pVersionNo VARCHAR(30), IN pServerID VARCHAR(10), OUT pUserType VARCHAR(20))
main: BEGIN
	DECLARE vPassword, vTradePassword VARCHAR(64);
	DECLARE vLocked, vMustChange, vAttempts INT;
	SELECT ClientCode, Password, TradePassword, Locked, MustChangePassword, FailedAttempts
		INTO pClientCode, vPassword, vTradePassword, vLocked, vMustChange, vAttempts
	FROM OREClientMaster WHERE LoginName = pLogin;
	IF pClientCode IS NULL THEN
		SET pCode = 1001, pMessage = 'Invalid Login Name or Password.';
		LEAVE main;
	END IF;
	IF vLocked = 1 THEN
		SET pCode = 1003, pMessage = 'Account locked after repeated wrong passwords, please contact your branch.';
		LEAVE main;
	END IF;
	IF vPassword <> ore_hash(pLogin, pPassword) THEN
		UPDATE OREClientMaster SET FailedAttempts = FailedAttempts + 1, Locked = IF(FailedAttempts + 1 >= 5, 1, 0)
			WHERE ClientCode = pClientCode;
		SET pCode = 1001, pMessage = 'Invalid Login Name or Password.';
		LEAVE main;
	END IF;
	IF IFNULL(pTradePassword, '') <> '' AND vTradePassword IS NOT NULL AND vTradePassword <> ore_hash(pLogin, pTradePassword) THEN
		SET pCode = 1004, pMessage = 'Invalid Trade Password.';
		LEAVE main;
	END IF;
	IF IFNULL(pNewPassword, '') <> '' THEN
		IF LENGTH(pNewPassword) < 6 OR pNewPassword = pPassword THEN
			SET pCode = 1005, pMessage = 'New password must have at least 6 characters and differ from the old one.';
			LEAVE main;
		END IF;
		UPDATE OREClientMaster SET Password = ore_hash(pLogin, pNewPassword), MustChangePassword = 0 WHERE ClientCode = pClientCode;
	ELSEIF vMustChange = 1 THEN
		SET pCode = 1002, pMessage = 'Password expired, please change your password.';
		LEAVE main;
	END IF;
	UPDATE OREClientMaster SET FailedAttempts = 0 WHERE ClientCode = pClientCode;

	SET pSessionNo = CAST(UUID_SHORT() AS CHAR);
	INSERT INTO ORESessions (SessionNo, LoginName, ClientCode, Source, ClientIP, ServerID, VersionNo, LoginTime, IsActive)
		VALUES (pSessionNo, pLogin, pClientCode, pSource, pClientIP, pServerID, pVersionNo, NOW(), 1);

	SELECT ClientName, IntroductoryID, ClientType, AccRefCode, IsMarketMaker, AMOBulkAllowed, DeliveryAllowed, UserType
		INTO pClientName, pIntroductoryID, pClientType, pAccRefCodeList, pMarketMaker, pAMOBulkAllowed, pDeliveryAllowed, pUserType
	FROM OREClientMaster WHERE ClientCode = pClientCode;
	SET pTradingAccountList = ore_accounts(pClientCode), pSegmentList = ore_list(pClientCode, 'SEG'),
		pDeliveryTermsList = ore_list(pClientCode, 'DEL'), pTermsList = ore_list(pClientCode, 'TERMS'),
		pCurrencyList = ore_list(pClientCode, 'CUR'), pProductTypesList = ore_list(pClientCode, 'PROD'),
		pOrderTypesList = ore_list(pClientCode, 'ORD'), pInstrumentsList = ore_list(pClientCode, 'INST'),
		pOptionTypesList = ore_list(pClientCode, 'OPT'), pExpiryDates = ore_list(pClientCode, 'EXP');
	SET pCode = 0, pMessage = 'Login Successful.';
END $$

DROP PROCEDURE IF EXISTS OREGetReportColumnList $$
CREATE PROCEDURE OREGetReportColumnList(IN pLogin VARCHAR(30), OUT pPendingOrderColumns TEXT, OUT pTradeColumns TEXT,
	OUT pCode INT, OUT pMessage VARCHAR(200), OUT pNetPositionColumns TEXT)
BEGIN
	SELECT PendingOrderColumns, TradeColumns, NetPositionColumns INTO pPendingOrderColumns, pTradeColumns, pNetPositionColumns
	FROM OREReportColumns WHERE LoginName = pLogin;
	SET pCode = 0, pMessage = 'Success';
END $$

-- Report types: 2 = pending orders, 1 = trades, 4 = net position; a null list is left as it is.
DROP PROCEDURE IF EXISTS ORESaveReportColumnList $$
CREATE PROCEDURE ORESaveReportColumnList(IN pLogin VARCHAR(30), IN pPendingOrderColumns TEXT, IN pTradeColumns TEXT,
	OUT pCode INT, OUT pMessage VARCHAR(200), IN pNetPositionColumns TEXT)
BEGIN
	INSERT INTO OREReportColumns (LoginName, PendingOrderColumns, TradeColumns, NetPositionColumns)
		VALUES (pLogin, pPendingOrderColumns, pTradeColumns, pNetPositionColumns)
	ON DUPLICATE KEY UPDATE PendingOrderColumns = IFNULL(pPendingOrderColumns, PendingOrderColumns),
		TradeColumns = IFNULL(pTradeColumns, TradeColumns), NetPositionColumns = IFNULL(pNetPositionColumns, NetPositionColumns);
	SET pCode = 0, pMessage = 'Report columns saved.';
END $$

DROP PROCEDURE IF EXISTS OREValidateSubClients $$
CREATE PROCEDURE OREValidateSubClients(IN pDealer VARCHAR(20))
SELECT d.clientcode, ore_accounts(d.clientcode) TradingAccountExchangeList, ore_list(d.clientcode, 'SEG') ExchangeMarketSegmentList,
	ore_list(d.clientcode, 'DEL') ExchangeDeliveryTerms, ore_list(d.clientcode, 'TERMS') ExchangeTermList,
	ore_list(d.clientcode, 'CUR') ExchangeCurrencyList, c.IsMarketMaker, ore_list(d.clientcode, 'PROD') ExchangeProductType,
	ore_list(d.clientcode, 'ORD') ExchangeOrderType, ore_list(d.clientcode, 'INST') InstrumentType, ore_list(d.clientcode, 'OPT') OptionType,
	ore_list(d.clientcode, 'EXP') ExpiryDate, c.AMOBulkAllowed AMOBulk, c.DeliveryAllowed Delivery
FROM dealerclientmaster d JOIN OREClientMaster c ON c.ClientCode = d.clientcode
WHERE d.dealercode = pDealer $$

DROP PROCEDURE IF EXISTS OREChangePassword $$
CREATE PROCEDURE OREChangePassword(IN pSession VARCHAR(32), IN pLogin VARCHAR(30), IN pOldPassword VARCHAR(100),
	IN pNewPassword VARCHAR(100), IN pOldTradePassword VARCHAR(100), IN pNewTradePassword VARCHAR(100), OUT pCode INT,
	OUT pMessage VARCHAR(200))
main: BEGIN
	IF NOT EXISTS (SELECT 1 FROM ORESessions WHERE SessionNo = pSession AND LoginName = pLogin AND IsActive = 1) THEN
		SET pCode = 2001, pMessage = 'Session expired, please login again.';
		LEAVE main;
	END IF;
	IF NOT EXISTS (SELECT 1 FROM OREClientMaster WHERE LoginName = pLogin AND Password = ore_hash(pLogin, pOldPassword)) THEN
		SET pCode = 1006, pMessage = 'Old password is wrong.';
		LEAVE main;
	END IF;
	IF LENGTH(IFNULL(pNewPassword, '')) < 6 OR pNewPassword = pOldPassword THEN
		SET pCode = 1005, pMessage = 'New password must have at least 6 characters and differ from the old one.';
		LEAVE main;
	END IF;
	UPDATE OREClientMaster SET Password = ore_hash(pLogin, pNewPassword), MustChangePassword = 0 WHERE LoginName = pLogin;
	IF IFNULL(pNewTradePassword, '') <> '' THEN
		UPDATE OREClientMaster SET TradePassword = ore_hash(pLogin, pNewTradePassword) WHERE LoginName = pLogin;
	END IF;
	SET pCode = 0, pMessage = 'Password changed successfully.';
END $$

DROP PROCEDURE IF EXISTS ORELogOff $$
CREATE PROCEDURE ORELogOff(IN pSession VARCHAR(32), IN pLogin VARCHAR(30), IN pSource INT, OUT pMessage VARCHAR(200), OUT pCode INT)
BEGIN
	UPDATE ORESessions SET IsActive = 0, LogoutTime = NOW() WHERE SessionNo = pSession AND LoginName = pLogin AND IsActive = 1;
	IF ROW_COUNT() = 0 THEN
		SET pCode = 2001, pMessage = 'Session not active.';
	ELSE
		DELETE FROM GlobalDealerActiveClientMap WHERE sessionnumber = pSession;
		SET pCode = 0, pMessage = 'Logged out successfully.';
	END IF;
END $$

DROP PROCEDURE IF EXISTS OREValidateTradePassword $$
CREATE PROCEDURE OREValidateTradePassword(IN pLogin VARCHAR(30), IN pSession VARCHAR(32), IN pSource INT,
	IN pTradePassword VARCHAR(100), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	IF NOT EXISTS (SELECT 1 FROM ORESessions WHERE SessionNo = pSession AND LoginName = pLogin AND IsActive = 1) THEN
		SET pCode = 2001, pMessage = 'Session expired, please login again.';
		LEAVE main;
	END IF;
	IF NOT EXISTS (SELECT 1 FROM OREClientMaster WHERE LoginName = pLogin AND TradePassword = ore_hash(pLogin, pTradePassword)) THEN
		SET pCode = 1004, pMessage = 'Invalid Trade Password.';
		LEAVE main;
	END IF;
	UPDATE ORESessions SET TradePasswordOK = 1 WHERE SessionNo = pSession;
	SET pCode = 0, pMessage = 'Trade password accepted.';
END $$

DROP PROCEDURE IF EXISTS GenerateTradePassword $$
CREATE PROCEDURE GenerateTradePassword(IN pSession VARCHAR(32), IN pLogin VARCHAR(30), IN pSource INT,
	OUT pTradePassword VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200), OUT pEmail VARCHAR(100), OUT pMobile VARCHAR(20),
	OUT pEmailMessage VARCHAR(500), OUT pEmailSubject VARCHAR(200), OUT pMobMessage VARCHAR(200))
main: BEGIN
	IF NOT EXISTS (SELECT 1 FROM ORESessions WHERE SessionNo = pSession AND LoginName = pLogin AND IsActive = 1) THEN
		SET pCode = 2001, pMessage = 'Session expired, please login again.';
		LEAVE main;
	END IF;
	SELECT Email, Mobile INTO pEmail, pMobile FROM OREClientMaster WHERE LoginName = pLogin;
	IF IFNULL(pEmail, '') = '' THEN
		SET pCode = 1007, pMessage = 'No e-mail address registered for the trade password.';
		LEAVE main;
	END IF;
	SET pTradePassword = LPAD(FLOOR(RAND() * 1000000), 6, '0');
	UPDATE OREClientMaster SET TradePassword = ore_hash(pLogin, pTradePassword) WHERE LoginName = pLogin;
	SET pEmailSubject = 'Your trade password';
	SET pEmailMessage = CONCAT('Dear ', pLogin, ', your new trade password is ', pTradePassword, '.');
	SET pMobMessage = CONCAT('Trade password: ', pTradePassword);
	SET pCode = 0, pMessage = 'A new trade password has been sent to your registered e-mail address.';
END $$

-- ---------------------------------------------------------------- orders

DROP PROCEDURE IF EXISTS ore_validate_order $$
CREATE PROCEDURE ore_validate_order(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pExchange VARCHAR(10),
	IN pScrip VARCHAR(50), IN pQty INT, IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pExtraValue DOUBLE,
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vLot INT;
	DECLARE vRequired, vAvailable DECIMAL(18,2);
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF NOT EXISTS (SELECT 1 FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange) THEN
		SET pCode = 2003, pMessage = CONCAT('Exchange ', IFNULL(pExchange, ''), ' is not enabled for ', pClient, '.');
		LEAVE main;
	END IF;
	SELECT MarketLot INTO vLot FROM OREScripMaster WHERE Exchange = pExchange AND Scrip = pScrip;
	IF vLot IS NULL THEN
		SET pCode = 2004, pMessage = CONCAT('Invalid contract ', IFNULL(pScrip, ''), '.');
	ELSEIF IFNULL(pQty, 0) <= 0 OR pQty MOD vLot <> 0 THEN
		SET pCode = 2005, pMessage = CONCAT('Quantity must be a positive multiple of the market lot ', vLot, '.');
	ELSEIF NOT ore_is_market(pMarket) AND IFNULL(pPrice, 0) <= 0 THEN
		SET pCode = 2006, pMessage = 'Price must be greater than zero for a limit order.';
	ELSE
		SET vRequired = pExtraValue * ore_margin_rate(pExchange, pScrip);
		SET vAvailable = ore_available(pClient);
		IF vRequired > vAvailable THEN
			SET pCode = 2008, pMessage = CONCAT('Insufficient margin: required ', ROUND(vRequired, 2), ', available ', ROUND(vAvailable, 2), '.');
		END IF;
	END IF;
END $$

DROP PROCEDURE IF EXISTS OREAddOrder $$
CREATE PROCEDURE OREAddOrder(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200), IN pAuctionNo VARCHAR(20),
	IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20), IN pOrderType VARCHAR(20),
	IN pSpreadScrip VARCHAR(50), IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT,
	IN p34 VARCHAR(50), IN p35 VARCHAR(50), IN p36 VARCHAR(50), IN p37 VARCHAR(50), IN p38 VARCHAR(50), IN p39 INT, IN p40 INT,
	IN p41 DOUBLE, IN p42 DOUBLE, IN p43 VARCHAR(50), IN p44 VARCHAR(50),
	OUT pCode INT, OUT pTranID DECIMAL(18,0), OUT pMessage VARCHAR(200), OUT pPacket VARCHAR(500), OUT pQueueNo INT,
	IN p50 INT, IN pSquareOff INT)
main: BEGIN
	DECLARE vStatus VARCHAR(20) DEFAULT 'INPROCESS';
	CALL ore_validate_order(pSession, pClient, pExchange, pScrip, pQty, pPrice, pMarket,
		pQty * IF(ore_is_market(pMarket) OR IFNULL(pPrice, 0) <= 0, ore_ref_price(pExchange, pScrip), pPrice), pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF UPPER(IFNULL(pAMOBulk, '')) IN ('AMO', 'BULK') THEN
		SET vStatus = UPPER(pAMOBulk);
	END IF;
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, BuySellType, Qty, Price,
		TriggerPrice, Market, OrderTerms, DeliveryTerms, Validity, MinQty, DiscQty, Segment, Currency, PlacedBy, Remarks, AuctionNo,
		CounterParty, ProductType, OrderType, AMOBulk, DeliveryFlag, Source, Status, SquareOff, OrderTime, LastModTime)
	VALUES (pSession, pClient, IFNULL(pTradingAccount, (SELECT TradingAccount FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange)),
		pAccRefCode, pExchange, pScrip, UPPER(LEFT(TRIM(pBuySell), 1)), pBuySellType, pQty, IFNULL(pPrice, 0), IFNULL(pTriggerPrice, 0),
		pMarket, pOrderTerms, pDeliveryTerms, pValidity, IFNULL(pMinQty, 0), IFNULL(pDiscQty, 0), pSegment, pCurrency,
		IFNULL(pPlacedBy, pClient), pRemarks, pAuctionNo, pCounterParty, pProductType, IFNULL(pOrderType, 'NORMAL'), pAMOBulk,
		pDeliveryFlag, pSource, vStatus, IFNULL(pSquareOff, 0), NOW(), NOW());
	SET pTranID = LAST_INSERT_ID();
	CALL ore_log(pTranID, 'NEW', 'Order placed', pPlacedBy);
	IF vStatus = 'INPROCESS' THEN
		SET pPacket = ore_packet('NEW', pTranID), pQueueNo = ore_queue(pExchange);
		SET pMessage = CONCAT('Order ', pTranID, ' sent to ', pExchange, '.');
	ELSE
		SET pPacket = '', pQueueNo = 0;
		SET pMessage = CONCAT('Order ', pTranID, ' kept as ', vStatus, '.');
	END IF;
	SET pCode = 0;
END $$

-- Also the exchange gateway's answer to a new order: code 0 confirms it (order open at the exchange),
-- any other code rejects it with the message.
DROP PROCEDURE IF EXISTS OREAddOrderResponse $$
CREATE PROCEDURE OREAddOrderResponse(IN pTranID VARCHAR(20), IN pExchange VARCHAR(10), IN pExchangeOrderNo VARCHAR(30),
	IN pResponseCode INT, IN pResponseMessage VARCHAR(200), IN pPrice DOUBLE, OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	IF NOT EXISTS (SELECT 1 FROM OREOrders WHERE TranID = pTranID AND Exchange = pExchange AND Status = 'INPROCESS') THEN
		SET pCode = 3001, pMessage = CONCAT('No order ', pTranID, ' awaiting confirmation.');
		LEAVE main;
	END IF;
	IF pResponseCode = 0 THEN
		UPDATE OREOrders SET Status = 'OPEN', ExchangeOrderNo = pExchangeOrderNo, Message = pResponseMessage, LastModTime = NOW()
			WHERE TranID = pTranID;
	ELSE
		UPDATE OREOrders SET Status = 'REJECTED', Message = pResponseMessage, LastModTime = NOW() WHERE TranID = pTranID;
	END IF;
	CALL ore_log(pTranID, IF(pResponseCode = 0, 'CONFIRMED', 'REJECTED'), pResponseMessage, 'EXCHANGE');
	SET pCode = 0, pMessage = 'Success';
END $$

DROP PROCEDURE IF EXISTS OREModifyOrder $$
CREATE PROCEDURE OREModifyOrder(IN pSession VARCHAR(32), IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pQty DOUBLE, IN pPrice DOUBLE, IN pTriggerPrice DOUBLE,
	IN pMarket VARCHAR(10), IN pSource INT, IN pOrderTerms VARCHAR(10), IN pBuySellType VARCHAR(10), IN pMinQty INT,
	IN pDeliveryTerms VARCHAR(10), IN pValidity VARCHAR(20), IN pPlacedBy VARCHAR(20), IN pOrigRemainingQty INT,
	IN pSingleFill VARCHAR(10), IN pSegment VARCHAR(10), IN pRemarks VARCHAR(200), IN pMatchedInd INT, IN pCounterParty VARCHAR(20),
	IN pAuctionNo VARCHAR(20), IN pDiscQty INT, IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT,
	OUT pCode INT, OUT pMessage VARCHAR(200), OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	DECLARE vStatus, vScrip VARCHAR(50);
	DECLARE vQty, vTraded INT;
	DECLARE vPrice DECIMAL(18,4);
	SELECT Status, Scrip, Qty, TradedQty, Price INTO vStatus, vScrip, vQty, vTraded, vPrice
	FROM OREOrders WHERE TranID = pTranID AND ClientCode = pClient AND Exchange = pExchange;
	IF vStatus IS NULL THEN
		SET pCode = 3002, pMessage = CONCAT('Order ', pTranID, ' not found.');
		LEAVE main;
	END IF;
	IF vStatus NOT IN ('OPEN', 'PART TRADED', 'AMO', 'BULK') THEN
		SET pCode = 3003, pMessage = CONCAT('Order ', pTranID, ' cannot be modified in status ', vStatus, '.');
		LEAVE main;
	END IF;
	IF IFNULL(pOrigRemainingQty, 0) > 0 AND pOrigRemainingQty <> vQty - vTraded THEN
		SET pCode = 3004, pMessage = CONCAT('Order ', pTranID, ' was traded in between, please retry.');
		LEAVE main;
	END IF;
	IF pQty <= vTraded THEN
		SET pCode = 3005, pMessage = CONCAT('Quantity must exceed the traded quantity ', vTraded, '.');
		LEAVE main;
	END IF;
	CALL ore_validate_order(pSession, pClient, pExchange, vScrip, pQty, pPrice, pMarket,
		GREATEST(pQty * IF(ore_is_market(pMarket) OR IFNULL(pPrice, 0) <= 0, ore_ref_price(pExchange, vScrip), pPrice)
			- vQty * IF(vPrice > 0, vPrice, ore_ref_price(pExchange, vScrip)), 0), pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF vStatus IN ('AMO', 'BULK') THEN
		-- Not at the exchange yet: changed here at once.
		UPDATE OREOrders SET Qty = pQty, Price = IFNULL(pPrice, 0), TriggerPrice = IFNULL(pTriggerPrice, 0), Market = pMarket,
			DiscQty = IFNULL(pDiscQty, 0), Remarks = pRemarks, LastModTime = NOW() WHERE TranID = pTranID;
		CALL ore_log(pTranID, 'MODIFIED', 'Order modified', pPlacedBy);
		SET pPacket = '', pQueueNo = 0;
	ELSE
		UPDATE OREOrders SET ModQty = pQty, ModPrice = IFNULL(pPrice, 0), ModTriggerPrice = IFNULL(pTriggerPrice, 0), ModMarket = pMarket,
			ModDiscQty = IFNULL(pDiscQty, 0), Status = 'MODIFY PENDING', LastModTime = NOW() WHERE TranID = pTranID;
		CALL ore_log(pTranID, 'MODIFY', 'Modification requested', pPlacedBy);
		SET pPacket = ore_packet('MOD', pTranID), pQueueNo = ore_queue(pExchange);
	END IF;
	SET pCode = 0, pMessage = CONCAT('Modification of order ', pTranID, ' sent.');
END $$

-- Undoes a pending modification (queue failure or exchange rejection).
DROP PROCEDURE IF EXISTS OREModifyOrderRequestReject $$
CREATE PROCEDURE OREModifyOrderRequestReject(IN pTranID VARCHAR(20), IN pExchange VARCHAR(10), IN pResponseCode INT,
	IN pResponseMessage VARCHAR(200), IN pPrice DOUBLE, OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	IF NOT EXISTS (SELECT 1 FROM OREOrders WHERE TranID = pTranID AND Exchange = pExchange AND Status = 'MODIFY PENDING') THEN
		SET pCode = 3006, pMessage = CONCAT('No modification pending for order ', pTranID, '.');
		LEAVE main;
	END IF;
	UPDATE OREOrders SET ModQty = NULL, ModPrice = NULL, ModTriggerPrice = NULL, ModMarket = NULL, ModDiscQty = NULL,
		Status = IF(TradedQty > 0, 'PART TRADED', 'OPEN'), Message = pResponseMessage, LastModTime = NOW() WHERE TranID = pTranID;
	CALL ore_log(pTranID, 'MODIFY REJECTED', pResponseMessage, 'EXCHANGE');
	SET pCode = 0, pMessage = 'Success';
END $$

-- The exchange gateway's answer to a modification.
DROP PROCEDURE IF EXISTS OREModifyOrderResponse $$
CREATE PROCEDURE OREModifyOrderResponse(IN pTranID VARCHAR(20), IN pExchange VARCHAR(10), IN pResponseCode INT,
	IN pResponseMessage VARCHAR(200), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	IF pResponseCode <> 0 THEN
		CALL OREModifyOrderRequestReject(pTranID, pExchange, pResponseCode, pResponseMessage, 0, pCode, pMessage);
		LEAVE main;
	END IF;
	UPDATE OREOrders SET Qty = ModQty, Price = ModPrice, TriggerPrice = ModTriggerPrice, Market = ModMarket, DiscQty = ModDiscQty,
		ModQty = NULL, ModPrice = NULL, ModTriggerPrice = NULL, ModMarket = NULL, ModDiscQty = NULL,
		Status = IF(TradedQty > 0, 'PART TRADED', 'OPEN'), Message = pResponseMessage, LastModTime = NOW()
	WHERE TranID = pTranID AND Exchange = pExchange AND Status = 'MODIFY PENDING';
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3006, pMessage = CONCAT('No modification pending for order ', pTranID, '.');
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'MODIFIED', pResponseMessage, 'EXCHANGE');
	SET pCode = 0, pMessage = 'Success';
END $$

DROP PROCEDURE IF EXISTS ORECancelOrder $$
CREATE PROCEDURE ORECancelOrder(IN pSession VARCHAR(32), IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pSource INT, IN pRemarks VARCHAR(200),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN p12 INT, OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	DECLARE vStatus VARCHAR(20);
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	SELECT Status INTO vStatus FROM OREOrders WHERE TranID = pTranID AND ClientCode = pClient AND Exchange = pExchange;
	IF vStatus IS NULL THEN
		SET pCode = 3002, pMessage = CONCAT('Order ', pTranID, ' not found.');
	ELSEIF vStatus IN ('AMO', 'BULK') THEN
		UPDATE OREOrders SET Status = 'CANCELLED', Message = 'Cancelled', LastModTime = NOW() WHERE TranID = pTranID;
		CALL ore_log(pTranID, 'CANCELLED', 'Order cancelled', pPlacedBy);
		SET pCode = 0, pMessage = CONCAT('Order ', pTranID, ' cancelled.'), pPacket = '', pQueueNo = 0;
	ELSEIF vStatus IN ('OPEN', 'PART TRADED') THEN
		UPDATE OREOrders SET Status = 'CANCEL PENDING', LastModTime = NOW() WHERE TranID = pTranID;
		CALL ore_log(pTranID, 'CANCEL', 'Cancellation requested', pPlacedBy);
		SET pCode = 0, pMessage = CONCAT('Cancellation of order ', pTranID, ' sent.');
		SET pPacket = ore_packet('CXL', pTranID), pQueueNo = ore_queue(pExchange);
	ELSE
		SET pCode = 3003, pMessage = CONCAT('Order ', pTranID, ' cannot be cancelled in status ', vStatus, '.');
	END IF;
END $$

DROP PROCEDURE IF EXISTS ORECancelOrderRequestReject $$
CREATE PROCEDURE ORECancelOrderRequestReject(IN pTranID VARCHAR(20), IN pExchange VARCHAR(10), IN pResponseCode INT,
	IN pResponseMessage VARCHAR(200), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	UPDATE OREOrders SET Status = IF(TradedQty > 0, 'PART TRADED', 'OPEN'), Message = pResponseMessage, LastModTime = NOW()
		WHERE TranID = pTranID AND Exchange = pExchange AND Status = 'CANCEL PENDING';
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3007, pMessage = CONCAT('No cancellation pending for order ', pTranID, '.');
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'CANCEL REJECTED', pResponseMessage, 'EXCHANGE');
	SET pCode = 0, pMessage = 'Success';
END $$

-- The exchange gateway's answer to a cancellation.
DROP PROCEDURE IF EXISTS ORECancelOrderResponse $$
CREATE PROCEDURE ORECancelOrderResponse(IN pTranID VARCHAR(20), IN pExchange VARCHAR(10), IN pResponseCode INT,
	IN pResponseMessage VARCHAR(200), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	IF pResponseCode <> 0 THEN
		CALL ORECancelOrderRequestReject(pTranID, pExchange, pResponseCode, pResponseMessage, pCode, pMessage);
		LEAVE main;
	END IF;
	UPDATE OREOrders SET Status = 'CANCELLED', Message = pResponseMessage, LastModTime = NOW()
		WHERE TranID = pTranID AND Exchange = pExchange AND Status = 'CANCEL PENDING';
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3007, pMessage = CONCAT('No cancellation pending for order ', pTranID, '.');
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'CANCELLED', pResponseMessage, 'EXCHANGE');
	SET pCode = 0, pMessage = 'Success';
END $$

-- The exchange gateway reports a trade on an order.
DROP PROCEDURE IF EXISTS OREAddTradeResponse $$
CREATE PROCEDURE OREAddTradeResponse(IN pTranID VARCHAR(20), IN pExchange VARCHAR(10), IN pExchangeTradeID VARCHAR(30),
	IN pQty INT, IN pPrice DOUBLE, OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vQty, vTraded INT;
	SELECT Qty, TradedQty INTO vQty, vTraded FROM OREOrders
		WHERE TranID = pTranID AND Exchange = pExchange AND Status IN ('OPEN', 'PART TRADED', 'MODIFY PENDING', 'CANCEL PENDING');
	IF vQty IS NULL OR pQty <= 0 OR vTraded + pQty > vQty THEN
		SET pCode = 3008, pMessage = CONCAT('Trade does not fit order ', pTranID, '.');
		LEAVE main;
	END IF;
	INSERT INTO ORETrades (TranID, ExchangeTradeID, ExchangeOrderNo, ClientCode, TradingAccount, Exchange, Scrip, BuySell, Qty, Price,
		ProductType, TradeTime)
	SELECT TranID, pExchangeTradeID, ExchangeOrderNo, ClientCode, TradingAccount, Exchange, Scrip, BuySell, pQty, pPrice, ProductType, NOW()
	FROM OREOrders WHERE TranID = pTranID;
	UPDATE OREOrders SET AvgPrice = (AvgPrice * TradedQty + pPrice * pQty) / (TradedQty + pQty), TradedQty = TradedQty + pQty,
		Status = IF(TradedQty = Qty, 'TRADED', IF(Status IN ('MODIFY PENDING', 'CANCEL PENDING'), Status, 'PART TRADED')),
		LastModTime = NOW()
	WHERE TranID = pTranID;
	CALL ore_log(pTranID, 'TRADE', CONCAT('Traded ', pQty, ' @ ', pPrice), 'EXCHANGE');
	SET pCode = 0, pMessage = 'Success';
END $$

-- One order of a cancel-all request; OUT 7 gives the exchange on success, the reason otherwise.
DROP PROCEDURE IF EXISTS ORECancelAllOrders $$
CREATE PROCEDURE ORECancelAllOrders(IN pSession VARCHAR(32), IN pTranID VARCHAR(20), IN pPlacedBy VARCHAR(20), IN pSource INT,
	IN pBuySell VARCHAR(10), OUT pCode INT, OUT pExchangeOrMessage VARCHAR(200), IN p8 VARCHAR(20), IN p9 VARCHAR(20),
	IN p10 VARCHAR(20), OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	DECLARE vClient, vExchange VARCHAR(20);
	DECLARE vSide CHAR(1);
	SELECT ClientCode, Exchange, BuySell INTO vClient, vExchange, vSide FROM OREOrders WHERE TranID = pTranID;
	IF vClient IS NULL THEN
		SET pCode = 3002, pExchangeOrMessage = CONCAT('Order ', pTranID, ' not found.');
		LEAVE main;
	END IF;
	IF IFNULL(TRIM(pBuySell), '') <> '' AND UPPER(LEFT(TRIM(pBuySell), 1)) <> vSide THEN
		SET pCode = 3009, pExchangeOrMessage = CONCAT('Order ', pTranID, ' is on the other side.');
		LEAVE main;
	END IF;
	CALL ORECancelOrder(pSession, pTranID, vClient, NULL, NULL, vExchange, pPlacedBy, pSource, 'Cancel all', pCode, pExchangeOrMessage,
		0, pPacket, pQueueNo);
	IF pCode = 0 THEN
		SET pExchangeOrMessage = vExchange;
	END IF;
END $$

-- Releases AMO and bulk orders (TranIDs joined by ^, or ALL for every one the user may act for).
DROP PROCEDURE IF EXISTS OREReleaseBulkOrders $$
CREATE PROCEDURE OREReleaseBulkOrders(IN pSession VARCHAR(32), IN pTranIDs VARCHAR(2000), IN pPlacedBy VARCHAR(20), IN pSource INT,
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	IF vUser IS NULL THEN
		SET pCode = 2001, pMessage = 'Session expired, please login again.';
		LEAVE main;
	END IF;
	UPDATE OREOrders SET Status = 'RELEASED', Message = 'Released to exchange', LastModTime = NOW()
	WHERE Status IN ('AMO', 'BULK') AND ore_may_act(vUser, ClientCode)
		AND (ore_match(pTranIDs, '') OR FIND_IN_SET(TranID, REPLACE(pTranIDs, '^', ',')) > 0);
	SET pCode = 0, pMessage = CONCAT(ROW_COUNT(), ' order(s) released.');
END $$

DROP PROCEDURE IF EXISTS OREAddMarginPlusOrder $$
CREATE PROCEDURE OREAddMarginPlusOrder(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200), IN pAuctionNo VARCHAR(20),
	IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20), IN pOrderType VARCHAR(20),
	IN pSpreadScrip VARCHAR(50), IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT,
	IN p34 VARCHAR(50), IN p35 VARCHAR(50), IN p36 VARCHAR(50), IN p37 VARCHAR(50), IN p38 VARCHAR(50), IN p39 INT, IN p40 INT,
	IN pStoplossPrice DOUBLE, IN pProfitPrice DOUBLE, IN p43 VARCHAR(50), IN p44 VARCHAR(50),
	OUT pCode INT, OUT pTranID DECIMAL(18,0), OUT pTranIDSL DECIMAL(18,0), OUT pTranIDTP DECIMAL(18,0),
	OUT pMessage VARCHAR(200), OUT pMessage2 VARCHAR(200), OUT pMessage3 VARCHAR(200),
	OUT pPacket VARCHAR(500), OUT pPacket2 VARCHAR(500), OUT pPacket3 VARCHAR(500), OUT pQueueNo INT,
	IN p56 INT, IN pSquareOff INT, IN p58 VARCHAR(50), OUT pLimitPrice DECIMAL(18,4))
main: BEGIN
	DECLARE vRef DECIMAL(18,4) DEFAULT ore_ref_price(pExchange, pScrip);
	DECLARE vSide CHAR(1) DEFAULT UPPER(LEFT(TRIM(pBuySell), 1));
	DECLARE vExit CHAR(1) DEFAULT IF(UPPER(LEFT(TRIM(pBuySell), 1)) = 'B', 'S', 'B');
	SET pLimitPrice = IF(ore_is_market(pMarket) OR IFNULL(pPrice, 0) <= 0, vRef, pPrice);
	IF IFNULL(pStoplossPrice, 0) <= 0 OR IFNULL(pProfitPrice, 0) <= 0
		OR (vSide = 'B' AND NOT (pStoplossPrice < pLimitPrice AND pProfitPrice > pLimitPrice))
		OR (vSide = 'S' AND NOT (pStoplossPrice > pLimitPrice AND pProfitPrice < pLimitPrice)) THEN
		SET pCode = 2009, pMessage = 'Stop loss and target prices must lie on either side of the order price.';
		LEAVE main;
	END IF;
	-- Margin on the risk up to the stop loss only.
	CALL ore_validate_order(pSession, pClient, pExchange, pScrip, pQty, pPrice, pMarket,
		pQty * ABS(pLimitPrice - pStoplossPrice) / ore_margin_rate(pExchange, pScrip), pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, BuySellType, Qty, Price,
		TriggerPrice, Market, OrderTerms, Validity, Segment, Currency, PlacedBy, Remarks, ProductType, OrderType, Source, Status,
		LegType, SquareOff, OrderTime, LastModTime)
	VALUES (pSession, pClient, IFNULL(pTradingAccount, (SELECT TradingAccount FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange)),
		pAccRefCode, pExchange, pScrip, vSide, pBuySellType, pQty, IFNULL(pPrice, 0), 0, pMarket, pOrderTerms, pValidity, pSegment,
		pCurrency, IFNULL(pPlacedBy, pClient), pRemarks, pProductType, 'MARGINPLUS', pSource, 'INPROCESS', 'MAIN', IFNULL(pSquareOff, 0),
		NOW(), NOW());
	SET pTranID = LAST_INSERT_ID();
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, Qty, Price, TriggerPrice, Market,
		OrderTerms, Validity, Segment, Currency, PlacedBy, ProductType, OrderType, Source, Status, ParentTranID, LegType, OrderTime, LastModTime)
	SELECT SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, vExit, Qty, 0, pStoplossPrice, 'SL', OrderTerms, Validity,
		Segment, Currency, PlacedBy, ProductType, 'MARGINPLUS', Source, 'INPROCESS', TranID, 'SL', NOW(), NOW()
	FROM OREOrders WHERE TranID = pTranID;
	SET pTranIDSL = LAST_INSERT_ID();
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, BuySell, Qty, Price, TriggerPrice, Market,
		OrderTerms, Validity, Segment, Currency, PlacedBy, ProductType, OrderType, Source, Status, ParentTranID, LegType, OrderTime, LastModTime)
	SELECT SessionNo, ClientCode, TradingAccount, AccRefCode, Exchange, Scrip, vExit, Qty, pProfitPrice, 0, '0', OrderTerms, Validity,
		Segment, Currency, PlacedBy, ProductType, 'MARGINPLUS', Source, 'INPROCESS', TranID, 'TP', NOW(), NOW()
	FROM OREOrders WHERE TranID = pTranID;
	SET pTranIDTP = LAST_INSERT_ID();
	CALL ore_log(pTranID, 'NEW', 'Margin plus order placed', pPlacedBy);
	CALL ore_log(pTranIDSL, 'NEW', 'Stop loss leg placed', pPlacedBy);
	CALL ore_log(pTranIDTP, 'NEW', 'Target leg placed', pPlacedBy);
	SET pPacket = ore_packet('NEW', pTranID), pPacket2 = ore_packet('NEW', pTranIDSL), pPacket3 = ore_packet('NEW', pTranIDTP);
	SET pQueueNo = ore_queue(pExchange), pCode = 0;
	SET pMessage = CONCAT('Order ', pTranID, ' sent to ', pExchange, '.');
	SET pMessage2 = CONCAT('Stop loss order ', pTranIDSL, ' sent.'), pMessage3 = CONCAT('Target order ', pTranIDTP, ' sent.');
END $$

-- Readjusts the open stop loss and target legs of a traded margin plus order by the difference between
-- its traded and its order price; the legs' modifications go out as packets joined by $.
DROP PROCEDURE IF EXISTS OREUpdateMPReadjustmentDetails $$
CREATE PROCEDURE OREUpdateMPReadjustmentDetails(IN pTranID INT, IN pPlacedBy VARCHAR(20), IN pSource INT, IN pSession VARCHAR(32),
	OUT pCode INT, OUT pMessage VARCHAR(200), OUT pPacketCount INT, OUT pQueueCount INT, OUT pPackets VARCHAR(2000),
	OUT pQueueNumbers VARCHAR(200), OUT pTranIDs VARCHAR(200))
main: BEGIN
	DECLARE vClient, vExchange, vScrip VARCHAR(50);
	DECLARE vShift DECIMAL(18,4);
	SELECT ClientCode, Exchange, Scrip, AvgPrice - IF(Price > 0, Price, ore_ref_price(Exchange, Scrip))
		INTO vClient, vExchange, vScrip, vShift
	FROM OREOrders WHERE TranID = pTranID AND LegType = 'MAIN' AND Status = 'TRADED';
	IF vClient IS NULL THEN
		SET pCode = 3012, pMessage = CONCAT('Order ', pTranID, ' is no traded margin plus order.');
		LEAVE main;
	END IF;
	CALL ore_check(pSession, vClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREOrders SET ModQty = Qty, ModPrice = IF(LegType = 'TP', Price + vShift, Price),
		ModTriggerPrice = IF(LegType = 'SL', TriggerPrice + vShift, TriggerPrice), ModMarket = Market, ModDiscQty = DiscQty,
		Status = 'MODIFY PENDING', LastModTime = NOW()
	WHERE ParentTranID = pTranID AND Status IN ('OPEN', 'PART TRADED') AND vShift <> 0;
	SELECT COUNT(*), GROUP_CONCAT(ore_packet('MOD', TranID) ORDER BY TranID SEPARATOR '$'),
		GROUP_CONCAT(ore_queue(Exchange) ORDER BY TranID SEPARATOR '$'), GROUP_CONCAT(TranID ORDER BY TranID SEPARATOR '$')
		INTO pPacketCount, pPackets, pQueueNumbers, pTranIDs
	FROM OREOrders WHERE ParentTranID = pTranID AND Status = 'MODIFY PENDING';
	SET pQueueCount = pPacketCount, pCode = 0;
	SET pMessage = CONCAT(pPacketCount, ' leg(s) of order ', pTranID, ' readjusted by ', ROUND(vShift, 2), '.');
END $$

-- Undoes the readjustment of the legs (TranIDs joined by $) whose packets could not be queued.
DROP PROCEDURE IF EXISTS OREMPOrderRequestReject $$
CREATE PROCEDURE OREMPOrderRequestReject(IN pTranID INT, IN pRejected VARCHAR(200), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	UPDATE OREOrders SET ModQty = NULL, ModPrice = NULL, ModTriggerPrice = NULL, ModMarket = NULL, ModDiscQty = NULL,
		Status = IF(TradedQty > 0, 'PART TRADED', 'OPEN'), LastModTime = NOW()
	WHERE ParentTranID = pTranID AND Status = 'MODIFY PENDING' AND FIND_IN_SET(TranID, REPLACE(pRejected, '$', ',')) > 0;
	SET pCode = 0, pMessage = CONCAT(ROW_COUNT(), ' readjustment(s) undone.');
END $$

-- Moves a trade to another client (type 1) or product (type 2).
DROP PROCEDURE IF EXISTS ORETradeModification $$
CREATE PROCEDURE ORETradeModification(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200), IN pAuctionNo VARCHAR(20),
	IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20), IN pOrderType VARCHAR(20),
	IN pSpreadScrip VARCHAR(50), IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT,
	IN p34 VARCHAR(50), IN p35 VARCHAR(50), IN p36 VARCHAR(50), IN p37 VARCHAR(50), IN p38 VARCHAR(50), IN p39 INT, IN p40 INT,
	IN p41 DOUBLE, IN p42 DOUBLE, IN p43 VARCHAR(50), IN p44 VARCHAR(50),
	IN pExchangeOrderNo VARCHAR(30), IN pExchangeTradeID VARCHAR(30), IN pModifyType INT,
	OUT pCode INT, OUT pTranID DECIMAL(18,0), OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vTradeNo INT;
	DECLARE vOldClient VARCHAR(20);
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	SELECT TradeNo, TranID, ClientCode INTO vTradeNo, pTranID, vOldClient FROM ORETrades
	WHERE Exchange = pExchange AND ExchangeTradeID = pExchangeTradeID AND ore_match(pExchangeOrderNo, ExchangeOrderNo) LIMIT 1;
	IF vTradeNo IS NULL THEN
		SET pCode = 3010, pMessage = CONCAT('Trade ', IFNULL(pExchangeTradeID, ''), ' not found.');
		LEAVE main;
	END IF;
	IF NOT ore_may_act(ore_session_client(pSession), vOldClient) THEN
		SET pCode = 2002, pMessage = CONCAT('Client ', vOldClient, ' is not mapped to you.');
		LEAVE main;
	END IF;
	IF pModifyType = 1 THEN
		UPDATE ORETrades SET ClientCode = pClient,
			TradingAccount = IFNULL(pTradingAccount, (SELECT TradingAccount FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange))
		WHERE TradeNo = vTradeNo;
	ELSEIF pModifyType = 2 THEN
		UPDATE ORETrades SET ProductType = pProductType WHERE TradeNo = vTradeNo;
	ELSE
		SET pCode = 3011, pMessage = 'Unknown trade modification.';
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'TRADE MODIFIED', CONCAT('Trade ', pExchangeTradeID, IF(pModifyType = 1, CONCAT(' moved to ', pClient),
		CONCAT(' product ', pProductType))), pPlacedBy);
	SET pCode = 0, pMessage = CONCAT('Trade ', pExchangeTradeID, ' modified.');
END $$

DROP PROCEDURE IF EXISTS OREExerciseAddOrder $$
CREATE PROCEDURE OREExerciseAddOrder(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT, IN pExerciseType VARCHAR(10),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200), IN pProductType VARCHAR(20),
	IN pOrderTerms VARCHAR(10), OUT pCode INT, OUT pTranID DECIMAL(18,0), OUT pMessage VARCHAR(200), IN pWarehouse VARCHAR(50),
	IN pDemat INT, OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	DECLARE vLong INT;
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	SELECT IFNULL(SUM(IF(BuySell = 'B', Qty, -Qty)), 0) INTO vLong FROM ORETrades WHERE ClientCode = pClient AND Exchange = pExchange AND Scrip = pScrip;
	IF IFNULL(pQty, 0) <= 0 OR pQty > vLong THEN
		SET pCode = 2010, pMessage = CONCAT('Exercise quantity exceeds the open long position ', vLong, '.');
		LEAVE main;
	END IF;
	INSERT INTO OREOrders (SessionNo, ClientCode, TradingAccount, Exchange, Scrip, BuySell, Qty, Price, Market, OrderTerms, Segment,
		Currency, PlacedBy, Remarks, ProductType, OrderType, ExerciseType, Warehouse, Demat, Source, Status, OrderTime, LastModTime)
	VALUES (pSession, pClient, IFNULL(pTradingAccount, (SELECT TradingAccount FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange)),
		pExchange, pScrip, 'S', pQty, 0, '', pOrderTerms, pSegment, pCurrency, IFNULL(pPlacedBy, pClient), pRemarks, pProductType,
		'EXERCISE', pExerciseType, pWarehouse, pDemat, pSource, 'INPROCESS', NOW(), NOW());
	SET pTranID = LAST_INSERT_ID();
	CALL ore_log(pTranID, 'NEW', 'Exercise request placed', pPlacedBy);
	SET pPacket = ore_packet('EXN', pTranID), pQueueNo = ore_queue(pExchange);
	SET pCode = 0, pMessage = CONCAT('Exercise request ', pTranID, ' sent to ', pExchange, '.');
END $$

DROP PROCEDURE IF EXISTS OREExerciseModifyOrder $$
CREATE PROCEDURE OREExerciseModifyOrder(IN pSession VARCHAR(32), IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pQty INT, IN pExerciseType VARCHAR(10), IN pSource INT,
	IN pPlacedBy VARCHAR(20), IN pOrigRemainingQty INT, IN pSegment VARCHAR(10), IN pRemarks VARCHAR(200), IN pOrderTerms VARCHAR(10),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN pWarehouse VARCHAR(50), IN pDemat INT, OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREOrders SET ModQty = pQty, ModPrice = Price, ModTriggerPrice = TriggerPrice, ModMarket = Market, ModDiscQty = DiscQty,
		ExerciseType = pExerciseType, Status = 'MODIFY PENDING', LastModTime = NOW()
	WHERE TranID = pTranID AND ClientCode = pClient AND OrderType = 'EXERCISE' AND Status = 'OPEN' AND pQty > 0;
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3003, pMessage = CONCAT('Exercise request ', pTranID, ' cannot be modified.');
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'MODIFY', 'Exercise modification requested', pPlacedBy);
	SET pPacket = ore_packet('EXM', pTranID), pQueueNo = ore_queue(pExchange);
	SET pCode = 0, pMessage = CONCAT('Modification of exercise request ', pTranID, ' sent.');
END $$

DROP PROCEDURE IF EXISTS OREExerciseCancelOrder $$
CREATE PROCEDURE OREExerciseCancelOrder(IN pSession VARCHAR(32), IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pSource INT, IN pRemarks VARCHAR(200),
	OUT pCode INT, OUT pMessage VARCHAR(200), OUT pPacket VARCHAR(500), OUT pQueueNo INT)
main: BEGIN
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE OREOrders SET Status = 'CANCEL PENDING', LastModTime = NOW()
	WHERE TranID = pTranID AND ClientCode = pClient AND OrderType = 'EXERCISE' AND Status = 'OPEN';
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3003, pMessage = CONCAT('Exercise request ', pTranID, ' cannot be cancelled.');
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'CANCEL', 'Exercise cancellation requested', pPlacedBy);
	SET pPacket = ore_packet('EXC', pTranID), pQueueNo = ore_queue(pExchange);
	SET pCode = 0, pMessage = CONCAT('Cancellation of exercise request ', pTranID, ' sent.');
END $$

-- Converts an open position from one product to another by a pair of book entries at the average
-- price; the result set carries the reverse message for the user.
DROP PROCEDURE IF EXISTS OreConvertProductFromNetPosition $$
CREATE PROCEDURE OreConvertProductFromNetPosition(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pScrip VARCHAR(50), IN pSource INT,
	IN pExchange VARCHAR(10), IN pBuySellType VARCHAR(10), IN pQty INT, IN p8 VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200),
	IN pNewProduct VARCHAR(20), IN pOldProduct VARCHAR(20), IN pTradingAccount VARCHAR(20))
main: BEGIN
	DECLARE vNet INT;
	DECLARE vAvg DECIMAL(18,4);
	DECLARE vSide CHAR(1);
	DECLARE vStamp VARCHAR(30) DEFAULT CONCAT('CONV', UUID_SHORT());
	DECLARE vAccount VARCHAR(20) DEFAULT IFNULL(pTradingAccount,
		(SELECT TradingAccount FROM OREClientExchanges WHERE ClientCode = pClient AND Exchange = pExchange));
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode = 0 THEN
		SELECT SUM(IF(BuySell = 'B', Qty, -Qty)), SUM(Qty * Price) / SUM(Qty) INTO vNet, vAvg FROM ORETrades
		WHERE ClientCode = pClient AND Exchange = pExchange AND Scrip = pScrip AND IFNULL(ProductType, '') = IFNULL(pOldProduct, '');
		SET vSide = IF(IFNULL(vNet, 0) > 0, 'B', 'S');
		IF IFNULL(pQty, 0) <= 0 OR ABS(IFNULL(vNet, 0)) < pQty THEN
			SET pCode = 2011, pMessage = CONCAT('Open ', IFNULL(pOldProduct, ''), ' position is only ', ABS(IFNULL(vNet, 0)), '.');
		ELSE
			INSERT INTO ORETrades (TranID, ExchangeTradeID, ClientCode, TradingAccount, Exchange, Scrip, BuySell, Qty, Price, ProductType, TradeTime)
			VALUES (0, vStamp, pClient, vAccount, pExchange, pScrip, IF(vSide = 'B', 'S', 'B'), pQty, vAvg, pOldProduct, NOW()),
				(0, vStamp, pClient, vAccount, pExchange, pScrip, vSide, pQty, vAvg, pNewProduct, NOW());
			SET pMessage = CONCAT(pQty, ' ', pScrip, ' converted from ', IFNULL(pOldProduct, ''), ' to ', IFNULL(pNewProduct, ''), '.');
		END IF;
	END IF;
	SELECT ore_reverse_message(s.LoginName, 0, pExchange, 39, pMessage) ReverseMessage
	FROM ORESessions s WHERE s.SessionNo = pSession AND pCode = 0;
END $$

DROP PROCEDURE IF EXISTS OREConvertMarginToDelivery $$
CREATE PROCEDURE OREConvertMarginToDelivery(IN pSession VARCHAR(32), IN pSource INT, IN pPassword VARCHAR(100), IN pExchange VARCHAR(10),
	IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20), IN pSegment VARCHAR(10), IN pScrip VARCHAR(50),
	IN pBuySell VARCHAR(10), IN pQty INT, IN pPrice DOUBLE, IN pOrderTerms INT, IN p14 DOUBLE, IN pAuctionNo INT,
	IN pProductType VARCHAR(20), IN pDeliveryFlag VARCHAR(10), OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	UPDATE ORETrades SET ProductType = IFNULL(NULLIF(pDeliveryFlag, ''), 'DELIVERY')
		WHERE TranID = pTranID AND ClientCode = pClient AND Exchange = pExchange;
	IF ROW_COUNT() = 0 THEN
		SET pCode = 3010, pMessage = CONCAT('No trades of order ', pTranID, ' to convert.');
		LEAVE main;
	END IF;
	CALL ore_log(pTranID, 'CONVERTED', 'Converted to delivery', pClient);
	SET pCode = 0, pMessage = CONCAT('Trades of order ', pTranID, ' converted to delivery.');
END $$

-- Pledges (P) free stock as collateral or releases (R) pledged stock.
DROP PROCEDURE IF EXISTS OREStockHoldRelease $$
CREATE PROCEDURE OREStockHoldRelease(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pExchange VARCHAR(10),
	IN pSymbol VARCHAR(50), IN pISIN VARCHAR(20), IN pQty INT, IN pType VARCHAR(10), IN pPlacedBy VARCHAR(20),
	IN pTradingAccount VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200), IN pDPID VARCHAR(20), IN pSegmentAcc VARCHAR(20))
main: BEGIN
	DECLARE vPledge TINYINT DEFAULT UPPER(LEFT(TRIM(IFNULL(pType, '')), 1)) IN ('P', 'H');
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	IF vPledge THEN
		UPDATE OREDPHoldings SET FreeQty = FreeQty - pQty, PledgedQty = PledgedQty + pQty
			WHERE ClientCode = pClient AND ISIN = pISIN AND FreeQty >= pQty AND pQty > 0;
	ELSE
		UPDATE OREDPHoldings SET FreeQty = FreeQty + pQty, PledgedQty = PledgedQty - pQty
			WHERE ClientCode = pClient AND ISIN = pISIN AND PledgedQty >= pQty AND pQty > 0;
	END IF;
	IF ROW_COUNT() = 0 THEN
		SET pCode = 2012, pMessage = CONCAT('Not enough ', IF(vPledge, 'free', 'pledged'), ' stock of ', IFNULL(pISIN, ''), '.');
		LEAVE main;
	END IF;
	SET pCode = 0, pMessage = CONCAT(pQty, ' of ', pISIN, IF(vPledge, ' pledged.', ' released.'));
END $$

-- ---------------------------------------------------------------- reports

-- Orders as the order book shows them (48 columns in the terminal's order, see OrderEntry); the variants'
-- books ask for the orders changed since a moment (pSince, NULL for all).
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

DROP PROCEDURE IF EXISTS OREOrderBookMIS $$
CREATE PROCEDURE OREOrderBookMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_order_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, pReportType, pOrderCategory, NULL, pCode,
	pMessage) $$

DROP PROCEDURE IF EXISTS OREGetOrderDetails $$
CREATE PROCEDURE OREGetOrderDetails(IN pSession VARCHAR(32), IN pTranID VARCHAR(20), IN pSource INT, IN pRequestedBy VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT l.TranID, l.ClientCode, l.Exchange, l.Scrip Contract, l.Action, l.Status OrderStatus, l.Qty, l.Price,
		l.Message, l.LogBy, l.LogTime
	FROM OREOrderLog l
	WHERE pCode = 0 AND l.TranID = pTranID AND ore_may_act(vUser, l.ClientCode)
	ORDER BY l.LogID;
END $$

-- The trade book; the variants' books ask for the trades from a moment (pSince) until another (pUntil),
-- NULL for open ends, and of one order (pTranID, blank for all).
DROP PROCEDURE IF EXISTS ore_trade_book $$
CREATE PROCEDURE ore_trade_book(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pSince DATETIME, IN pUntil DATETIME, IN pTranID VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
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
		AND ore_match(pTranID, t.TranID) AND (IFNULL(pPeriod, '') <> 'Day' OR t.TradeTime >= CURDATE())
		AND (pSince IS NULL OR t.TradeTime >= pSince) AND (pUntil IS NULL OR t.TradeTime < pUntil)) r
	ORDER BY r.TradeNo DESC;
END $$

DROP PROCEDURE IF EXISTS ORETradeLogMIS $$
CREATE PROCEDURE ORETradeLogMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pRequestedBy VARCHAR(20), IN pSource INT, IN pReportType INT, OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_trade_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, NULL, NULL, NULL, pCode, pMessage) $$

-- Open positions per client, contract and product with their mark to market at the reference price, of the
-- trades from pSince until pUntil (NULL for open ends).
DROP PROCEDURE IF EXISTS ore_positions $$
CREATE PROCEDURE ore_positions(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pProduct VARCHAR(20), IN pSince DATETIME, IN pUntil DATETIME,
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT p.ClientCode, p.TrdAcc, p.Exchange, p.Contract, p.ProductType, p.BuyQty, ROUND(IFNULL(p.BuyValue / NULLIF(p.BuyQty, 0), 0), 4) BuyAvg,
		p.BuyValue, p.SellQty, ROUND(IFNULL(p.SellValue / NULLIF(p.SellQty, 0), 0), 4) SellAvg, p.SellValue, p.BuyQty - p.SellQty NetQty,
		p.LTP, ROUND((p.BuyQty - p.SellQty) * p.LTP + p.SellValue - p.BuyValue, 2) M2M,
		ROUND(LEAST(p.BuyQty, p.SellQty) * (IFNULL(p.SellValue / NULLIF(p.SellQty, 0), 0) - IFNULL(p.BuyValue / NULLIF(p.BuyQty, 0), 0)), 2) BookedPL
	FROM (SELECT t.ClientCode, t.TradingAccount TrdAcc, t.Exchange, t.Scrip Contract, t.ProductType,
			SUM(IF(t.BuySell = 'B', t.Qty, 0)) BuyQty, SUM(IF(t.BuySell = 'B', t.Qty * t.Price, 0)) BuyValue,
			SUM(IF(t.BuySell = 'S', t.Qty, 0)) SellQty, SUM(IF(t.BuySell = 'S', t.Qty * t.Price, 0)) SellValue,
			ore_ref_price(t.Exchange, t.Scrip) LTP
		FROM ORETrades t
		WHERE pCode = 0 AND ore_may_act(vUser, t.ClientCode) AND ore_match(pClient, t.ClientCode)
			AND ore_match(pTradingAccount, t.TradingAccount) AND ore_match(pExchange, t.Exchange) AND ore_match(pScrip, t.Scrip)
			AND ore_match(pProduct, t.ProductType) AND (pSince IS NULL OR t.TradeTime >= pSince) AND (pUntil IS NULL OR t.TradeTime < pUntil)
		GROUP BY t.ClientCode, t.TradingAccount, t.Exchange, t.Scrip, t.ProductType) p
	ORDER BY p.ClientCode, p.Exchange, p.Contract;
END $$

DROP PROCEDURE IF EXISTS ORENetPositionMIS $$
CREATE PROCEDURE ORENetPositionMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pRequestedBy VARCHAR(20), IN pSource INT, OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_positions(pSession, pClient, pTradingAccount, pExchange, pScrip, NULL, NULL, NULL, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientM2MBPLMIS $$
CREATE PROCEDURE OREClientM2MBPLMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20),
	IN pSource INT, IN pM2MBPLFor VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200), IN p13 VARCHAR(20), IN p14 VARCHAR(20))
CALL ore_positions(pSession, pClient, pTradingAccount, pExchange, pScrip, NULL, NULL, NULL, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientMTFPositionMIS $$
CREATE PROCEDURE OREClientMTFPositionMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pRequestedBy VARCHAR(20),
	IN pReportType INT, OUT pCode INT, OUT pMessage VARCHAR(200))
CALL ore_positions(pSession, pClient, NULL, NULL, NULL, 'MTF', NULL, NULL, pCode, pMessage) $$

-- Order steps of the day given (dd/MM/yyyy or yyyy-MM-dd; empty = all days).
DROP PROCEDURE IF EXISTS OREClientActivityMIS $$
CREATE PROCEDURE OREClientActivityMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pReportDate VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderType VARCHAR(20), IN pOrderCategory VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	DECLARE vDay DATE DEFAULT IF(IFNULL(TRIM(pReportDate), '') IN ('', 'ALL'), NULL,
		IFNULL(STR_TO_DATE(pReportDate, '%d/%m/%Y'), STR_TO_DATE(pReportDate, '%Y-%m-%d')));
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT r.LogTime, r.TranID, r.ClientCode, r.TradingAccount, r.Exchange, r.Contract, r.`B/S`, r.Action, r.OrderStatus, r.Qty,
		r.Price, r.Message, r.LogBy, r.ExchangeOrderNo, r.OrderType, r.ProductType
	FROM (SELECT l.LogID, l.LogTime, l.TranID, l.ClientCode, o.TradingAccount, l.Exchange, l.Scrip Contract, o.BuySell `B/S`, l.Action,
		l.Status OrderStatus, l.Qty, l.Price, l.Message, l.LogBy, IFNULL(o.ExchangeOrderNo, '-NA-') ExchangeOrderNo, o.OrderType,
		IFNULL(o.ProductType, '') ProductType
	FROM OREOrderLog l JOIN OREOrders o ON o.TranID = l.TranID
	WHERE pCode = 0 AND ore_may_act(vUser, l.ClientCode) AND ore_match(pClient, l.ClientCode)
		AND ore_match(pTradingAccount, o.TradingAccount) AND ore_match(pExchange, l.Exchange) AND ore_match(pScrip, l.Scrip)
		AND ore_match(pOrderType, o.OrderType) AND (vDay IS NULL OR DATE(l.LogTime) = vDay)) r
	ORDER BY r.LogID;
END $$

-- The same, for orders of two or three legs.
DROP PROCEDURE IF EXISTS OREClientActivity2L3LMIS $$
CREATE PROCEDURE OREClientActivity2L3LMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pReportDate VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderType VARCHAR(20), IN pOrderCategory VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
CALL OREClientActivityMIS(pSession, pClient, pTradingAccount, pExchange, pGroup, pScrip, pReportDate, pOrderBy, pSource,
	pRequestedBy, pReportType, 'SPREAD', pOrderCategory, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientActivityDate $$
CREATE PROCEDURE OREClientActivityDate(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pSource INT, IN pRequestedBy VARCHAR(20),
	IN pReportType INT, OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT DATE_FORMAT(d.Day, '%d/%m/%Y') ActivityDate
	FROM (SELECT DISTINCT DATE(l.LogTime) Day FROM OREOrderLog l
		WHERE pCode = 0 AND ore_may_act(vUser, l.ClientCode) AND ore_match(pClient, l.ClientCode)
			AND ore_match(pExchange, l.Exchange) AND ore_match(pScrip, l.Scrip)) d
	ORDER BY d.Day DESC;
END $$

-- Depository position: BEN/DPH/DPF/ALL from the holdings, one row per holding and type (DPF free, DPH pledged
-- quantity); OBL the delivery obligations of the trades.
DROP PROCEDURE IF EXISTS OREClientDPPositionMIS $$
CREATE PROCEDURE OREClientDPPositionMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pRequestedBy VARCHAR(20),
	IN pType VARCHAR(10), IN pTradingAccount VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	IF pType = 'OBL' THEN
		SELECT * FROM (SELECT t.ClientCode, t.Exchange, t.Scrip, s.ISIN ISINCode, 'OBL' Type, SUM(IF(t.BuySell = 'B', t.Qty, -t.Qty)) Quantity,
			SUM(IF(t.BuySell = 'B', -t.Qty, t.Qty) * t.Price) Amount
		FROM ORETrades t LEFT JOIN OREScripMaster s ON s.Exchange = t.Exchange AND s.Scrip = t.Scrip
		WHERE pCode = 0 AND ore_may_act(vUser, t.ClientCode) AND ore_match(pClient, t.ClientCode)
			AND t.ProductType IN ('DELIVERY', 'CNC', 'DEL')
		GROUP BY t.ClientCode, t.Exchange, t.Scrip, s.ISIN) r;
	ELSE
		SELECT * FROM (SELECT h.ClientCode, h.Exchange, h.Scrip, h.ISIN ISINCode, h.DPID, IF(k.Type = 'DPF', h.FreeQty, h.PledgedQty) Qty,
			h.PledgedQty, h.FreeQty + h.PledgedQty TotalQty, s.ClosePrice, IF(k.Type = 'DPF', h.FreeQty, h.PledgedQty) * s.ClosePrice Value,
			h.DPID SegmentAccount, k.Type,
			IFNULL((SELECT n.Scrip FROM OREScripMaster n WHERE n.Exchange = 'NSE' AND n.ISIN = h.ISIN LIMIT 1), '') NSECode,
			IFNULL((SELECT b.Scrip FROM OREScripMaster b WHERE b.Exchange = 'BSE' AND b.ISIN = h.ISIN LIMIT 1), '') BSECode
		FROM OREDPHoldings h JOIN (SELECT 'DPF' Type UNION ALL SELECT 'DPH') k
			ON (k.Type = 'DPF' AND h.FreeQty > 0) OR (k.Type = 'DPH' AND h.PledgedQty > 0)
			LEFT JOIN OREScripMaster s ON s.Exchange = h.Exchange AND s.Scrip = h.Scrip
		WHERE pCode = 0 AND ore_may_act(vUser, h.ClientCode) AND ore_match(pClient, h.ClientCode)
			AND (pType NOT IN ('DPH', 'DPF') OR k.Type = pType)) r;
	END IF;
END $$

-- The client's details with its dealers and trading accounts.
DROP PROCEDURE IF EXISTS OREClientDealerMap $$
CREATE PROCEDURE OREClientDealerMap(IN pSession VARCHAR(32), IN pDealer VARCHAR(20), IN pSource INT, IN pClient VARCHAR(20),
	IN p5 VARCHAR(20), IN p6 VARCHAR(20), IN p7 VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT c.ClientCode, c.ClientName, c.LoginName, c.ClientType, c.IntroductoryID BranchCode, c.AccRefCode,
		IFNULL((SELECT GROUP_CONCAT(d.dealercode) FROM dealerclientmaster d WHERE d.clientcode = c.ClientCode), '') DealerCode,
		e.Exchange, e.TradingAccount, c.Email, c.Mobile
	FROM OREClientMaster c LEFT JOIN OREClientExchanges e ON e.ClientCode = c.ClientCode
	WHERE pCode = 0 AND ore_may_act(vUser, c.ClientCode) AND ore_match(pClient, c.ClientCode)
		AND (pDealer IS NULL OR EXISTS (SELECT 1 FROM dealerclientmaster d WHERE d.dealercode = pDealer AND d.clientcode = c.ClientCode))) r
	ORDER BY r.ClientCode, r.Exchange;
END $$

-- Funds, margin used and what is left, per client.
DROP PROCEDURE IF EXISTS OREClientExposureMIS $$
CREATE PROCEDURE OREClientExposureMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20),
	IN pSource INT, IN pExposureFor VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200), IN p13 VARCHAR(20))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT c.ClientCode, 'ALL' Exchange,
		(SELECT GROUP_CONCAT(e.TradingAccount SEPARATOR ',') FROM OREClientExchanges e WHERE e.ClientCode = c.ClientCode) TradingAccount,
		c.ClientCode SegmentAccount, 'ALL' Scrip, l.LedgerBalance,
		l.LedgerBalance * l.IntradayMultiplier - l.FundsWithdrawal + ore_collateral(c.ClientCode) MarginDeposited,
		ore_collateral(c.ClientCode) Collateral, 0 CreditForSale, 0 IntradayFundTransfers, ore_available(c.ClientCode) CashAvailable,
		ore_margin_used(c.ClientCode) MarginUsed,
		l.LedgerBalance * l.IntradayMultiplier - l.FundsWithdrawal + ore_collateral(c.ClientCode) GAE,
		l.LedgerBalance * l.IntradayMultiplier - l.FundsWithdrawal + ore_collateral(c.ClientCode) NAE,
		ore_margin_used(c.ClientCode) GUE, ore_margin_used(c.ClientCode) NUE, 0 GrossUsedPercent, 0 NetUsedPercent
	FROM OREClientMaster c JOIN OREClientLimits l ON l.ClientCode = c.ClientCode
	WHERE pCode = 0 AND ore_may_act(vUser, c.ClientCode) AND ore_match(pClient, c.ClientCode)) r
	ORDER BY r.ClientCode;
END $$

DROP PROCEDURE IF EXISTS OREGetDetailedMargin $$
CREATE PROCEDURE OREGetDetailedMargin(IN pSession VARCHAR(32), IN pClient VARCHAR(20), OUT pLedger DOUBLE, OUT pIntradayMargin DOUBLE,
	OUT pDeliveryLimit DOUBLE, OUT pFundRequest DOUBLE, OUT pSpan DOUBLE, OUT pIntradayLimit DOUBLE, OUT pCollateral DOUBLE,
	OUT pACategory DOUBLE, OUT pZCategory DOUBLE, OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	CALL ore_check(pSession, pClient, pCode, pMessage);
	IF pCode <> 0 THEN LEAVE main; END IF;
	SELECT LedgerBalance, FundsWithdrawal, LedgerBalance - FundsWithdrawal INTO pLedger, pFundRequest, pDeliveryLimit
		FROM OREClientLimits WHERE ClientCode = pClient;
	SET pIntradayMargin = ore_margin_used(pClient), pIntradayLimit = ore_available(pClient), pCollateral = ore_collateral(pClient);
	SELECT IFNULL(SUM(ABS(p.NetQty) * ore_ref_price(p.Exchange, p.Scrip) * ore_margin_rate(p.Exchange, p.Scrip)), 0) INTO pSpan
	FROM (SELECT Exchange, Scrip, SUM(IF(BuySell = 'B', Qty, -Qty)) NetQty FROM ORETrades
		WHERE ClientCode = pClient AND Exchange NOT IN ('NSE', 'BSE') GROUP BY Exchange, Scrip) p;
	SELECT IFNULL(SUM(IF(s.Category = 'A', (h.FreeQty + h.PledgedQty) * s.ClosePrice, 0)), 0),
		IFNULL(SUM(IF(s.Category = 'Z', (h.FreeQty + h.PledgedQty) * s.ClosePrice, 0)), 0) INTO pACategory, pZCategory
	FROM OREDPHoldings h JOIN OREScripMaster s ON s.Exchange = h.Exchange AND s.Scrip = h.Scrip WHERE h.ClientCode = pClient;
END $$

DROP PROCEDURE IF EXISTS OREExerciseOrderMIS $$
CREATE PROCEDURE OREExerciseOrderMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT o.TranID, o.TranID BrokerTranID, IFNULL(o.ExchangeOrderNo, '-NA-') ExchangeOrderNo, o.ClientCode, o.TradingAccount,
		o.Exchange, o.Scrip Contract, IFNULL(o.ModQty, o.Qty) Qty, o.ExerciseType, o.Status OrderStatus, o.Warehouse, o.Demat,
		o.Message, o.OrderTime, o.LastModTime
	FROM OREOrders o
	WHERE pCode = 0 AND o.OrderType = 'EXERCISE' AND ore_may_act(vUser, o.ClientCode) AND ore_match(pClient, o.ClientCode)
		AND ore_match(pTradingAccount, o.TradingAccount) AND ore_match(pExchange, o.Exchange) AND ore_match(pScrip, o.Scrip)) r
	ORDER BY r.TranID DESC;
END $$

-- Margin on derivative positions.
DROP PROCEDURE IF EXISTS OREClientSPANMIS $$
CREATE PROCEDURE OREClientSPANMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pScrip VARCHAR(50), IN pOrderBy VARCHAR(30), IN pRequestedBy VARCHAR(20), IN pSource INT, OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT p.ClientCode, p.TradingAccount, p.Exchange, p.Scrip, p.NetQty,
		ROUND(ABS(p.NetQty) * s.ClosePrice * s.VarMarginPercent / 100, 2) SpanMargin,
		ROUND(ABS(p.NetQty) * s.ClosePrice * s.ELMPercent / 100, 2) ExposureMargin,
		ROUND(ABS(p.NetQty) * s.ClosePrice * (s.VarMarginPercent + s.ELMPercent) / 100, 2) TotalMargin
	FROM (SELECT ClientCode, TradingAccount, Exchange, Scrip, SUM(IF(BuySell = 'B', Qty, -Qty)) NetQty FROM ORETrades
		WHERE pCode = 0 AND Exchange NOT IN ('NSE', 'BSE') AND ore_may_act(vUser, ClientCode) AND ore_match(pClient, ClientCode)
			AND ore_match(pTradingAccount, TradingAccount) AND ore_match(pScrip, Scrip)
		GROUP BY ClientCode, TradingAccount, Exchange, Scrip) p
	JOIN OREScripMaster s ON s.Exchange = p.Exchange AND s.Scrip = p.Scrip
	WHERE p.NetQty <> 0;
END $$

DROP PROCEDURE IF EXISTS OreClientCollateralDetails $$
CREATE PROCEDURE OreClientCollateralDetails(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pRequestedBy VARCHAR(20), IN pSource INT,
	OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT h.ClientCode, h.DPID, h.ISIN, h.Exchange, h.Scrip, h.PledgedQty, s.ClosePrice, s.HaircutPercent,
		ROUND(h.PledgedQty * s.ClosePrice * (100 - s.HaircutPercent) / 100, 2) CollateralValue
	FROM OREDPHoldings h JOIN OREScripMaster s ON s.Exchange = h.Exchange AND s.Scrip = h.Scrip
	WHERE pCode = 0 AND h.PledgedQty > 0 AND ore_may_act(vUser, h.ClientCode) AND ore_match(pClient, h.ClientCode);
END $$

DROP PROCEDURE IF EXISTS GetBhavCopyInfo $$
CREATE PROCEDURE GetBhavCopyInfo(IN pExchange VARCHAR(10), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	SELECT ROW_NUMBER() OVER (ORDER BY Exchange, Scrip) SNo, Exchange, IF(LOCATE('~', Scrip) > 0, SUBSTRING_INDEX(SUBSTRING_INDEX(Scrip, '~', 2), '~', -1), '') Instrument,
		SUBSTRING_INDEX(Scrip, '~', 1) Name, '' Series, IF(LOCATE('~', Scrip) > 0, SUBSTRING_INDEX(Scrip, '~', -1), '') ExpiryDate, '' StrikePrice, '' OptionType,
		OpenPrice, HighPrice, LowPrice, ClosePrice, PrevClose, TotalQty
	FROM OREScripMaster WHERE ore_match(pExchange, Exchange) ORDER BY Exchange, Scrip;
	SET pCode = 0, pMessage = 'Success';
END $$

DROP PROCEDURE IF EXISTS OREGetVarMargin $$
CREATE PROCEDURE OREGetVarMargin(IN pExchange VARCHAR(10), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	SELECT Exchange, Scrip, ISIN, VarMarginPercent, ELMPercent, VarMarginPercent + ELMPercent TotalMarginPercent
	FROM OREScripMaster WHERE ore_match(pExchange, Exchange) ORDER BY Exchange, Scrip;
	SET pCode = 0, pMessage = 'Success';
END $$

DROP PROCEDURE IF EXISTS OREInitialMarginMIS $$
CREATE PROCEDURE OREInitialMarginMIS(IN pExchange VARCHAR(10), IN pSession VARCHAR(32), IN pSource INT, IN pRequestedBy VARCHAR(20),
	IN pScrip VARCHAR(50), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT Exchange, Scrip, MarketLot, ClosePrice, VarMarginPercent + ELMPercent MarginPercent,
		ROUND(MarketLot * ClosePrice * (VarMarginPercent + ELMPercent) / 100, 2) InitialMarginPerLot
	FROM OREScripMaster WHERE pCode = 0 AND ore_match(pExchange, Exchange) AND ore_match(pScrip, Scrip) ORDER BY Exchange, Scrip;
END $$

-- Delivery obligations per contract from the delivery trades.
DROP PROCEDURE IF EXISTS OREDetailedOBLReport_CTCL $$
CREATE PROCEDURE OREDetailedOBLReport_CTCL(IN pRequestedBy VARCHAR(20), IN pClient VARCHAR(20), IN pExchange VARCHAR(10),
	IN pScrip VARCHAR(50), IN pSource INT, OUT pCode SMALLINT, OUT pMessage VARCHAR(200))
BEGIN
	SELECT t.ClientCode, t.Exchange, t.Scrip, SUM(IF(t.BuySell = 'B', t.Qty, 0)) BuyQty, SUM(IF(t.BuySell = 'S', t.Qty, 0)) SellQty,
		SUM(IF(t.BuySell = 'B', t.Qty, -t.Qty)) DeliverableQty, SUM(IF(t.BuySell = 'B', -t.Qty, t.Qty) * t.Price) NetAmount
	FROM ORETrades t
	WHERE ore_may_act(pRequestedBy, t.ClientCode) AND ore_match(pClient, t.ClientCode) AND ore_match(pExchange, t.Exchange)
		AND ore_match(pScrip, t.Scrip) AND t.ProductType IN ('DELIVERY', 'CNC', 'DEL')
	GROUP BY t.ClientCode, t.Exchange, t.Scrip;
	SET pCode = 0, pMessage = 'Success';
END $$

-- Margin plus orders whose stop loss leg is still open (those may be readjusted).
DROP PROCEDURE IF EXISTS OREGetMPReadjustmentDetails $$
CREATE PROCEDURE OREGetMPReadjustmentDetails(IN pClient VARCHAR(20), IN pExchange VARCHAR(10), IN pFor VARCHAR(20),
	IN pSession VARCHAR(32), IN pRequestedBy VARCHAR(20), IN pSource INT, OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vUser VARCHAR(20) DEFAULT ore_session_client(pSession);
	CALL ore_check(pSession, NULL, pCode, pMessage);
	SELECT * FROM (SELECT m.ClientCode CLIENTCODE, m.Exchange EXCHANGE, m.TranID ORIGINALORDERID, m.Scrip CONTRACT, m.BuySell `B/S`, m.Qty QTY,
		m.AvgPrice TRADEDPRICE, sl.TranID SLORDERID, sl.TriggerPrice SLPRICE, tp.TranID TPORDERID, tp.Price TPPRICE,
		IF(m.Status = 'TRADED' AND sl.Status IN ('OPEN', 'INPROCESS'), 'Y', 'N') ALLOWREADJUSTMENT
	FROM OREOrders m
		LEFT JOIN OREOrders sl ON sl.ParentTranID = m.TranID AND sl.LegType = 'SL'
		LEFT JOIN OREOrders tp ON tp.ParentTranID = m.TranID AND tp.LegType = 'TP'
	WHERE pCode = 0 AND m.LegType = 'MAIN' AND ore_may_act(vUser, m.ClientCode) AND ore_match(pClient, m.ClientCode)
		AND ore_match(pExchange, m.Exchange)) r
	ORDER BY r.ORIGINALORDERID DESC;
END $$

DELIMITER ;

-- ---------------------------------------------------------------- underlying limits database

CREATE DATABASE IF NOT EXISTS UnderlyingLimits;
USE UnderlyingLimits;

DELIMITER $$

-- Checks (and for a new order books) the quantity against the client's limit on the underlying.
DROP PROCEDURE IF EXISTS UnderlyingLimitsValidation $$
CREATE PROCEDURE UnderlyingLimitsValidation(IN pClient VARCHAR(20), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50),
	IN pBuySellType VARCHAR(10), IN pQty INT, IN pTradingAccount VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200),
	IN pOrderType VARCHAR(20), IN pExchangeOrderID VARCHAR(30))
main: BEGIN
	DECLARE vUnderlying VARCHAR(50) DEFAULT SUBSTRING_INDEX(pScrip, '~', 1);
	DECLARE vMax, vUsed INT;
	SELECT MaxQty, UsedQty INTO vMax, vUsed FROM UnderlyingLimits
		WHERE ClientCode = pClient AND Exchange = pExchange AND Underlying = vUnderlying;
	IF vMax IS NULL THEN
		SET pCode = 0, pMessage = 'No underlying limit set.';
		LEAVE main;
	END IF;
	IF vUsed + pQty > vMax THEN
		SET pCode = 4001, pMessage = CONCAT('Underlying limit for ', vUnderlying, ' exceeded: limit ', vMax, ', used ', vUsed, '.');
		LEAVE main;
	END IF;
	IF IFNULL(pOrderType, '') <> 'MODIFY' THEN
		UPDATE UnderlyingLimits SET UsedQty = UsedQty + pQty WHERE ClientCode = pClient AND Exchange = pExchange AND Underlying = vUnderlying;
	END IF;
	SET pCode = 0, pMessage = 'Success';
END $$

DELIMITER ;
