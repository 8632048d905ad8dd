-- fadtrade's stand-in trading database ORERMS_FADTRADE (TradingDBName in conf/fadtrade.properties): a copy of
-- ORERMS_V2 with its tables, seed and procedures (ore_copy_database), where the procedures that
-- com.belmebex.fadtrade.tradingcontrol.TradeAnywhereExecution calls in another shape than tradeanywhere take
-- fadtrade's shape and hand on to tradeanywhere's (copied as <name>_V2).
-- Parameters that only fadtrade sends (protection percent) have nothing in the stand-in's
-- tables to act on.
-- Loads after ore_5_variants.sql; loading it resets the database.

DROP DATABASE IF EXISTS ORERMS_FADTRADE;
CREATE DATABASE ORERMS_FADTRADE;
USE ORERMS_FADTRADE;

DELIMITER $$

-- An order for an order instruction (pFAOrderID) is the order placed for it.
DROP PROCEDURE IF EXISTS OREAddOrder $$
CREATE PROCEDURE OREAddOrder(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAccRefCode VARCHAR(20),
	IN pTradingAccount VARCHAR(20), IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pScrip VARCHAR(50), IN pQty INT,
	IN pPrice DOUBLE, IN pMarket VARCHAR(10), IN pOrderTerms VARCHAR(10), IN pBuySell VARCHAR(10), IN pBuySellType VARCHAR(10),
	IN pTriggerPrice DOUBLE, IN pMinQty INT, IN pDeliveryTerms VARCHAR(10), IN pSingleFill VARCHAR(10), IN pValidity VARCHAR(20),
	IN pSegment VARCHAR(10), IN pCurrency VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pRemarks VARCHAR(200),
	IN pAuctionNo VARCHAR(20), IN pCounterParty VARCHAR(20), IN pDiscQty INT, IN pMatchedInd INT, IN pProductType VARCHAR(20),
	IN pOrderType VARCHAR(20), IN pSpreadScrip VARCHAR(50), IN pAMOBulk VARCHAR(10), IN pDeliveryFlag VARCHAR(10),
	IN pAONFlag INT, IN p34 VARCHAR(50), IN p35 VARCHAR(50), IN p36 VARCHAR(50), IN p37 VARCHAR(50), IN p38 VARCHAR(50),
	IN p39 INT, IN p40 INT, IN p41 DOUBLE, IN p42 DOUBLE, IN p43 VARCHAR(50), IN p44 VARCHAR(50), OUT pCode INT,
	OUT pTranID DECIMAL(18,0), OUT pMessage VARCHAR(200), OUT pPacket VARCHAR(500), OUT pQueueNo INT, IN pProtPercent DOUBLE,
	IN pSquareOff INT, IN pFAOrderID DOUBLE)
BEGIN
	CALL OREAddOrder_V2(pSession, pClient, pSource, pAccRefCode, pTradingAccount, pPassword, pExchange, pScrip, pQty, pPrice, pMarket,
		pOrderTerms, pBuySell, pBuySellType, pTriggerPrice, pMinQty, pDeliveryTerms, pSingleFill, pValidity, pSegment, pCurrency,
		pPlacedBy, pRemarks, pAuctionNo, pCounterParty, pDiscQty, pMatchedInd, pProductType, pOrderType, pSpreadScrip, pAMOBulk,
		pDeliveryFlag, pAONFlag, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, pCode, pTranID, pMessage, pPacket, pQueueNo,
		pProtPercent, pSquareOff);
	IF pCode = 0 THEN
		CALL ore_instruction_placed(pFAOrderID, pTranID, pPlacedBy);
	END IF;
END $$

DROP PROCEDURE IF EXISTS ORECancelOrder $$
CREATE PROCEDURE ORECancelOrder(IN pSession VARCHAR(32), IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pPlacedBy VARCHAR(20), IN pSource INT, IN pRemarks VARCHAR(200),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN p12 INT, OUT pPacket VARCHAR(500), OUT pQueueNo INT, IN pFAOrderID DOUBLE)
CALL ORECancelOrder_V2(pSession, pTranID, pClient, pTradingAccount, pPassword, pExchange, pPlacedBy, pSource, pRemarks, pCode,
	pMessage, p12, pPacket, pQueueNo) $$

DROP PROCEDURE IF EXISTS OREModifyOrder $$
CREATE PROCEDURE OREModifyOrder(IN pSession VARCHAR(32), IN pTranID INT, IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pPassword VARCHAR(100), IN pExchange VARCHAR(10), IN pQty DOUBLE, IN pPrice DOUBLE, IN pTriggerPrice DOUBLE,
	IN pMarket VARCHAR(10), IN pSource INT, IN pOrderTerms VARCHAR(10), IN pBuySellType VARCHAR(10), IN pMinQty INT,
	IN pDeliveryTerms VARCHAR(10), IN pValidity VARCHAR(20), IN pPlacedBy VARCHAR(20), IN pOrigRemainingQty INT,
	IN pSingleFill VARCHAR(10), IN pSegment VARCHAR(10), IN pRemarks VARCHAR(200), IN pMatchedInd INT,
	IN pCounterParty VARCHAR(20), IN pAuctionNo VARCHAR(20), IN pDiscQty INT, IN pDeliveryFlag VARCHAR(10), IN pAONFlag INT,
	OUT pCode INT, OUT pMessage VARCHAR(200), OUT pPacket VARCHAR(500), OUT pQueueNo INT, IN pProtPercent DOUBLE,
	IN pFAOrderID DOUBLE)
CALL OREModifyOrder_V2(pSession, pTranID, pClient, pTradingAccount, pPassword, pExchange, pQty, pPrice, pTriggerPrice, pMarket,
	pSource, pOrderTerms, pBuySellType, pMinQty, pDeliveryTerms, pValidity, pPlacedBy, pOrigRemainingQty, pSingleFill, pSegment,
	pRemarks, pMatchedInd, pCounterParty, pAuctionNo, pDiscQty, pDeliveryFlag, pAONFlag, pCode, pMessage, pPacket, pQueueNo) $$

-- The order book from the last update on: pTimeStamp the date, pLastUpdationTime the time.
DROP PROCEDURE IF EXISTS OREOrderBookMIS $$
CREATE PROCEDURE OREOrderBookMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pSource INT, IN pRequestedBy VARCHAR(20), IN pReportType INT, IN pOrderCategory VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200),
	IN pTimeStamp VARCHAR(30), IN pLastUpdationTime VARCHAR(30))
CALL ore_order_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, pReportType, pOrderCategory,
	ore_since(pTimeStamp, pLastUpdationTime), pCode, pMessage) $$

-- The trade book from the last update on (parameter 16 is always null).
DROP PROCEDURE IF EXISTS ORETradeLogMIS__CTCL $$
CREATE PROCEDURE ORETradeLogMIS__CTCL(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pTradingAccount VARCHAR(20),
	IN pExchange VARCHAR(10), IN pGroup VARCHAR(20), IN pScrip VARCHAR(50), IN pPeriod VARCHAR(20), IN pOrderBy VARCHAR(30),
	IN pRequestedBy VARCHAR(20), IN pSource INT, IN pReportType INT, IN pLastUpdationDate VARCHAR(30), IN pLastUpdationTime VARCHAR(30),
	OUT pCode INT, OUT pMessage VARCHAR(200), IN p16 VARCHAR(30))
CALL ore_trade_book(pSession, pClient, pTradingAccount, pExchange, pScrip, pPeriod, ore_since(pLastUpdationDate, pLastUpdationTime),
	NULL, NULL, pCode, pMessage) $$

DROP PROCEDURE IF EXISTS OREClientDPPositionMIS $$
CREATE PROCEDURE OREClientDPPositionMIS(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT,
	IN pRequestedBy VARCHAR(20), IN pType VARCHAR(10), IN pTradingAccount VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200),
	IN p9 VARCHAR(30), IN pTimeStamp VARCHAR(30))
CALL OREClientDPPositionMIS_V2(pSession, pClient, pSource, pRequestedBy, pType, pTradingAccount, pCode, pMessage) $$

-- Pledges (H) or releases stock named by its NSE or BSE code instead of its ISIN.
DROP PROCEDURE IF EXISTS OREStockHoldRelease $$
CREATE PROCEDURE OREStockHoldRelease(IN pSession VARCHAR(32), IN pSource INT, IN pClient VARCHAR(20), IN pNSECode VARCHAR(50),
	IN pBSECode VARCHAR(50), IN pRemarks VARCHAR(200), IN pQty DOUBLE, IN pType VARCHAR(10), IN pPlacedBy VARCHAR(20),
	IN pTradingAccount VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200), IN pDPID VARCHAR(20))
CALL OREStockHoldRelease_V2(pSession, pSource, pClient, NULL, NULL,
	(SELECT ISIN FROM OREScripMaster WHERE (Exchange = 'NSE' AND Scrip = pNSECode) OR (Exchange = 'BSE' AND Scrip = pBSECode) LIMIT 1),
	pQty, pType, pPlacedBy, pTradingAccount, pCode, pMessage, pDPID, NULL) $$

-- An ad hoc cash request with its number (pRequestID); the scrip and stock type have no part in it.
DROP PROCEDURE IF EXISTS OreAdHocCashRequest $$
CREATE PROCEDURE OreAdHocCashRequest(IN pSession VARCHAR(32), IN pClient VARCHAR(20), IN pSource INT, IN pAmount DOUBLE,
	IN pIntroductoryID VARCHAR(20), IN pRemarks VARCHAR(200), IN pScripCode VARCHAR(50), IN pStockType VARCHAR(20), OUT pCode INT,
	OUT pMessage VARCHAR(200), OUT pRequestID INT)
BEGIN
	CALL OreAdHocCashRequest_V2(pSession, pSource, pClient, pAmount, pRemarks, pIntroductoryID, pCode, pMessage);
	SET pRequestID = IF(pCode = 0, (SELECT MAX(RequestID) FROM OREClientRequests WHERE ClientCode = pClient AND RequestType = 'ADHOC CASH'), 0);
END $$

DROP PROCEDURE IF EXISTS OreAdHocCashRequest_MIS $$
CREATE PROCEDURE OreAdHocCashRequest_MIS(IN pSession VARCHAR(32), IN pSource INT, IN pBranch VARCHAR(20), IN p4 VARCHAR(20),
	IN p5 VARCHAR(20), OUT pCode INT, OUT pMessage VARCHAR(200))
CALL OreAdHocCashRequest_MIS_V2(pSession, pSource, pBranch, p4, pBranch, p5, NULL, pCode, pMessage) $$

DELIMITER ;

CALL ORERMS_V2.ore_copy_database('ORERMS_FADTRADE');
