-- ORE trading database (ORERMS_V2) procedures for the SQL Server stand-in that the server's request
-- services (com.belmebex.tradeanywhere.services: SearchClient, SearchProduct, AddClientToDealer,
-- GetStatistics), its statistics thread (tradeanywhere.statistics.Statistics) and the back-office
-- logins (fasttrade, fadtrade, mpdotnet, powertrade TradeAnywhereExecution.executeLogin) call, written
-- from those calls: parameters in the order and of the types of their placeholders, result columns as
-- the callers read them. Also the back-up and commodity scrip databases that the trade summary
-- (GetStatistics) reads, as views over the ORE tables. Loads after ore_1..3; may be loaded again.
--
-- Session sources (ORESessions.Source): 1 = the trading terminal, 2 = a browser, any other = CTCL.

CREATE DATABASE IF NOT EXISTS ORERMS_V2;
USE ORERMS_V2;

DELIMITER $$

-- A value shown in a '$'-separated list: the reader drops empty fields, so an absent value is NA.
DROP FUNCTION IF EXISTS ore_na $$
CREATE FUNCTION ore_na(pValue VARCHAR(500)) RETURNS VARCHAR(500) DETERMINISTIC
RETURN IFNULL(NULLIF(TRIM(pValue), ''), 'NA') $$

-- ---------------------------------------------------------------- dealer tools

-- The clients a dealer may act for (ore_may_act) whose code (SearchMode ClientCode) or name
-- (ClientName) starts with pSearch, one page of pMaxRows in code or name order. With pOriginal (a
-- client code of the page shown) the page after it (pDirection N) or before it (P) is given.
-- Columns: ClientCode, ClientName, TradingAccount (CLIENT|ACC,DELIVERYTERM~ACC,...), DPAccount
-- (DPID~DPID), AccRefCode, TPIN, Phone, Email.
DROP PROCEDURE IF EXISTS OREClientDealerMapSearch $$
CREATE PROCEDURE OREClientDealerMapSearch(IN pSearch VARCHAR(100), IN pOriginal VARCHAR(100), IN pDirection VARCHAR(2),
	IN pRequestedBy VARCHAR(20), IN pSearchMode VARCHAR(20), IN pMaxRows VARCHAR(10), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	DECLARE vByName TINYINT DEFAULT UPPER(TRIM(IFNULL(pSearchMode, ''))) = 'CLIENTNAME';
	DECLARE vPrevious TINYINT DEFAULT UPPER(TRIM(IFNULL(pDirection, ''))) = 'P';
	DECLARE vMax INT DEFAULT IF(TRIM(IFNULL(pMaxRows, '')) REGEXP '^[0-9]+$', CAST(TRIM(pMaxRows) AS UNSIGNED), 10);
	DECLARE vAnchor VARCHAR(200) DEFAULT NULLIF(TRIM(IFNULL(pOriginal, '')), '');
	IF vAnchor IS NOT NULL AND vByName THEN
		SET vAnchor = IFNULL((SELECT CONCAT(ClientName, CHAR(1), ClientCode) FROM OREClientMaster WHERE ClientCode = vAnchor), vAnchor);
	END IF;
	SELECT ClientCode, ClientName, TradingAccount, DPAccount, AccRefCode, TPIN, Phone, Email FROM (
		SELECT c.ClientCode, ore_na(c.ClientName) ClientName,
			ore_na(CONCAT(c.ClientCode, '|', (SELECT GROUP_CONCAT(CONCAT(e.TradingAccount, ',',
				SUBSTRING_INDEX(IFNULL(NULLIF(e.DeliveryTerms, ''), 'DEL'), '^', 1)) ORDER BY e.Exchange SEPARATOR '~')
				FROM OREClientExchanges e WHERE e.ClientCode = c.ClientCode))) TradingAccount,
			ore_na((SELECT GROUP_CONCAT(DISTINCT h.DPID ORDER BY h.DPID SEPARATOR '~') FROM OREDPHoldings h
				WHERE h.ClientCode = c.ClientCode)) DPAccount,
			ore_na(c.AccRefCode) AccRefCode, 'NA' TPIN, ore_na(c.Mobile) Phone, ore_na(c.Email) Email,
			IF(vByName, CONCAT(c.ClientName, CHAR(1), c.ClientCode), c.ClientCode) SortKey
		FROM OREClientMaster c
		WHERE c.ClientType = 'C' AND ore_may_act(pRequestedBy, c.ClientCode)
			AND IF(vByName, c.ClientName, c.ClientCode) LIKE CONCAT(IFNULL(pSearch, ''), '%')
			AND (vAnchor IS NULL OR IF(vPrevious, IF(vByName, CONCAT(c.ClientName, CHAR(1), c.ClientCode), c.ClientCode) < vAnchor,
				IF(vByName, CONCAT(c.ClientName, CHAR(1), c.ClientCode), c.ClientCode) > vAnchor))
		ORDER BY IF(vPrevious, NULL, SortKey), SortKey DESC
		LIMIT vMax) r
	ORDER BY r.SortKey;
	SET pCode = 0, pMessage = 'Success';
END $$

-- Lists for the dealer screens: pListType ProductCodeList gives the product types that the clients'
-- exchanges offer; any other list the clients that pRequestedBy may act for.
DROP PROCEDURE IF EXISTS OREGetClientList $$
CREATE PROCEDURE OREGetClientList(IN pFlags VARCHAR(10), IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pExchange VARCHAR(10),
	IN pSource INT, IN pListType VARCHAR(30), IN pRequestedBy VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
BEGIN
	IF UPPER(TRIM(IFNULL(pListType, ''))) = 'PRODUCTCODELIST' THEN
		WITH RECURSIVE products (Product, Rest) AS (
			SELECT SUBSTRING_INDEX(ProductTypes, '^', 1), IF(LOCATE('^', ProductTypes) > 0, SUBSTRING(ProductTypes, LOCATE('^', ProductTypes) + 1), NULL)
			FROM OREClientExchanges WHERE IFNULL(ProductTypes, '') <> '' AND ore_match(pClient, ClientCode) AND ore_match(pExchange, Exchange)
			UNION ALL
			SELECT SUBSTRING_INDEX(Rest, '^', 1), IF(LOCATE('^', Rest) > 0, SUBSTRING(Rest, LOCATE('^', Rest) + 1), NULL)
			FROM products WHERE Rest IS NOT NULL)
		SELECT DISTINCT TRIM(Product) ProductCode FROM products WHERE TRIM(Product) <> '' ORDER BY ProductCode;
	ELSE
		SELECT ClientCode, ClientName FROM OREClientMaster
		WHERE ClientType = 'C' AND ore_may_act(pRequestedBy, ClientCode) AND ore_match(pClient, ClientCode) ORDER BY ClientCode;
	END IF;
	SET pCode = 0, pMessage = 'Success';
END $$

-- A dealer (pRequestedBy, a client code with a dealermaster row) logged in as session pSession takes
-- the client with login name pLogin on. The message ends in $ and the client code.
DROP PROCEDURE IF EXISTS OreMapClientToDealers $$
CREATE PROCEDURE OreMapClientToDealers(IN pSession VARCHAR(32), IN pSource INT, IN pLogin VARCHAR(30), IN pRequestedBy VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200))
main: BEGIN
	DECLARE vClient VARCHAR(20) DEFAULT (SELECT ClientCode FROM OREClientMaster WHERE LoginName = TRIM(pLogin) AND ClientType = 'C');
	IF IFNULL(ore_session_client(pSession), '') <> TRIM(IFNULL(pRequestedBy, '')) THEN
		SET pCode = 2001, pMessage = 'Session expired, please login again.';
		LEAVE main;
	END IF;
	IF NOT EXISTS (SELECT 1 FROM dealermaster WHERE clientcode = pRequestedBy) THEN
		SET pCode = 2003, pMessage = CONCAT(pRequestedBy, ' is not a dealer.');
		LEAVE main;
	END IF;
	IF vClient IS NULL THEN
		SET pCode = 2004, pMessage = CONCAT('No client with login ', IFNULL(pLogin, ''), '.');
		LEAVE main;
	END IF;
	INSERT IGNORE INTO dealerclientmaster (dealercode, clientcode) VALUES (pRequestedBy, vClient);
	SET pCode = 0, pMessage = CONCAT('Client mapped to dealer ', pRequestedBy, '$', vClient);
END $$

-- The client a (global) dealer acts for in a session; pApplicationID names the calling server.
DROP PROCEDURE IF EXISTS UpdateGlobalDealerActiveClientMap $$
CREATE PROCEDURE UpdateGlobalDealerActiveClientMap(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pDealer VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN pApplicationID INT)
BEGIN
	INSERT INTO GlobalDealerActiveClientMap (globaldealercode, clientcode, sessionnumber) VALUES (pDealer, pClient, pSession)
		ON DUPLICATE KEY UPDATE clientcode = pClient;
	SET pCode = 0, pMessage = CONCAT(pClient, ' is the active client of ', pDealer);
END $$

-- ---------------------------------------------------------------- back-office login

-- After a login: the user's broker reference (AccRefCode), the session's login time, the branch
-- (IntroductoryID) and the arbitrage flag. The branch and flag are given even when there is no
-- broker reference (code 1).
DROP PROCEDURE IF EXISTS OREGetBrokerClientID $$
CREATE PROCEDURE OREGetBrokerClientID(IN pLogin VARCHAR(30), OUT pBrokerClientID VARCHAR(20), OUT pTimeStamp VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200), OUT pBranchCode VARCHAR(20), OUT pIsArbitrage TINYINT)
BEGIN
	SELECT NULLIF(TRIM(AccRefCode), ''), IntroductoryID, IsArbitrage INTO pBrokerClientID, pBranchCode, pIsArbitrage
	FROM OREClientMaster WHERE LoginName = pLogin;
	SET pTimeStamp = DATE_FORMAT(IFNULL((SELECT MAX(LoginTime) FROM ORESessions WHERE LoginName = pLogin AND IsActive = 1), NOW()),
		'%d/%m/%Y %H:%i:%s');
	IF pBrokerClientID IS NULL THEN
		SET pCode = 1, pMessage = CONCAT('No broker id for ', IFNULL(pLogin, ''), '.');
	ELSE
		SET pCode = 0, pMessage = 'Success';
	END IF;
END $$

-- ---------------------------------------------------------------- statistics

-- Number and value of the trades per exchange and day, newest day first.
DROP PROCEDURE IF EXISTS GetTradeDetails $$
CREATE PROCEDURE GetTradeDetails()
SELECT Exchange, DATE_FORMAT(DATE(TradeTime), '%d/%m/%Y') TradeDate, COUNT(*) NoOfTrades, ROUND(SUM(Qty * Price), 2) ValueOfTrades
FROM ORETrades GROUP BY Exchange, DATE(TradeTime) ORDER BY DATE(TradeTime) DESC, Exchange $$

-- The database time, the users logged in now by kind (terminal clients, terminal dealers, CTCL,
-- browser) and the database version.
DROP PROCEDURE IF EXISTS getsysdetails $$
CREATE PROCEDURE getsysdetails()
SELECT DATE_FORMAT(NOW(), '%d/%m/%Y %H:%i:%s') SysDate,
	COUNT(DISTINCT IF(s.Source = 1 AND c.ClientType = 'C', s.LoginName, NULL)) ClientUsersExe,
	COUNT(DISTINCT IF(s.Source = 1 AND c.ClientType <> 'C', s.LoginName, NULL)) DealerUsersExe,
	COUNT(DISTINCT IF(IFNULL(s.Source, 0) NOT IN (1, 2), s.LoginName, NULL)) UsersCTCLExe,
	COUNT(DISTINCT IF(s.Source = 2, s.LoginName, NULL)) WebUsers,
	VERSION() DbVersion
FROM ORESessions s LEFT JOIN OREClientMaster c ON c.ClientCode = s.ClientCode
WHERE s.IsActive = 1 $$

DELIMITER ;

-- ---------------------------------------------------------------- trade summary sources

-- The day's trades as the back-up database keeps them.
CREATE DATABASE IF NOT EXISTS OREBACKUP;
CREATE OR REPLACE VIEW OREBACKUP.TradeDetails AS
SELECT TradeNo, TranID, ExchangeTradeID, ExchangeOrderNo, ClientCode, TradingAccount, Exchange, Scrip, BuySell BuySellIndicator,
	Qty Quantity, Price, ProductType, TradeTime
FROM ORERMS_V2.ORETrades;

-- Commodity futures (scrip SYMBOL~F:EXPIRY) with their lot; prices are quoted per unit (PQFactor 1).
CREATE DATABASE IF NOT EXISTS mcxdatabase;
CREATE OR REPLACE VIEW mcxdatabase.MCXV_ScripMaster AS
SELECT SUBSTRING_INDEX(Scrip, '~', 1) Symbol, SUBSTRING_INDEX(Scrip, ':', -1) ExpiryDate, 1 PQFactor, MarketLot MinimumLotQty
FROM ORERMS_V2.OREScripMaster WHERE Exchange = 'MCX';

CREATE DATABASE IF NOT EXISTS ncdexdatabase;
CREATE OR REPLACE VIEW ncdexdatabase.ncdexV_ScripMaster AS
SELECT SUBSTRING_INDEX(Scrip, '~', 1) Symbol, SUBSTRING_INDEX(Scrip, ':', -1) ExpiryDate, 1 PQFactor, MarketLot MinimumLotQty
FROM ORERMS_V2.OREScripMaster WHERE Exchange = 'NCDEX';
