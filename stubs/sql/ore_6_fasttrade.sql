-- fasttrade's stand-in trading database ORERMS_FASTTRADE (TradingDBName in conf/fasttrade.properties): a copy of
-- ORERMS_V2 with its tables, seed and procedures (ore_copy_database), where the procedures that
-- com.belmebex.fasttrade.tradingcontrol.TradeAnywhereExecution calls in another shape than tradeanywhere take
-- fasttrade's shape and hand on to tradeanywhere's (copied as <name>_V2).
-- Loads after ore_5_variants.sql; loading it resets the database.

DROP DATABASE IF EXISTS ORERMS_FASTTRADE;
CREATE DATABASE ORERMS_FASTTRADE;
USE ORERMS_FASTTRADE;

DELIMITER $$

-- The order book from the last update on (pLastUpdationDate, pLastUpdationTime); parameters 15 to 19
-- are always blank or ALL.
DROP PROCEDURE IF EXISTS OREOrderBookMIS $$
CREATE PROCEDURE OREOrderBookMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200),
	IN p15 VARCHAR(30), IN p16 VARCHAR(30), IN p17 VARCHAR(30), IN p18 VARCHAR(30), IN p19 VARCHAR(30),
	IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30))
CALL ore_order_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, pReportType, pOrderCategory,
	ore_since(pLastUpdationDate, pLastUpdationTime), pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientActivityMIS $$
CREATE PROCEDURE OREClientActivityMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pReportDate VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderType VARCHAR(20), IN pOrderCategory VARCHAR(20),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN p16 VARCHAR(30), IN pLastUpdationDate VARCHAR(30),
	IN pLastUpdationTime VARCHAR(30))
CALL OREClientActivityMIS_V2(pSession, pClient, pTradingAccount, pExchange, pGroup, pScrip, pReportDate, pOrderBy, pSource,
	pRequestedBy, pReportType, pOrderType, pOrderCategory, pCode, pMessage) $$

-- A trade moved to another client or product is booked here alone: no packet for the exchange.
DROP PROCEDURE IF EXISTS ORETradeModification $$
CREATE PROCEDURE ORETradeModification(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200),
	IN pAuctionNo VARCHAR(20), IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20),
	IN pOrderType VARCHAR(20), IN pSpreadScrip VARCHAR(50), IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10),
	IN pAONFlag INT, IN p34 VARCHAR(50), IN p35 VARCHAR(50), IN p36 VARCHAR(50), IN p37 VARCHAR(50), IN p38 VARCHAR(50),
	IN p39 INT, IN p40 INT, IN p41 DOUBLE, IN p42 DOUBLE, IN p43 VARCHAR(50), IN p44 VARCHAR(50), IN pExchangeOrderNo VARCHAR(30),
	IN pExchangeTradeID VARCHAR(30), IN pModifyType INT, OUT pCode INT, OUT pTranID DECIMAL(18,0), OUT pMessage VARCHAR(200),
	OUT pPacket VARCHAR(500), OUT pQueueNo INT)
BEGIN
	CALL ORETradeModification_V2(pSession, pClient, pSource, pAccRefCode, pTradingAccount, pPassword, pExchange, pScrip, pQty, pPrice,
		pMarket, pOrderTerms, pBuySell, pBuySellType, pTriggerPrice, pMinQty, pDeliveryTerms, pSingleFill, pValidity, pSegment,
		pCurrency, pPlacedBy, pRemarks, pAuctionNo, pCounterParty, pDiscQty, pMatchedInd, pProductType, pOrderType, pSpreadScrip,
		pAMOBulk, pDeliveryFlag, pAONFlag, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, pExchangeOrderNo, pExchangeTradeID,
		pModifyType, pCode, pTranID, pMessage);
	SET pPacket = '', pQueueNo = 0;
END $$

DELIMITER ;

CALL ORERMS_V2.ore_copy_database('ORERMS_FASTTRADE');
