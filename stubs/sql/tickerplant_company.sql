-- Stand-in for the company details of the SQL Server ticker-plant database (TICKERPLANTDATABASE) on
-- MariaDB: the listing details of the securities and the procedure behind the services
-- TickerPlantServices.getCompanyInformation and getCompanyProfile, written from what the terminal's
-- contract information window shows. Loaded after tickerplant.sql by load.sh; it can be loaded again
-- on its own.
USE TICKERPLANTDATABASE;

DROP TABLE IF EXISTS CompanyInformation;
DROP PROCEDURE IF EXISTS GetCompanyInformation;

-- One row per security of the security master (Exchange, ScripCode).
CREATE TABLE CompanyInformation (
	Exchange VARCHAR(10) NOT NULL,
	ScripCode VARCHAR(40) NOT NULL,
	ISINCode VARCHAR(12) NOT NULL,
	FaceValue DECIMAL(10,2) NULL,
	IssuePrice DECIMAL(12,2) NULL,
	DateOfListing DATE NULL,
	DateOfDeListing DATE NULL,
	PRIMARY KEY (Exchange, ScripCode)
);

DELIMITER //

-- The contract information of a security of the exchange, by its code or its ticker: codes, listing
-- details and market lot, and the 52-week high and low of its bars with their dates (dd/MM/yyyy).
CREATE PROCEDURE GetCompanyInformation(IN pExchange VARCHAR(10), IN pScrip VARCHAR(60))
BEGIN
	SELECT s.TickerName AS AlphaCode, s.Token AS NumericCode, DATE_FORMAT(c.DateOfListing, '%d/%m/%Y') AS DateOfListing,
		DATE_FORMAT(c.DateOfDeListing, '%d/%m/%Y') AS DateOfDeListing, c.IssuePrice, c.FaceValue, s.MarketLot, c.ISINCode,
		(SELECT h.HighPrice FROM PriceHistory h WHERE h.Exchange = s.Exchange AND h.ScripCode = s.ScripCode
			AND h.PriceDate > CURDATE() - INTERVAL 52 WEEK ORDER BY h.HighPrice DESC, h.PriceDate DESC LIMIT 1) AS WeeksHigh,
		(SELECT DATE_FORMAT(h.PriceDate, '%d/%m/%Y') FROM PriceHistory h WHERE h.Exchange = s.Exchange
			AND h.ScripCode = s.ScripCode AND h.PriceDate > CURDATE() - INTERVAL 52 WEEK
			ORDER BY h.HighPrice DESC, h.PriceDate DESC LIMIT 1) AS HighDate,
		(SELECT h.LowPrice FROM PriceHistory h WHERE h.Exchange = s.Exchange AND h.ScripCode = s.ScripCode
			AND h.PriceDate > CURDATE() - INTERVAL 52 WEEK ORDER BY h.LowPrice, h.PriceDate DESC LIMIT 1) AS WeeksLow,
		(SELECT DATE_FORMAT(h.PriceDate, '%d/%m/%Y') FROM PriceHistory h WHERE h.Exchange = s.Exchange
			AND h.ScripCode = s.ScripCode AND h.PriceDate > CURDATE() - INTERVAL 52 WEEK
			ORDER BY h.LowPrice, h.PriceDate DESC LIMIT 1) AS LowDate,
		s.Name
	FROM SecurityMaster s LEFT JOIN CompanyInformation c ON c.Exchange = s.Exchange AND c.ScripCode = s.ScripCode
	WHERE s.Exchange = pExchange AND (s.ScripCode = pScrip OR s.TickerName = pScrip) AND s.ExpiryDate IS NULL
	ORDER BY s.ScripCode = pScrip DESC
	LIMIT 1;
END//

DELIMITER ;

INSERT INTO CompanyInformation (Exchange, ScripCode, ISINCode, FaceValue, IssuePrice, DateOfListing) VALUES
('BSE', '500325', 'INE002A01018', 10.00, 10.00, '1977-01-01'),
('BSE', '532540', 'INE467B01029', 1.00, 850.00, '2004-08-25'),
('BSE', '500209', 'INE009A01021', 5.00, 95.00, '1993-06-14'),
('NSE', 'RELIANCEEQ', 'INE002A01018', 10.00, 10.00, '1995-11-29'),
('NSE', 'TCSEQ', 'INE467B01029', 1.00, 850.00, '2004-08-25'),
('NSE', 'INFYEQ', 'INE009A01021', 5.00, 95.00, '1995-02-08');
