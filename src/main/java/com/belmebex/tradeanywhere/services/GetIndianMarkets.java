/*
 * Serves a market report request. execute reads ReportType and an optional NoOfRecs (default 20),
 * and getTopGainersAndLosers runs the PageBroadCaster procedure with them. It serialises the
 * result set into one delimited string: first the column count, then the column names, then one
 * record per row. Each value in a record is prefixed by a type marker from getAlign. Failures are
 * logged and answered with an empty OK response, not rethrown. The finally block closes the result
 * set and statement and returns any connection it obtained.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class GetIndianMarkets extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetIndianMarkets.class);
	/**
	 * Record separator. It ends the column count, the column-name list and each data row.
	 */
	private static final String RCDSEPERATOR = "#";
	/**
	 * Field separator. It follows every column name and every value, including the last one in a
	 * row.
	 */
	private static final String FIELDSEPERATOR = ",";

	private void getTopGainersAndLosers(OutputStream output, String reportType, int noOfRecs)
			throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		StringBuilder retString = new StringBuilder();
		try {

			conn = this.getTpConnPool().getConnection();
			String sql = " {CALL PageBroadCaster(?,?)}";
			stmt = conn.prepareCall(sql);
			// ReportType must be numeric. A non-numeric value throws NumberFormatException here,
			// and the catch turns it into an empty response.
			stmt.setInt(1, Integer.parseInt(reportType));
			stmt.setInt(2, noOfRecs);
			stmt.execute();
			rs = stmt.getResultSet();
			if (rs != null) {
				if (rs.getMetaData() != null) {
					ResultSetMetaData mData = rs.getMetaData();
					int cols = mData.getColumnCount();
					// retString is still empty at this point, so this appends only the count and
					// separator, for example "3#" for three columns.
					retString.append(String.valueOf(cols) + RCDSEPERATOR + retString);

					for (int i = 0; i < cols; i++) {
						retString.append(mData.getColumnName(i + 1).trim() + FIELDSEPERATOR);
					}

					retString.append("#");

					int j = 0;
					while (rs.next()) {
						j++;

						// Each value gets its getAlign marker, is trimmed, and becomes empty if
						// null. For example, a VARCHAR ABC and a numeric 1.5 produce "@ABC,!1.5,"
						// and then "#" ends the row.
						for (int i = 0; i < mData.getColumnCount(); i++) {
							retString.append(getAlign(mData.getColumnType(i + 1))
									+ (rs.getString(i + 1) == null ? "" : rs.getString(i + 1).trim()) + FIELDSEPERATOR);
						}
						retString.append(RCDSEPERATOR);
					}
					output.write(ParseHTTPRequest.getOkResponse(retString.toString()).getBytes());
				} else {
					// The result set carried no metadata, so no header or rows are produced.
					retString.append("No data Found");
					output.write(ParseHTTPRequest.getOkResponse(retString.toString()).getBytes());
				}
			} else {
				// The procedure returned no result set.
				retString.append("No data Found");
				output.write(ParseHTTPRequest.getOkResponse(retString.toString()).getBytes());
			}

		} catch (Exception e) {
			output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			belmebexLogger.warn(e.getMessage());
		}

		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					belmebexLogger.warn(e.getMessage());
				}
				rs = null;
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					belmebexLogger.warn(e.getMessage());
				}
				stmt = null;
			}

			if (conn != null) {
				this.getTpConnPool().returnConnection(conn);
			}
		}

	}

	// Marks each value with its column kind: "@" for text, "$" for date/time, "!" otherwise
	private String getAlign(int colType) {
		switch (colType) {
		case java.sql.Types.LONGVARCHAR:
			return "@";
		case java.sql.Types.CHAR:
			return "@";
		case java.sql.Types.VARCHAR:
			return "@";
		case java.sql.Types.DATE:
			return "$";
		case java.sql.Types.TIME:
			return "$";
		case java.sql.Types.TIMESTAMP:
			return "$";
		}

		return "!";
	}

	@Override
	public void execute() throws Exception {

		String reportType;
		// This default row count is used when NoOfRecs is absent or blank.
		int noOfRecs = 20;

		if ((reportType = this.getRequest().getParameter("ReportType")) == null) {
			belmebexLogger.debug("getIndianMarkets: No reportType specified");
			this.getOutput().write(
					ParseHTTPRequest.getErrorResponse("getIndianMarkets: No reportType specified",
							500).getBytes());
			return;
		}

		String recCount;

		// A non-numeric NoOfRecs throws NumberFormatException out of execute before any query
		// runs.
		if ((recCount = this.getRequest().getParameter("NoOfRecs")) != null) {
			if (recCount != null && recCount.trim().length() > 0) {
				noOfRecs = Integer.parseInt(recCount);
			}
		}

		this.getTopGainersAndLosers(this.getOutput(), reportType, noOfRecs);

	}
}
