-- fatrade's stand-in trading database ORERMS_FATRADE (TradingDBName in conf/fatrade.properties): a copy of
-- ORERMS_V2 with its tables, seed and procedures (ore_copy_database), where the procedures that
-- com.belmebex.fatrade.tradingcontrol.TradeAnywhereExecution calls in another shape than tradeanywhere take
-- fatrade's shape and hand on to tradeanywhere's (copied as <name>_V2).
-- Parameters that only fatrade sends (protection percent, slicing, ...) have nothing in the
-- stand-in's tables to act on.
-- Loads after ore_5_variants.sql; loading it resets the database.

DROP DATABASE IF EXISTS ORERMS_FATRADE;
CREATE DATABASE ORERMS_FATRADE;
USE ORERMS_FATRADE;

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
	IN pSquareOff INT, IN pSolicited TINYINT, IN pWork TINYINT, IN pLot INT, IN pSlicePercent DOUBLE, IN pFromDate VARCHAR(30),
	IN pToDate VARCHAR(30), IN pExecutionType VARCHAR(20), IN pFAOrderID DOUBLE, IN pBTST INT, IN pAdditionalParams VARCHAR(500))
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
	OUT pCode INT, OUT pMessage VARCHAR(200), IN p12 INT, OUT pPacket VARCHAR(500), OUT pQueueNo INT, IN pOrderState VARCHAR(20),
	IN pExecutionType VARCHAR(20), IN pFAOrderID DOUBLE)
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
	IN pScrip VARCHAR(50), IN pSolicited TINYINT, IN pWork TINYINT, IN pLot INT, IN pSlicePercent DOUBLE,
	IN pFromDate VARCHAR(30), IN pToDate VARCHAR(30), IN pOrderState VARCHAR(20), IN pExecutionType VARCHAR(20),
	IN pFAOrderID DOUBLE, IN pBTST INT, IN pAdditionalParams VARCHAR(500))
CALL OREModifyOrder_V2(pSession, pTranID, pClient, pTradingAccount, pPassword, pExchange, pQty, pPrice, pTriggerPrice, pMarket,
	pSource, pOrderTerms, pBuySellType, pMinQty, pDeliveryTerms, pValidity, pPlacedBy, pOrigRemainingQty, pSingleFill, pSegment,
	pRemarks, pMatchedInd, pCounterParty, pAuctionNo, pDiscQty, pDeliveryFlag, pAONFlag, pCode, pMessage, pPacket, pQueueNo) $$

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

CALL ORERMS_V2.ore_copy_database('ORERMS_FATRADE');
