-- Seed of the ORE stand-in databases: one trading server, three exchanges with a few contracts,
-- two clients and a dealer who trades for both. NSE cash scrips are symbol and series (RELIANCEEQ),
-- the codes of the terminal's NSE market watches, priced as the feed stand-in's conf/quotes.txt.
-- The login name of each is its client code (the terminal asks for reports of loginId as the client):
--   CL001 / pass123 (trade password 1234)  NSE BSE FONSE
--   CL002 / pass456                         NSE
--   DL001 / deal123                         dealer of CL001 and CL002

USE ORERMS_V2;

INSERT INTO OREServerMaster (ServerID, ServerName) VALUES (1, 'ORESERVER1');
-- its reverse route, as the server on the shipped settings (NonSPC.properties) writes it again at its start
INSERT INTO OREMessageRoutingMaster (ServerId, TransportFlag, QueueId, ServerIP, ServerPort) VALUES (1, 1, 'revqueue1', '127.0.0.1', 0);

INSERT INTO OREExchangeMaster (Exchange, QueueNumber) VALUES ('NSE', 1), ('BSE', 1), ('FONSE', 1);

INSERT INTO OREScripMaster (Exchange, Scrip, ScripName, ISIN, Category, MarketLot, OpenPrice, HighPrice, LowPrice, ClosePrice,
	PrevClose, TotalQty, VarMarginPercent, ELMPercent, HaircutPercent) VALUES
	('NSE', 'RELIANCEEQ', 'Reliance Industries', 'INE002A01018', 'A', 1, 2435, 2455, 2430.10, 2450.50, 2431.25, 1250000, 15, 5, 25),
	('NSE', 'INFYEQ', 'Infosys', 'INE009A01021', 'A', 1, 1879, 1884.90, 1870.05, 1875.20, 1880, 830000, 15, 5, 25),
	('NSE', 'TCSEQ', 'Tata Consultancy Services', 'INE467B01029', 'A', 1, 4100, 4125.50, 4095, 4120, 4098.70, 410000, 15, 5, 25),
	('BSE', '500325', 'Reliance Industries', 'INE002A01018', 'A', 1, 2481, 2519, 2471, 2500.50, 2476, 900000, 15, 5, 25),
	('FONSE', 'NIFTY~F~31DEC2026', 'Nifty December future', NULL, 'A', 50, 24010, 24100, 23950, 24000, 23980, 120000, 12, 3, 100);

INSERT INTO OREClientMaster (ClientCode, LoginName, ClientName, IntroductoryID, ClientType, UserType, Password, TradePassword,
	ServerID, AccRefCode, AMOBulkAllowed, DeliveryAllowed, Email, Mobile) VALUES
	('CL001', 'CL001', 'First Client', 'BR01', 'C', 'CLIENT', ore_hash('CL001', 'pass123'), ore_hash('CL001', '1234'), 1, 'AR001', 1, 1,
		'client1@localhost', '9000000001'),
	('CL002', 'CL002', 'Second Client', 'BR01', 'C', 'CLIENT', ore_hash('CL002', 'pass456'), NULL, 1, 'AR002', 0, 1,
		'client2@localhost', '9000000002'),
	('DL001', 'DL001', 'Branch Dealer', 'BR01', 'D', 'DEALER', ore_hash('DL001', 'deal123'), NULL, 1, 'AR900', 1, 1,
		'dealer1@localhost', '9000000009');

INSERT INTO OREClientExchanges (ClientCode, Exchange, TradingAccount, MarketSegments, DeliveryTerms, OrderTerms, Currency, ProductTypes,
	OrderTypes, Instruments, OptionTypes, ExpiryDates) VALUES
	('CL001', 'NSE', 'CL001NSE', 'RL^AU', 'DEL^MAR', 'DAY^IOC', 'INR', 'CASH', 'NORMAL^MARGINPLUS', 'EQ', '', ''),
	('CL001', 'BSE', 'CL001BSE', 'RL^AU', 'DEL^MAR', 'DAY^IOC', 'INR', 'CASH', 'NORMAL', 'EQ', '', ''),
	('CL001', 'FONSE', 'CL001FO', 'RL', 'MAR', 'DAY^IOC', 'INR', 'FUTURE^OPTION', 'NORMAL^EXERCISE', 'FUTIDX^OPTIDX', 'CE^PE', '31DEC2026'),
	('CL002', 'NSE', 'CL002NSE', 'RL^AU', 'DEL^MAR', 'DAY^IOC', 'INR', 'CASH', 'NORMAL', 'EQ', '', ''),
	('DL001', 'NSE', 'DL001NSE', 'RL', 'DEL^MAR', 'DAY', 'INR', 'CASH', 'NORMAL', 'EQ', '', '');

INSERT INTO OREClientLimits (ClientCode, LedgerBalance, FundsWithdrawal, IntradayMultiplier) VALUES
	('CL001', 1000000, 0, 1), ('CL002', 100000, 0, 1), ('DL001', 0, 0, 1);

INSERT INTO OREDPHoldings (ClientCode, DPID, ISIN, Exchange, Scrip, FreeQty, PledgedQty) VALUES
	('CL001', 'IN300001', 'INE002A01018', 'NSE', 'RELIANCEEQ', 100, 20),
	('CL002', 'IN300001', 'INE009A01021', 'NSE', 'INFYEQ', 50, 0);

INSERT INTO dealermaster (clientcode, isGlobal) VALUES ('DL001', 0);
INSERT INTO dealerclientmaster (dealercode, clientcode) VALUES ('DL001', 'CL001'), ('DL001', 'CL002');

USE UnderlyingLimits;

INSERT INTO UnderlyingExchangeList (Exchange) VALUES ('FONSE');
INSERT INTO UnderlyingLimits (ClientCode, Exchange, Underlying, MaxQty) VALUES ('CL001', 'FONSE', 'NIFTY', 500);
