/*
 * Holds a lazily built, shared lookup table that maps Vietnamese label text to English labels or
 * field names. getConvertor creates the one instance on its first call. The private constructor
 * fills the map once, using put calls grouped by screen, and getReverseConvertorMap then hands
 * that same map to every caller. Entries go into a HashMap in order, so a key that appears more
 * than once keeps only the value from its last put. The later sections therefore decide what a
 * repeated label translates to.
 */
package com.belmebex.util;

import java.util.HashMap;
import java.util.Map;

public class ReverseConvertor {

	/**
	 * Raw-typed map that only the constructor fills; callers must cast looked-up values to String
	 * themselves.
	 */
	private Map reverseConvertMap = null;
	/**
	 * Set to true on the first getConvertor call and never reset, so every later call returns the
	 * stored instance.
	 */
	private static boolean instantiated = false;
	private static ReverseConvertor instance = null;

	/**
	 * Builds the single shared instance on the first call and returns it afterwards. The flag and
	 * the field are set while holding the class lock.
	 */
	public static synchronized ReverseConvertor getConvertor() {

		// The method is synchronized, so two concurrent first calls cannot both see false and each
		// build an instance.
		if (instantiated) {
			return instance;
		} else {
			instantiated = true;
			// The constructor runs at most once and under the class lock, so the map is completely
			// filled before any caller receives the instance.
			instance = new ReverseConvertor();
			return instance;
		}
	}

	/**
	 * Returns the map itself rather than a copy, so an entry that one caller adds or removes is
	 * seen by all others. A lookup with an unknown label returns null.
	 */
	public Map getReverseConvertorMap() {
		return reverseConvertMap;
	}

	/**
	 * Private so that instances come only from getConvertor. The order of the put calls below
	 * matters wherever a key repeats.
	 */
	private ReverseConvertor() {
		reverseConvertMap = new HashMap();
		// Lookups match keys exactly, including case, accents and spacing, so callers must pass
		// the label text exactly as it is written here.
		reverseConvertMap.put("Lệnh chờ khớp", "Pending Orders");
		reverseConvertMap.put("Số dư tiền", "Exposure");
		reverseConvertMap.put("Lệnh khớp", "Trade Log");
		reverseConvertMap.put("Trạng thái CK", "NetPosition");
		reverseConvertMap.put("Lịch sử đặt lệnh", "Client Activity");
		reverseConvertMap.put("Số dư CK", "DP Free Stock");
		reverseConvertMap.put("Liên hệ", "Contact us");
		reverseConvertMap.put("Xin chào", "Welcome");
		reverseConvertMap.put("Thoát", "Log Out");
		reverseConvertMap.put("Theo dõi CK", "Market Watch");
		reverseConvertMap.put("Tạo mới", "New");
		reverseConvertMap.put("Xóa", "Delete");
		reverseConvertMap.put("Mua", "BUY");
		reverseConvertMap.put("Bán", "SELL");
		// "Mã CK" is put again under Pending Orders, Trade Log and NetPosition, so its final value
		// is "Scrip", not "Symbol".
		reverseConvertMap.put("Mã CK", "Symbol");
		// "KL" is put again later with "Qty", which replaces "Quantity".
		reverseConvertMap.put("KL", "Quantity");
		// "Giá" is put again twice; the last put, under Trade Log, leaves it mapped to "Rate".
		reverseConvertMap.put("Giá", "Price");
		reverseConvertMap.put("Gửi", "Submit");
		reverseConvertMap.put("Đặt lại", "Reset");
		reverseConvertMap.put("Đồng ý", "Confirm");
		reverseConvertMap.put("Đặt lệnh", "Order Form");

		/* Market Monitor */
		reverseConvertMap.put("Tên CK", "Scrip Name");
		// This exact entry is put again under Market Watch with the same value, so the repeat
		// changes nothing.
		reverseConvertMap.put("Biến động giá/Thay đổi", "Ind");
		reverseConvertMap.put("Giá khớp gần nhất", "LTP");
		reverseConvertMap.put("KL đặt mua", "BidQty");
		// The key starts with a lowercase letter, so a lookup for the same text with a capital
		// first letter returns null.
		reverseConvertMap.put("giá đặt mua", "BidPrice");
		reverseConvertMap.put("Giá đặt bán", "OfferPrice");
		reverseConvertMap.put("KL đặt bán", "OfferQty");
		reverseConvertMap.put("KL khớp gần nhất", "LTQ");
		reverseConvertMap.put("Tổng KL bán", "TotalSellQty");
		reverseConvertMap.put("Giá mở cửa", "Open");
		reverseConvertMap.put("Giá cao nhất", "High");
		reverseConvertMap.put("Giá thấp nhất", "Low");
		reverseConvertMap.put("Giá đóng cửa", "Close");
		reverseConvertMap.put("Giá trước phiên đóng cửa", "PrClose");
		reverseConvertMap.put("Giới hạn dưới", "LowerCKTLimit");
		reverseConvertMap.put("Giới hạn trên", "UpperCKTLimit");
		reverseConvertMap.put("Tổng KL mua", "TotalBuyQty");
		reverseConvertMap.put("Tổng KLGD", "TTQ");
		reverseConvertMap.put("Tổng GTGD", "TTV");
		reverseConvertMap.put("Tổng KL NY", "TotalListingQty");
		reverseConvertMap.put("Trạng thái NY", "ListingStatus");
		reverseConvertMap.put("KL điều chỉnh", "AdjustQty");
		reverseConvertMap.put("Trạng thái tham chiếu", "ReferenceStatus");
		reverseConvertMap.put("Tỷ lệ điều chỉnh", "AdjustRate");
		reverseConvertMap.put("Tỷ lệ cổ tức", "DividentRate");
		reverseConvertMap.put("Tổng KL NN được phép mua", "TotalRoom");
		reverseConvertMap.put("KL NN còn được mua", "CurrentRoom");
		reverseConvertMap.put("Giá tham chiếu", "BasicPrice");
		reverseConvertMap.put("Giá khớp trước đó", "PriorPrice");
		reverseConvertMap.put("Giá khớp trước phiên đóng cửa", "PriorClose");
		reverseConvertMap.put("Giá khớp", "MatchPrice");
		reverseConvertMap.put("KL khớp", "MatchQty");
		reverseConvertMap.put("Đã xóa", "Deleted");
		reverseConvertMap.put("Ngày sửa", "ModifiedDate");
		reverseConvertMap.put("Người sửa", "ModifiedBy");
		reverseConvertMap.put("Tên", "Name");
		reverseConvertMap.put("Mệnh giá", "ParValue");
		reverseConvertMap.put("Giá trị khớp", "MatchValue");
		reverseConvertMap.put("Mã Thị trường", "FloorCode");
		reverseConvertMap.put("Chỉ số được tính", "IsCalcIndex");
		// Identity entries like this one (also TTBuyQty, TTSellQty, Ticker and SDCFlag) return the
		// name unchanged, so these labels pass through a lookup as they are.
		reverseConvertMap.put("IsDeterminecl", "IsDeterminecl");
		reverseConvertMap.put("Phiên GD thứ bao nhiêu", "DataNo");
		reverseConvertMap.put("Số lượng lệnh chào bán", "OfferCount");
		reverseConvertMap.put("Số lượng lệnh đặt mua", "BidCount");
		reverseConvertMap.put("Giá cơ sở tính chỉ số", "IndexPrice");
		reverseConvertMap.put("Giá khớp trước đó-phiên trước", "PrevPriorPrice");
		reverseConvertMap.put("Lợi suất", "YieldMat");
		reverseConvertMap.put("Tổng KL GD-báo giá", "TTQ_NM");
		reverseConvertMap.put("Tổng giá trị GD-báo giá", "TTV_NM");
		reverseConvertMap.put("KL khớp-Thỏa thuận", "MatchQty_PT");
		reverseConvertMap.put("Giá khớp-Thỏa thuận", "MatchPrice_PT");
		reverseConvertMap.put("Tổng KL GD-Thỏa thuận", "TTQ_PT");
		reverseConvertMap.put("Tổng Giá trị GD-Thỏa thuận", "TTV_PT");
		reverseConvertMap.put("TTBuyQty", "TTBuyQty");

		/* Market summary */
		reverseConvertMap.put("SL lệnh mua", "BuyCount");
		reverseConvertMap.put("Tổng GT mua", "TotalBuyValue");
		reverseConvertMap.put("TTSellQty", "TTSellQty");
		reverseConvertMap.put("SL lệnh bán", "SellCount");
		reverseConvertMap.put("Tổng GT bán", "TotalSellValue");
		reverseConvertMap.put("Giá trị NN mua", "BuyFrnValue");
		reverseConvertMap.put("KL NN bán", "SellFrnQty");
		reverseConvertMap.put("Giá trị NN bán", "SellFrnValue");
		reverseConvertMap.put("KL NN dư", "RemainingFrnQty");

		/* Market Watch */
		reverseConvertMap.put("Lợi suất-thỏa thuận", "YieldMat_PT");
		reverseConvertMap.put("Giá GD gần nhất-phiên trước", "Prev_LTP");
		reverseConvertMap.put("Giá cao nhất-phiên trước", "Prev_High");
		reverseConvertMap.put("Giá thấp nhất-phiên trước", "Prev_Low");
		reverseConvertMap.put("Giá đặt mua-phiên trước", "Prev_BidPrice");
		reverseConvertMap.put("KL đặt mua-phiên trước", "Prev_BidQty");
		reverseConvertMap.put("Giá đặt bán-phiên trước", "Prev_OfferPrice");
		reverseConvertMap.put("KL đặt bán-phiên trước", "Prev_OfferQty");
		reverseConvertMap.put("Tổng KLGD-phiên trước", "Prev_TTQ");
		reverseConvertMap.put("Giá trị giao dịch-phiên trước", "Prev_TradedValue");
		reverseConvertMap.put("Lãi suất mở cửa-phiên trước", "Prev_OpenInterest");
		reverseConvertMap.put("Giá bình quân-phiên trước", "Prev_WeightedAverage");
		reverseConvertMap.put("Tổng KL mua-phiên trước", "Prev_TotalBuyQty");
		reverseConvertMap.put("Tổng KL bán-phiên trước", "Prev_TotalSellQty");
		reverseConvertMap.put("KL giao dịch gần nhất-phiên trước", "Prev_LTQ");
		reverseConvertMap.put("Biến động giá/Thay đổi", "Ind");
		
		/* Pending Orders */
		reverseConvertMap.put("Ngày", "Date");
		reverseConvertMap.put("Chênh lệch", "Diff");
		// "Sàn GD" is put three times, as "Exchg", "Exch." and finally "Exchange" under
		// NetPosition; that last value is the one that stays.
		reverseConvertMap.put("Sàn GD", "Exchg");
		reverseConvertMap.put("Mã KH", "Client Code");
		reverseConvertMap.put("Mã CK", "Scrip");
		reverseConvertMap.put("Sắp xếp theo", "Sort By");
		reverseConvertMap.put("Trật tự sắp xếp", "Sort Order");
		reverseConvertMap.put("Cập nhật báo cáo", "Refresh Report");
		reverseConvertMap.put("In", "Print");
		reverseConvertMap.put("Kết xuất ra Excel", "View in XL");
		// This key ends with a space, so it is a separate entry from the "SHL tại sàn" put under
		// Trade Log; both map to "Exchange Order No".
		reverseConvertMap.put("SHL tại sàn ", "Exchange Order No");
		reverseConvertMap.put("TK giao dịch", "Trading Account");
		reverseConvertMap.put("Mã NVMG", "Broker TranID");
		reverseConvertMap.put("Sàn GD", "Exch.");
		reverseConvertMap.put("M/B", "B/S");
		reverseConvertMap.put("SL chờ khớp", "Remaining Qty");
		reverseConvertMap.put("Giá", "Price");
		reverseConvertMap.put("KL", "Qty");
		reverseConvertMap.put("Tình trạng lệnh", "Order Status");
		reverseConvertMap.put("Ngày đặt lệnh", "Order Datetime");
		reverseConvertMap.put("Người đặt lệnh", "Order PlacedBy");
		reverseConvertMap.put("Mã lỗi", "Error Code");
		reverseConvertMap.put("Thông báo", "Massage");
		reverseConvertMap.put("Thực hiện", "Go");

		/* Trade Log */
		reverseConvertMap.put("Số xác nhận lệnh khớp", "Exchange Trade No");
		reverseConvertMap.put("SHL tại sàn", "Exchange Order No");
		reverseConvertMap.put("TKGD", "Trading Account");
		reverseConvertMap.put("Mua/Bán", "Buy/Sell");
		reverseConvertMap.put("Mã CK", "Scrip");
		// Repeats the Pending Orders value, so "KL" stays "Qty".
		reverseConvertMap.put("KL", "Qty");
		reverseConvertMap.put("Giá", "Rate");
		reverseConvertMap.put("Tổng tiền", "Amount");
		reverseConvertMap.put("TG khớp lệnh", "Trade Time");
		reverseConvertMap.put("Mã NVMG", "Broker TranID");

		/* Exposure */
		reverseConvertMap.put("Mã tham chiếu TK", "AccountRefCode");
		// Same key and value as under Pending Orders, so this put leaves the map unchanged.
		reverseConvertMap.put("Mã KH", "Client Code");
		reverseConvertMap.put("Tiền gửi", "Cash Deposited");
		reverseConvertMap.put("Tiền đã dùng", "Cash Used");
		// Put again two lines below with "Gross Used(%)", which replaces this value.
		reverseConvertMap.put("Tỷ lệ tiền đã dùng (%)", "Cash Used(%)");
		reverseConvertMap.put("Tổng tiền được phép dùng", "Gross Allocated Exposure");
		reverseConvertMap.put("Tổng tiền đã dùngg (gồm tiền bị phong tỏa)", "Gross Used Exposure");
		reverseConvertMap.put("Tỷ lệ tiền đã dùng (%)", "Gross Used(%)");
		reverseConvertMap.put("Tổng tiền ròng được phép dùng", "Net Allocated Exposure");
		reverseConvertMap.put("Tổng tiền thực dùng", "Net Used Exposure");
		reverseConvertMap.put("Tỷ lệ tiền thực dùng (%)", "Net Used(%)");

		/* NetPosition */
		reverseConvertMap.put("Sàn GD", "Exchange");
		reverseConvertMap.put("TKGD", "Trading Account");
		reverseConvertMap.put("Mã CK", "Scrip");
		reverseConvertMap.put("KL mua", "Buy Qty");
		reverseConvertMap.put("Giá mua", "Buy Price");
		// The same key is put again for the sell side, so it ends up mapped to "Sell Amount".
		reverseConvertMap.put("Thành tiền", "Buy Amount");
		reverseConvertMap.put("KL bán", "Sell Qty");
		reverseConvertMap.put("Giá bán", "Sell Price");
		reverseConvertMap.put("Thành tiền", "Sell Amount");
		// Replaces "NetPosition" from the top section with "Net Position". The next line likewise
		// replaces "DP Free Stock" with "Net Qty".
		reverseConvertMap.put("Trạng thái CK", "Net Position");
		reverseConvertMap.put("Số dư CK", "Net Qty");
		reverseConvertMap.put("Giá ứng với trạng thái CK", "Net Price");
		reverseConvertMap.put("Thị giá", "M2M");
		reverseConvertMap.put("Lãi lỗ hạch toán", "BPL");

		/* Client Activity */
		reverseConvertMap.put("Loại GD", "Trade Type");
		reverseConvertMap.put("Loại lệnh", "Order Type");				
		// Repeats the Trade Log entry with the same value.
		reverseConvertMap.put("SHL tại sàn", "Exchange Order No");
		reverseConvertMap.put("Lệnh môi giới (Ngày&T.gian)", "Broker Order [Date&Time]");
		reverseConvertMap.put("KL dư", "Remaining Qty");		

		/* Scrip Details */
		reverseConvertMap.put("Mã HoSTC", "HoSTC Code");
		reverseConvertMap.put("Mã HaSTC", "HaSTC Code");
		reverseConvertMap.put("Mã quốc tế", "ISINNO");
		reverseConvertMap.put("Ticker", "Ticker");
		reverseConvertMap.put("Loại CK", "StockType");
		reverseConvertMap.put("Giá trị lô lớn", "BigLotValue");
		reverseConvertMap.put("Số hiệu ngành", "SectorNo");
		reverseConvertMap.put("Được chỉ định", "Designated");
		reverseConvertMap.put("Bị đình chỉ", "Suspension");
		reverseConvertMap.put("Bị hủy niêm yết", "Delist");
		reverseConvertMap.put("Được giao dịch trở lại", "HaltResumeFlag");
		reverseConvertMap.put("Thực hiện tách CK", "Split");
		reverseConvertMap.put("Thực hiện quyền và chia cổ tức", "Benefit");
		reverseConvertMap.put("Tổ chức ĐHCĐ", "Meeting");
		reverseConvertMap.put("Thông tin quan trọng", "Notice");
		reverseConvertMap.put("Yêu cầu mã KH", "ClientIDRequired");
		reverseConvertMap.put("LS cuống phiếu", "CouponRate");
		reverseConvertMap.put("Ngày phát hành", "IssueDate");
		reverseConvertMap.put("Ngày đáo hạn", "MatureDate");
		reverseConvertMap.put("SDCFlag", "SDCFlag");
		reverseConvertMap.put("Ngày đóng cửa gần nhất", "PriorCloseDate");
		reverseConvertMap.put("Giá tạm khớp", "ProjectOpen");
		reverseConvertMap.put("Giá trị GD gần nhất", "LastVal");
		reverseConvertMap.put("Tổng giao dịch", "AccumulateDeal");
		reverseConvertMap.put("Giao dịch lô lớn", "BigDeal");
		reverseConvertMap.put("Khối lượng GD lô lớn", "BigVolume");
		reverseConvertMap.put("Giá trị GD lô lớn", "BigValue");
		reverseConvertMap.put("Giao dịch lô lẻ", "OddDeal");
		reverseConvertMap.put("Khối lượng GD lô lẻ", "OddVolume");
		reverseConvertMap.put("Giá trị GD lô lẻ", "OddValue");
		reverseConvertMap.put("Khối lượng GD lô chẵn", "BoardLotQty");
		reverseConvertMap.put("KL đặt mua tốt nhất", "BestBuyQty");
		reverseConvertMap.put("Giá đặt mua tốt nhất", "BestBuyRate");
		reverseConvertMap.put("Giá đặt bán tốt nhất", "BestSellRate");
		reverseConvertMap.put("KL đặt bán tốt nhất", "BestSellQty");
	}
}
