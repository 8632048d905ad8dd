-- Seed data for the ticker-plant stand-in: a few BSE and NSE securities, NIFTY and RELIANCE derivatives
-- with expiries ahead of the load date, 30 days of prices (at the level of the feed stand-in's
-- conf/quotes.txt; price bands 10 % either side), market hours, a streamer user and a shared profile.
-- Used by the README's start and by the tests; loaded after tickerplant.sql by load.sh.
USE TICKERPLANTDATABASE;

INSERT INTO SecurityMaster (Exchange, ScripCode, Token, TickerName, Series, Name, GroupName, InstrumentName, MarketLot,
	LowPriceRange, HighPriceRange) VALUES
('BSE', '500325', '500325', 'RELIANCE', '', 'Reliance Industries Ltd', 'A', 'EQ', 1, 2187.00, 2673.00),
('BSE', '532540', '532540', 'TCS', '', 'Tata Consultancy Services Ltd', 'A', 'EQ', 1, 3690.00, 4510.00),
('BSE', '500209', '500209', 'INFY', '', 'Infosys Ltd', 'A', 'EQ', 1, 1692.00, 2068.00),
('BSE', 'SENSEX', 'SENSEX', 'SENSEX', '', 'BSE Sensex', '', 'INDEX', 1, NULL, NULL),
('NSE', 'RELIANCEEQ', '2885', 'RELIANCE', 'EQ', 'Reliance Industries Ltd', '', 'EQ', 1, 2187.00, 2673.00),
('NSE', 'TCSEQ', '11536', 'TCS', 'EQ', 'Tata Consultancy Services Ltd', '', 'EQ', 1, 3690.00, 4510.00),
('NSE', 'INFYEQ', '1594', 'INFY', 'EQ', 'Infosys Ltd', '', 'EQ', 1, 1692.00, 2068.00),
('NSE', 'NSE Index', '26000', 'NSE Index', '', 'S&P CNX Nifty', '', 'INDEX', 1, NULL, NULL);

INSERT INTO SecurityMaster (Exchange, ScripCode, Token, TickerName, Name, InstrumentName, ExpiryDate, OptionType, StrikePrice,
	MarketLot) VALUES
('FONSE', '35001', '35001', 'NIFTY', 'Nifty futures', 'FUTIDX', CURDATE() + INTERVAL 20 DAY, 'XX', 0, 50),
('FONSE', '35002', '35002', 'NIFTY', 'Nifty futures', 'FUTIDX', CURDATE() + INTERVAL 48 DAY, 'XX', 0, 50),
('FONSE', '35003', '35003', 'NIFTY', 'Nifty futures', 'FUTIDX', CURDATE() + INTERVAL 76 DAY, 'XX', 0, 50),
('FONSE', '40001', '40001', 'NIFTY', 'Nifty call', 'OPTIDX', CURDATE() + INTERVAL 20 DAY, 'CE', 25000, 50),
('FONSE', '40002', '40002', 'NIFTY', 'Nifty call', 'OPTIDX', CURDATE() + INTERVAL 20 DAY, 'CE', 25500, 50),
('FONSE', '40003', '40003', 'NIFTY', 'Nifty put', 'OPTIDX', CURDATE() + INTERVAL 20 DAY, 'PE', 25000, 50),
('FONSE', '40004', '40004', 'NIFTY', 'Nifty put', 'OPTIDX', CURDATE() + INTERVAL 20 DAY, 'PE', 25500, 50),
('FONSE', '40011', '40011', 'NIFTY', 'Nifty call', 'OPTIDX', CURDATE() + INTERVAL 48 DAY, 'CE', 26000, 50),
('FONSE', '35011', '35011', 'RELIANCE', 'Reliance futures', 'FUTSTK', CURDATE() + INTERVAL 20 DAY, 'XX', 0, 250);

-- 30 calendar days of weekday bars for the cash securities and the indices.
INSERT INTO PriceHistory (Exchange, ScripCode, PriceDate, OpenPrice, HighPrice, LowPrice, ClosePrice, TradedQty, NoOfTrades,
	TradedValue)
SELECT b.Exchange, b.ScripCode, CURDATE() - INTERVAL d.seq DAY,
	ROUND(b.Base * (1 + SIN(d.seq) / 50) * 0.995, 2), ROUND(b.Base * (1 + SIN(d.seq) / 50) * 1.01, 2),
	ROUND(b.Base * (1 + SIN(d.seq) / 50) * 0.985, 2), ROUND(b.Base * (1 + SIN(d.seq) / 50), 2),
	100000 + d.seq * 1000, 2000 + d.seq * 10, ROUND(b.Base * (1 + SIN(d.seq) / 50) * (100000 + d.seq * 1000), 2)
FROM (SELECT 'BSE' AS Exchange, '500325' AS ScripCode, 2430 AS Base UNION ALL SELECT 'BSE', '532540', 4100
	UNION ALL SELECT 'BSE', '500209', 1880 UNION ALL SELECT 'BSE', 'SENSEX', 80000
	UNION ALL SELECT 'NSE', 'RELIANCEEQ', 2430 UNION ALL SELECT 'NSE', 'TCSEQ', 4100
	UNION ALL SELECT 'NSE', 'INFYEQ', 1880 UNION ALL SELECT 'NSE', 'NSE Index', 24250) b
CROSS JOIN seq_1_to_30 d
WHERE WEEKDAY(CURDATE() - INTERVAL d.seq DAY) < 5;

-- The last day's close as the current price (change against the day before), so that the market reports have rows before the feed logger runs.
INSERT INTO BSECURRENTPRICES (ScripCode, LastTradeTime, LastTradePrice, HighPrice, LowPrice, OpenPrice, ClosePrice,
	TotalTradedQty, TotalTradedValue, PrevClose, PercentageChange)
SELECT h.ScripCode, NOW(), h.ClosePrice, h.HighPrice, h.LowPrice, h.OpenPrice, h.ClosePrice, h.TradedQty, h.TradedValue,
	p.ClosePrice, ROUND((h.ClosePrice - p.ClosePrice) * 100 / p.ClosePrice, 2)
FROM PriceHistory h JOIN PriceHistory p ON p.Exchange = h.Exchange AND p.ScripCode = h.ScripCode
	AND p.PriceDate = (SELECT MAX(PriceDate) FROM PriceHistory WHERE Exchange = 'BSE' AND PriceDate < h.PriceDate)
WHERE h.Exchange = 'BSE' AND h.ScripCode <> 'SENSEX'
	AND h.PriceDate = (SELECT MAX(PriceDate) FROM PriceHistory WHERE Exchange = 'BSE');
INSERT INTO NSECURRENTPRICES (ScripCode, LastTradeTime, LastTradePrice, HighPrice, LowPrice, OpenPrice, ClosePrice,
	TotalTradedQty, TotalTradedValue, PrevClose, PercentageChange)
SELECT h.ScripCode, NOW(), h.ClosePrice, h.HighPrice, h.LowPrice, h.OpenPrice, h.ClosePrice, h.TradedQty, h.TradedValue,
	p.ClosePrice, ROUND((h.ClosePrice - p.ClosePrice) * 100 / p.ClosePrice, 2)
FROM PriceHistory h JOIN PriceHistory p ON p.Exchange = h.Exchange AND p.ScripCode = h.ScripCode
	AND p.PriceDate = (SELECT MAX(PriceDate) FROM PriceHistory WHERE Exchange = 'NSE' AND PriceDate < h.PriceDate)
WHERE h.Exchange = 'NSE' AND h.ScripCode <> 'NSE Index'
	AND h.PriceDate = (SELECT MAX(PriceDate) FROM PriceHistory WHERE Exchange = 'NSE');

INSERT INTO MarketStatus (Exchange, OpenTime, CloseTime) VALUES ('BSE', '09:15:00', '15:30:00'), ('NSE', '09:15:00', '15:30:00');

INSERT INTO UserMaster (UserID, Password, isUserActive) VALUES ('DEMO', 'demo', 1), ('FeedLogger', 'FeedLogger', 1);

INSERT INTO IntradayCalls (ClientCode, Message) VALUES (NULL, 'BUY RELIANCE above 2460, target 2500, stop loss 2430');

INSERT INTO WAP_UserProfiles (UserId, Template_Name) VALUES ('*', 'Sensex Stocks');
INSERT INTO MP2K_UserTemplates (Userid, Template_Name, ExchangeName, Tickers_List, ScripName, Columns_List)
VALUES ('*', 'Sensex Stocks', 'BSE', 'RELIANCE^TCS^INFY', 'RELIANCE^TCS^INFY',
	'Ind,36^BidQty,60^BidPrice,71^OfferPrice,85^OfferQty,74^LTP,67^TTQ,70^Open,67^High,67^Low,67^Close,67^%Change,80^Exchg,54');
