package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * A report reply that keeps the whole result as a CachedRowSet, so that an ASCII connection can
 * send it in sets of records with getString(report, setOfRecs, position).
 */
public class TradeAnywhereCachedReport extends Report {
	private static final long serialVersionUID = 1L;
	private String ID_REPORT = "1020";
	private CachedRowSet rowSet;

	public TradeAnywhereCachedReport() {
	}

	/**
	 * Copies the rows and the column names; on failure the error code is Integer.MAX_VALUE and the
	 * row set stays empty.
	 */
	public boolean processResultSet(ResultSet rs) {
		try {
			rowSet = RowSetProvider.newFactory().createCachedRowSet();
			rowSet.populate(rs);
			ResultSetMetaData rMetaData = rs.getMetaData();
			for (int i = 1; i <= rMetaData.getColumnCount(); i++) {
				columnList.add(rMetaData.getColumnName(i));
			}
			totalNoOfRecords = rowSet.size();
			rs.close();
		} catch (Exception e) {
			errorCode = Integer.MAX_VALUE;
			message = e.getLocalizedMessage();
			return false;
		}
		return true;
	}

	public CachedRowSet getRowSet() {
		if (rowSet == null) {
			try {
				rowSet = RowSetProvider.newFactory().createCachedRowSet();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return rowSet;
	}

	/**
	 * Same layout as TradeAnywhereReport.getString, for the setOfRecs rows that start at the
	 * zero-based position; the set that reaches the last row says IsDownloadComplete=true.
	 */
	public String getString(TradeAnywhereCachedReport report, int setOfRecs, int position) {
		StringBuffer finalData = new StringBuffer();
		finalData.append(ID_REPORT + "^" + report.getErrorCode() + "^");
		if (report.getErrorCode() != 0) {
			finalData.append(report.getMessage());
			return finalData.toString();
		}
		StringBuffer columns = new StringBuffer();
		StringBuffer data = new StringBuffer();
		try {
			CachedRowSet rows = report.getRowSet();
			int columnCount = report.getColumnList().size();
			for (int i = 0; i < columnCount; i++) {
				columns.append(report.getColumnList().get(i) + "^");
			}
			int end = Math.min(position + setOfRecs, rows.size());
			if (position < end && rows.absolute(position + 1)) {
				for (int r = position; r < end; r++) {
					for (int j = 1; j <= columnCount; j++) {
						String value = rows.getString(j);
						data.append((value == null ? "" : value) + "~");
					}
					data.append("#");
					rows.next();
				}
			}
			StringBuffer replyData = new StringBuffer();
			replyData.append("ReportName=" + report.getReportName());
			replyData.append("$NoOfRecords=" + report.getTotalNoOfRecords());
			replyData.append("$IsDownloadComplete=" + (end >= rows.size()));
			replyData.append("$" + columns.toString());
			replyData.append("$" + data.toString());
			finalData.append(replyData.length() + "^");
			finalData.append(replyData.toString());
		} catch (SQLException e) {
			return ID_REPORT + "^" + Integer.MAX_VALUE + "^" + e.getLocalizedMessage();
		}
		return finalData.toString();
	}

	public Response setValues(String valuesList) {
		return null;
	}

	public String getParamString() {
		return null;
	}
}
