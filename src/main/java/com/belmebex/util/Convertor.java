/*
 * Holds one shared lookup table from English screen labels and market-data field names to
 * Vietnamese display text. getConvertor creates the single instance on its first call, and the
 * private constructor fills the table during that call; callers then read entries through
 * getConvertorMap. Nothing in this class removes or reloads entries after construction. The final
 * contents therefore follow the order of the put calls below, where a later put for a key already
 * present replaces the earlier value.
 */
package com.belmebex.util;

import java.util.HashMap;
import java.util.Map;

public class Convertor {
	
	/**
	 * A raw Map holding String keys and String values. It is assigned in the constructor, so it is
	 * already filled by the time getConvertor returns the instance.
	 */
	private Map convertMap = null;
	/**
	 * Set to true in the same synchronized call that assigns instance. Whenever it is true,
	 * instance already refers to the built object, so the early return never hands back null.
	 */
	private static boolean instantiated = false;
	private static Convertor instance = null;
	
	
	
	/**
	 * The first call builds the only instance and every later call returns that same object. The
	 * flag and the field are set while holding the class lock.
	 */
	public static synchronized Convertor getConvertor() {
		if (instantiated) {
			return instance;
		}
		instantiated=true;
		// The constructor runs to completion, filling the whole table, before the reference is
		// stored and returned.
		instance = new Convertor();
		return instance;
	}
	
	/**
	 * Returns the map object itself rather than a copy. A put or remove by one caller changes the
	 * table that every other caller of getConvertor sees. A get for a label that has no entry
	 * returns null.
	 */
	public Map getConvertorMap() {
		return convertMap;
	}
	
	/**
	 * Private, so getConvertor is the only way to create an instance. This runs once, inside the
	 * synchronized getConvertor call.
	 */
	private Convertor() {
		convertMap = new HashMap();

		// HashMap matches keys exactly, so case, spacing and punctuation must agree. "Log Out" has
		// an entry, but "Logout" and "log out" do not.
		convertMap.put("Pending Orders", "Lệnh chờ khớp");
		convertMap.put("Exposure", "Số dư tiền");
		convertMap.put("Trade Log", "Lệnh khớp");
		convertMap.put("NetPosition", "Trạng thái CK"); 
		convertMap.put("Client Activity", "Lịch sử đặt lệnh");
		convertMap.put("DP Free Stock", "Số dư CK");
		convertMap.put("Contact us", "Liên hệ");
		convertMap.put("Welcome", "Xin chào");
		convertMap.put("Log Out", "Thoát");
		 convertMap.put("Market Watch", "Theo dõi CK");
		convertMap.put("New", "Tạo mới");
		convertMap.put("Delete", "Xóa");
		convertMap.put("BUY", "Mua");
		convertMap.put("SELL", "Bán");
		convertMap.put("Symbol", "Mã CK");
		convertMap.put("Quantity", "KL");
		convertMap.put("Price", "Giá");
		convertMap.put("Submit", "Gửi");
		convertMap.put("Reset", "Đặt lại");
		convertMap.put("Confirm", "Đồng ý");
		convertMap.put("Order Form", "Đặt lệnh");
		convertMap.put("Scrip Name", "Tên CK");
		convertMap.put("Ind", "Biến động giá/Thay đổi");
		convertMap.put("LTP", "Giá khớp gần nhất");
		
		convertMap.put("BidQty", "KL đặt mua");
		convertMap.put("BidPrice", "giá đặt mua");
		convertMap.put("OfferPrice", "Giá đặt bán");
		convertMap.put("OfferQty", "KL đặt bán");
		convertMap.put("LTQ", "KL khớp gần nhất");
		convertMap.put("TotalSellQty", "Tổng KL bán");
		convertMap.put("Open", "Giá mở cửa");
		convertMap.put("High", "Giá cao nhất");
		convertMap.put("Low", "Giá thấp nhất");
		convertMap.put("Close", "Giá đóng cửa");
		convertMap.put("PrClose", "Giá trước phiên đóng cửa");
		convertMap.put("LowerCKTLimit", "Giới hạn dưới");
		convertMap.put("UpperCKTLimit", "Giới hạn trên");
		convertMap.put("TotalBuyQty", "Tổng KL mua");
		convertMap.put("TTQ", "Tổng KLGD");
		convertMap.put("TTV", "Tổng GTGD");
		convertMap.put("TotalListingQty", "Tổng KL NY");
		convertMap.put("ListingStatus", "Trạng thái NY");
		convertMap.put("AdjustQty", "KL điều chỉnh");
		convertMap.put("ReferenceStatus", "Trạng thái tham chiếu");
		convertMap.put("AdjustRate", "Tỷ lệ điều chỉnh");
		convertMap.put("DividentRate", "Tỷ lệ cổ tức");
		convertMap.put("TotalRoom", "Tổng KL NN được phép mua");
		convertMap.put("CurrentRoom", "KL NN còn được mua");
		convertMap.put("BasicPrice", "Giá tham chiếu");
		convertMap.put("PriorPrice", "Giá khớp trước đó");
		convertMap.put("PriorClose", "Giá khớp trước phiên đóng cửa");
		convertMap.put("MatchPrice", "Giá khớp");
		convertMap.put("MatchQty", "KL khớp");
		convertMap.put("Deleted", "Đã xóa");
		convertMap.put("ModifiedDate", "Ngày sửa");
		convertMap.put("ModifiedBy", "Người sửa");
		convertMap.put("Name", "Tên");
		convertMap.put("ParValue", "Mệnh giá");
		
		
		convertMap.put("MatchValue", "Giá trị khớp");
		convertMap.put("FloorCode", "Mã Thị trường");
		convertMap.put("IsCalcIndex", "Chỉ số được tính");
		// This key maps to identical text, as do TTBuyQty, TTSellQty, Ticker and SDCFlag below. A
		// lookup for any of them returns the key unchanged, not null.
		convertMap.put("IsDeterminecl", "IsDeterminecl");
		
		convertMap.put("DataNo", "Phiên GD thứ bao nhiêu");
		convertMap.put("OfferCount", "Số lượng lệnh chào bán");
		convertMap.put("BidCount", "Số lượng lệnh đặt mua");
		convertMap.put("IndexPrice", "Giá cơ sở tính chỉ số");
		convertMap.put("PrevPriorPrice", "Giá khớp trước đó-phiên trước");
		convertMap.put("YieldMat", "Lợi suất");
		convertMap.put("TTQ_NM", "Tổng KL GD-báo giá");
		convertMap.put("TTV_NM", "Tổng giá trị GD-báo giá");
		convertMap.put("MatchQty_PT", "KL khớp-Thỏa thuận");
		convertMap.put("MatchPrice_PT", "Giá khớp-Thỏa thuận");
		convertMap.put("TTQ_PT", "Tổng KL GD-Thỏa thuận");
		convertMap.put("TTV_PT", "Tổng Giá trị GD-Thỏa thuận");
		convertMap.put("TTBuyQty", "TTBuyQty");
		convertMap.put("BuyCount", "SL lệnh mua");
		convertMap.put("TotalBuyValue", "Tổng GT mua");
		convertMap.put("TTSellQty", "TTSellQty");
		convertMap.put("SellCount", "SL lệnh bán");
		convertMap.put("TotalSellValue", "Tổng GT bán");
		convertMap.put("BuyFrnValue", "Giá trị NN mua");
		convertMap.put("SellFrnQty", "KL NN bán");
		convertMap.put("SellFrnValue", "Giá trị NN bán");
		convertMap.put("RemainingFrnQty", "KL NN dư");
		convertMap.put("YieldMat_PT", "Lợi suất-thỏa thuận");
		convertMap.put("Prev_LTP", "Giá GD gần nhất-phiên trước");
		convertMap.put("Prev_High", "Giá cao nhất-phiên trước");
		convertMap.put("Prev_Low", "Giá thấp nhất-phiên trước");
		convertMap.put("Prev_BidPrice", "Giá đặt mua-phiên trước");
		convertMap.put("Prev_BidQty", "KL đặt mua-phiên trước");
		convertMap.put("Prev_OfferPrice", "Giá đặt bán-phiên trước");
		convertMap.put("Prev_OfferQty", "KL đặt bán-phiên trước");
		convertMap.put("Prev_TTQ", "Tổng KLGD-phiên trước");
		convertMap.put("Prev_TradedValue", "Giá trị giao dịch-phiên trước");
		convertMap.put("Prev_OpenInterest", "Lãi suất mở cửa-phiên trước");
		convertMap.put("Prev_WeightedAverage", "Giá bình quân-phiên trước");
		convertMap.put("Prev_TotalBuyQty", "Tổng KL mua-phiên trước");
		convertMap.put("Prev_TotalSellQty", "Tổng KL bán-phiên trước");
		convertMap.put("Prev_LTQ", "KL giao dịch gần nhất-phiên trước");
		// "Ind" was already put with this same value, so this call leaves the entry as it was. The
		// same holds for the repeated puts of "Price", "Scrip", "Qty", "Client Code" and "Broker
		// TranID" below.
		convertMap.put("Ind", "Biến động giá/Thay đổi");
		convertMap.put("Date", "Ngày");
		convertMap.put("Diff", "Chênh lệch");
		convertMap.put("Exchg", "Sàn GD");
		convertMap.put("Client Code", "Mã KH");
		convertMap.put("Scrip", "Mã CK");
		convertMap.put("Sort By", "Sắp xếp theo");
		convertMap.put("Sort Order", "Trật tự sắp xếp");
		convertMap.put("Refresh Report", "Cập nhật báo cáo");
		convertMap.put("Print", "In");
		convertMap.put("View in XL", "Kết xuất ra Excel");
		// This value ends in a space, but the later puts of "Exchange Order No" replace it. The
		// final entry is therefore the value without the trailing space.
		convertMap.put("Exchange Order No", "SHL tại sàn ");
		// Overwritten by the two later "Trading Account" puts, so a lookup returns "TKGD", not
		// this value.
		convertMap.put("Trading Account", "TK giao dịch");
		convertMap.put("Broker TranID", "Mã NVMG");
		convertMap.put("Exch.", "Sàn GD");
		convertMap.put("B/S", "M/B");
		// Replaced by the second "Remaining Qty" put near the end, so the stored value is "KL dư",
		// not this one.
		convertMap.put("Remaining Qty", "SL chờ khớp");
		convertMap.put("Price", "Giá");
		convertMap.put("Qty", "KL");
		convertMap.put("Order Status", "Tình trạng lệnh");
		convertMap.put("Order Datetime", "Ngày đặt lệnh");
		convertMap.put("Order PlacedBy", "Người đặt lệnh");
		convertMap.put("Error Code", "Mã lỗi");
		convertMap.put("Massage", "Thông báo");
		convertMap.put("Go", "Thực hiện");
		
		convertMap.put("Exchange Trade No", "Số xác nhận lệnh khớp");
		convertMap.put("Exchange Order No", "SHL tại sàn");
		convertMap.put("Trading Account", "TKGD");

		convertMap.put("Buy/Sell", "Mua/Bán");
		convertMap.put("Scrip", "Mã CK");
		convertMap.put("Qty", "KL");
		convertMap.put("Rate", "Giá");
		convertMap.put("Amount", "Tổng tiền");
		convertMap.put("Trade Time", "TG khớp lệnh");
		convertMap.put("Broker TranID", "Mã NVMG");
		convertMap.put("AccountRefCode", "Mã tham chiếu TK");
		convertMap.put("Client Code", "Mã KH");
		convertMap.put("Cash Deposited", "Tiền gửi");
		convertMap.put("Cash Used", "Tiền đã dùng");
		convertMap.put("Cash Used(%)", "Tỷ lệ tiền đã dùng (%)");
		convertMap.put("Gross Allocated Exposure", "Tổng tiền được phép dùng");
		convertMap.put("Gross Used Exposure", "Tổng tiền đã dùngg (gồm tiền bị phong tỏa)");
		convertMap.put("Gross Used(%)", "Tỷ lệ tiền đã dùng (%)");

		convertMap.put("Net Allocated Exposure", "Tổng tiền ròng được phép dùng");
		convertMap.put("Net Used Exposure", "Tổng tiền thực dùng");
		convertMap.put("Net Used(%)", "Tỷ lệ tiền thực dùng (%)");
		convertMap.put("Exchange", "Sàn GD");
		convertMap.put("Trading Account", "TKGD");
		convertMap.put("Scrip", "Mã CK");
		convertMap.put("Buy Qty", "KL mua");
		convertMap.put("Buy Price", "Giá mua");
		
		// "Buy Amount" and "Sell Amount" share the same value. The table cannot be inverted to
		// recover a unique English label from the Vietnamese text.
		convertMap.put("Buy Amount", "Thành tiền");
		convertMap.put("Sell Qty", "KL bán");
		convertMap.put("Sell Price", "Giá bán");
		convertMap.put("Sell Amount", "Thành tiền");

		 // "Net Position" with a space is a separate key from "NetPosition" above. Both map to the
		 // same text, so either spelling resolves.
		 convertMap.put("Net Position", "Trạng thái CK");		
		convertMap.put("Net Qty", "Số dư CK");
		convertMap.put("Net Price", "Giá ứng với trạng thái CK");
		convertMap.put("M2M", "Thị giá");
		convertMap.put("BPL", "Lãi lỗ hạch toán");
		convertMap.put("Trade Type", "Loại GD");
		convertMap.put("Order Type", "Loại lệnh");
		convertMap.put("Exchange Order No", "SHL tại sàn");
		convertMap.put("Broker Order [Date&Time]", "Lệnh môi giới (Ngày&T.gian)");
		convertMap.put("Remaining Qty", "KL dư");
		convertMap.put("HoSTC Code", "Mã HoSTC");
		convertMap.put("HaSTC Code", "Mã HaSTC");
		convertMap.put("ISINNO", "Mã quốc tế");
		convertMap.put("Ticker", "Ticker");
		convertMap.put("StockType", "Loại CK");
		convertMap.put("BigLotValue", "Giá trị lô lớn");
		convertMap.put("SectorNo", "Số hiệu ngành");
		convertMap.put("Designated", "Được chỉ định");
		convertMap.put("Suspension", "Bị đình chỉ");
		convertMap.put("Delist", "Bị hủy niêm yết");
		convertMap.put("HaltResumeFlag", "Được giao dịch trở lại");
		convertMap.put("Split", "Thực hiện tách CK");
		convertMap.put("Benefit", "Thực hiện quyền và chia cổ tức");
		convertMap.put("Meeting", "Tổ chức ĐHCĐ");
		convertMap.put("Notice", "Thông tin quan trọng");
		convertMap.put("ClientIDRequired", "Yêu cầu mã KH");
		convertMap.put("CouponRate", "LS cuống phiếu");
		convertMap.put("IssueDate", "Ngày phát hành");
		convertMap.put("MatureDate", "Ngày đáo hạn");
		convertMap.put("SDCFlag", "SDCFlag");
		convertMap.put("PriorCloseDate", "Ngày đóng cửa gần nhất");
		convertMap.put("ProjectOpen", "Giá tạm khớp");
		convertMap.put("LastVal", "Giá trị GD gần nhất");
		convertMap.put("AccumulateDeal", "Tổng giao dịch");
		convertMap.put("BigDeal", "Giao dịch lô lớn");
		convertMap.put("BigVolume", "Khối lượng GD lô lớn");
		convertMap.put("BigValue", "Giá trị GD lô lớn");
		convertMap.put("OddDeal", "Giao dịch lô lẻ");
		convertMap.put("OddVolume", "Khối lượng GD lô lẻ");
		convertMap.put("OddValue", "Giá trị GD lô lẻ");
		convertMap.put("BoardLotQty", "Khối lượng GD lô chẵn");
		convertMap.put("BestBuyQty", "KL đặt mua tốt nhất");
		convertMap.put("BestBuyRate", "Giá đặt mua tốt nhất");
		convertMap.put("BestSellRate", "Giá đặt bán tốt nhất");
		convertMap.put("BestSellQty", "KL đặt bán tốt nhất");
		}
}
