package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.ui.grid.GetTickerInterface;
import java.awt.Font;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Order-entry controller for an OrderForm. It validates the input, fills the form from existing
 * order data for trade-modify, and maps report codes to the form's choice values.
 */
public class OrderEntry implements OrderInterface, KeyListener, TextListener, ItemListener, GetTickerInterface {

    private OrderForm form = null;
    private TradeAnywhereTradingCalls tradingCalls = null;
    private HashMap tradeOrderData = null;
    private int tradeModifyOrder = -1;
    private String exchange = null;
    private boolean isTradeModify = false;
    private String tradingAccounts;
    
    /**
     * Margin Plus orders must have a stoploss price and a trigger price. A profit making price is
     * needed only when the profit-making checkbox is ticked. The method stops at the first
     * failure, leaving focus on the failing field, and returns false.
     */
    private boolean validateMarginPlusOrder(){
        exchange = form.getchcExchange().getSelectedItem();
        boolean stPriceFlag = true,trigPriceFlag = true,profPriceFlag = false;
        String sP = form.gettxtStopLossPrice().getText().trim();
        String instrumentType = form.getchcInstrument().getSelectedItem();
        
        if(sP.trim().equalsIgnoreCase("")){
            stPriceFlag = false;
        }
        if (stPriceFlag) {
            // Focus moves to the field before checkForPrice runs, so a rejected price leaves the
            // cursor on the field it complains about.
            form.gettxtStopLossPrice().requestFocus();
            String stoplossPriceStr = form.gettxtStopLossPrice().getText();
            if (!checkForPrice(exchange,instrumentType,stoplossPriceStr, "stoploss price")) {
                return false;
            }
        } else {
            showMessageOnOrderForm("Stoploss Price cannot be blank for Margin Plus Orders",false,null);
            form.gettxtStopLossPrice().requestFocus();
            return false;
        }
        String tP = form.gettxtTriggerPrice().getText().trim();
        if(tP.trim().equalsIgnoreCase("")){
            trigPriceFlag = false;
        }
        if (trigPriceFlag) {
            form.gettxtTriggerPrice().requestFocus();
            String triggerPriceStr = form.gettxtTriggerPrice().getText();
            if (!checkForPrice(exchange,instrumentType,triggerPriceStr, "trigger price")) {
                return false;
            }
        } else {
            showMessageOnOrderForm("Trigger Price cannot be blank for Margin Plus Orders",false,null);
            form.gettxtTriggerPrice().requestFocus();
            return false;
        }
        // An empty profit price is an error only when the checkbox is on. With the checkbox off,
        // the field is never checked.
        if(form.getchProfitMaking().getState())
        {
            profPriceFlag = true;
        }
        
         if (profPriceFlag) {
            String tp = form.gettxtProfitMakingPrice().getText().trim();
            if(tp.trim().equalsIgnoreCase("")){
                profPriceFlag = false;
            }
            if(profPriceFlag) {
                form.gettxtProfitMakingPrice().requestFocus();
                String profitPriceStr = form.gettxtProfitMakingPrice().getText();
                if (!checkForPrice(exchange,instrumentType,profitPriceStr, "profit making price")) {
                    return false;
                }
            }else{
                showMessageOnOrderForm("Profit Making Price cannot be blank for Margin Plus Orders",false,null);
                form.gettxtProfitMakingPrice().requestFocus();
                return false;
            }
        }

        return true;

    }
    
    /**
     * The date must match dd-MMM-yy exactly on a round trip. SimpleDateFormat is lenient by
     * default, so "32-Jan-24" parses as 01-Feb-24. It then formats differently and is rejected by
     * the format-back comparison. The comparison ignores case, so "05-jan-24" is accepted.
     */
    public boolean isValidDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
        Date testDate = null;
        try {
            // A null or empty date returns false without any message. Only a ParseException shows
            // the format hint.
            if(date == null||date.equalsIgnoreCase("")){
                return false;
            }
            testDate = sdf.parse(date);
        }
        catch (ParseException e) {
           showMessageOnOrderForm("Validity Date should be in format dd-mmm-yy ",false,null);
            return false;
        }
        if(!sdf.format(testDate).equalsIgnoreCase(date)){
            return false;
        }
        return true;
    }

    /**
     * The label always shows the message. tradingCalls is told only when trading is true and an
     * order is given.
     */
    public void showMessageOnOrderForm(String message, boolean trading, TradeAnywhereOrder order) {
        form.getlblStatus().setFont(new Font("Arial", 1, 11));
        form.getlblStatus().setText(message);
        if (trading && order != null) {
            tradingCalls.showMessage(message);
        }
    }

    /**
     * Loads an existing order into the form for modify. A tradeModify of 2 enables the delivery
     * choice. A tradeModify of 1 enables the client code choice. Nearly every other field is
     * locked. The map must hold "Exchange" and "Contract", because those are dereferenced without
     * a null check. "TradeType" is also needed whenever a trading account has a non-empty delivery
     * flag.
     */
    public void setTradeModifyArributes(HashMap data, int tradeModify) {
        if (tradeModify == 2) {
            isTradeModify = true;
        }
        tradeOrderData = data;
        // clear() runs before any field is filled, so nothing left from an earlier order survives
        // into this one.
        clear();
        form.oldProductModified = (String) data.get("TradingAccount");
        form.getchcAMOType().setEnabled(false);
        form.getchcExchange().select(data.get("Exchange").toString().toUpperCase());

        // changeExchange() and changeType() run straight after each select, before the later
        // fields are set. Without them, the later selects would act on the previous exchange or
        // type's choice lists.
        changeExchange();
        form.getchcExchange().setEnabled(false);
        form.getchcType().select((data.get("OrderType") == null ? "" : data.get("OrderType").toString().toUpperCase()));

        changeType();
        form.getchcType().setEnabled(false);
        form.getchcOpenClose().setEnabled(false);
        form.getchcCover().setEnabled(false);
        form.getchcMFAON().setEnabled(false);
        form.getchcBuySell().select((data.get("OpenType") == null ? "" : (data.get("OpenType").toString().equalsIgnoreCase("B") ? "B" : "S")));
        form.getchcBuySell().setEnabled(false);
        buySellChange();
        form.getchcDeliveryTerms().select((data.get("DeliveryTerms") == null ? "" : data.get("DeliveryTerms").toString().toUpperCase()));
        form.getchcDeliveryTerms().setEnabled(false);
        form.getchcOrderTerms().select(data.get("OrderTerms") == null ? "" : data.get("OrderTerms").toString().toUpperCase());
        form.getchcOrderTerms().setEnabled(false);
        form.getchcCurrency().select(data.get("Currency") == null ? "" : data.get("Currency").toString().toUpperCase());
        form.getchcCurrency().setEnabled(false);
        setScrip(data.get("Contract").toString());
        disableScripDetails();
        form.getchcClientCode().removeAll();
        form.getchcClientCode().add(data.get("ClientCode") == null ? "" : data.get("ClientCode").toString().toUpperCase());
        form.getchcClientCode().setEnabled(false);
        // This overrides the setEnabled(false) just above. The client code stays editable only for
        // tradeModify 1.
        form.getchcClientCode().setEnabled(tradeModify == 1);

        form.getchcAccRefCode().removeAll();
        form.getchcAccRefCode().add(data.get("AccRefCode") == null ? "" : data.get("AccRefCode").toString().toUpperCase());
        form.getchcAccRefCode().select(data.get("AccRefCode") == null ? "" : data.get("AccRefCode").toString().toUpperCase());
        form.getchcAccRefCode().setEnabled(false);

        if (tradingCalls.app.receiveParams.isActiveClientCode) {
            String tmpClient = String.valueOf(data.get("ClientCode")).toUpperCase();
            ClientSearch cS = new ClientSearch(tradingCalls, tradingCalls.windowManager.menuFrame, "", tmpClient, true);
            tradingCalls.addTradingAccounts(tmpClient, cS.getSelectedTAccount(), false);
        }

        displayTradingAccounts();
        form.getchcTradAcc().removeAll();
        Map<String, String> tradAccDelFlagMap = new HashMap<String, String>();

        // This reads the exchange field. validateMarginPlusOrder assigns that field, but this
        // method does not, so it can be null or stale here.
        ExchangeAttributes eA = null;
        if (tradingCalls.isMultipleClientCode) {
            eA = (ExchangeAttributes) tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient.get(exchange.trim().toUpperCase());
        } else {
            eA = (ExchangeAttributes) tradingCalls.exchangePropertiesList.get(exchange.trim().toUpperCase());
        }
        if (eA != null) {
            String tradingAccounts = eA.getETradingAccountExchangeList();

            // entries are "^"-separated, each holding "account,deliveryFlag" pairs
            for (StringTokenizer str = new StringTokenizer(tradingAccounts, "^"); str.hasMoreTokens();) {
                String tradeAcc = str.nextToken().toString();
                if (tradeAcc != null) {
                    for (StringTokenizer st = new StringTokenizer(tradeAcc, ","); st.hasMoreTokens();) {
                        // Tokens are read in pairs. An entry with an odd number of comma tokens
                        // makes the second nextToken throw NoSuchElementException.
                        String tradingAccount = st.nextToken(),
                         delveryFlag = st.nextToken();

                        form.getchcTradAcc().addItem(tradingAccount.toUpperCase());
                        // The map is keyed by delivery flag. Two accounts with the same flag keep
                        // only the later account.
                        tradAccDelFlagMap.put(delveryFlag, tradingAccount);
                    }

                }
            }
        }
        if (tradAccDelFlagMap != null) {
            // HashMap iteration order is unspecified, so when several flags qualify, which account
            // gets selected can vary.
            Iterator<String> itr = tradAccDelFlagMap.keySet().iterator();
            while (itr.hasNext()) {
                String delFlag = itr.next();
                if (delFlag != null && !delFlag.equalsIgnoreCase("")) {
                    String tradeType = data.get("TradeType").toString().toUpperCase();
                    // Trade types other than DEL, MAR and MTF select the "DELIVERY" account and
                    // keep scanning.
                    if (!(tradeType.equalsIgnoreCase("DEL") || tradeType.equalsIgnoreCase("MAR") || tradeType.equalsIgnoreCase("MTF"))) {
                        form.getchcTradAcc().select("DELIVERY");
                        continue;
                    }
                    // The break fires on the first flag that differs from the trade type. It
                    // selects that flag's account, not the matching one.
                    if (!delFlag.toUpperCase().equalsIgnoreCase(tradeType)) {
                        form.getchcTradAcc().select(tradAccDelFlagMap.get(delFlag));
                        break;
                    }
                }
            }
        }
        changeTradingAccount();
        form.getchcTradAcc().setEnabled(true);
        form.gettxtQty().setText(data.get("NetQty") == null ? "" : data.get("NetQty").toString());

        form.gettxtQty().setEnabled(true);
        String price = removeCommas(data.get("NetPrice") == null ? "" : data.get("NetPrice").toString());
        String trigPrice = removeCommas(data.get("TriggerPrice") == null ? "" : data.get("TriggerPrice").toString());
        // "Market" selects MO for every exchange, even though getOrderTypeFromReport maps MARKET
        // to RL for MCX and ACE. Limit prices select RL on MCX and ACE, and LO elsewhere.
        if (price.equalsIgnoreCase("Market")) {
            form.gettxtPrice().setText(price);
            form.getchcLimitMarket().select("MO");
        } else { 
            form.gettxtPrice().setText(price);
            if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) {
                form.getchcLimitMarket().select("RL");
            } else {
                form.getchcLimitMarket().select("LO");
            }
        }
        // A non-empty trigger price overrides the earlier choice with SL, whatever the price was.
        if (trigPrice.trim().length() > 0) {
            form.gettxtPrice().setText(price);
            form.gettxtTriggerPrice().setText(trigPrice);
            form.getchcLimitMarket().select("SL");
        }
        form.gettxtPrice().setEnabled(false);
        form.getchcLimitMarket().setEnabled(false);
        form.gettxtTriggerPrice().setEnabled(false);
        form.gettxtDiscQty().setText(data.get("DisclosedQuantity") == null ? "" : data.get("DisclosedQuantity").toString());

        form.gettxtDiscQty().setEnabled(false);
        form.gettxtMFQty().setText(data.get("MinQuantity") == null ? "" : data.get("MinQuantity").toString());

        form.gettxtMFQty().setEnabled(false);
        form.gettxtValidity().setText(data.get("TermValidity") == null ? "" : data.get("TermValidity").toString());

        form.gettxtValidity().setEnabled(false);
        form.gettxtAuctionNo().setText(data.get("AuctionNo") == null ? "" : data.get("AuctionNo").toString());

        form.gettxtAuctionNo().setEnabled(false);
        form.gettxtCPBroker().setEnabled(false);
        form.gettxtRemarks().setEnabled(false);

        // A missing TradeType becomes "", which getReverseDelivery turns into "". The null check
        // below therefore never skips the select.
        String delType = data.get("TradeType") == null ? "" : data.get("TradeType").toString().toUpperCase();
        String deliveryType = getReverseDelivery(delType);
        if (deliveryType != null) {
            form.getchcDelivery().select(deliveryType);
           
        }
        form.getchcDelivery().setEnabled(tradeModify == 2);
        form.getbtnSubmit().setLabel("Modify");
        form.getlblStatus().setText("Press Enter to Submit ...");
        tradeModifyOrder = tradeModify;
    }

    /**
     * Maps a trade-type code to its delivery choice label, ignoring case. Unknown codes give "". A
     * null argument throws NullPointerException.
     */
    private String getReverseDelivery(final String deliveryType) {
        if (deliveryType.equalsIgnoreCase("BEN")) {
            return "BENEFICIARY";
        } else if (deliveryType.equalsIgnoreCase("DPH")) {
            return "DP MARGIN";
        } else if (deliveryType.equalsIgnoreCase("DPF")) {
            return "DP FREE STOCK";
        } else if (deliveryType.equalsIgnoreCase("DEL")) {
            return "DELIVERY";
        } else if (deliveryType.equalsIgnoreCase("MAR")) {
            return "MARGIN";
        } else if (deliveryType.equalsIgnoreCase("MTF")) {
            return "MTF";
        }
        return "";
    }

    /**
     * Maps report order-type text to a form order code. Null or unknown text gives "". MARKET and
     * LIMIT both give RL on MCX and ACE.
     */
    private String getOrderTypeFromReport(final String OrderType) {
        if (OrderType != null && OrderType.trim().equalsIgnoreCase("STOPLOSS")) {
            return "SL";
        } else if (OrderType != null && OrderType.trim().equalsIgnoreCase("MARKET")) {
            if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) {
                return "RL";
            } else {
                return "MO";
            }
        } else if (OrderType != null && OrderType.trim().equalsIgnoreCase("LIMIT")) {
            if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) {
                return "RL";
            } else {
                return "LO";
            }
        }
        return "";
    }

}
