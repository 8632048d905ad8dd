/*
 * Maps an indicator index to a newly built indicator object for a base graph, covering the fuller
 * indicator set. createIndicator first asks canBePlotted whether the index fits the graph found
 * for the base handle. It then walks a chain of comparisons against the index constants held in
 * paramInfo and builds the first match from PriceChart and the base handle. canBePlotted limits
 * volume and indicator graphs to an allow-list and tick-chart securities by a deny-list, while
 * other base graphs accept any index. A null result means nothing was built.
 */
package tormedor.chart;

public class TA_indicatorCalculatorAdvanced extends TA_indicatorCalculator{

    /**
     * This empty constructor assigns none of the inherited PriceChart, paramInfo, rscInterface and
     * tA fields that both methods below read.
     */
    TA_indicatorCalculatorAdvanced(){
    }


    /**
     * Returns null when canBePlotted refuses the pair, when paramInfo is null, or when the index
     * matches no branch; otherwise it returns a new indicator bound to PriceChart and
     * baseGraphHandle, and no field here keeps a reference to it.
     */
    @Override
    public TA_baseIndicator createIndicator(int indicatorIndex, int baseGraphHandle){
        TA_baseIndicator I = null;
        // The type gate comes first. Example: asking for VOLUME on a base that is a TA_indicator
        // fails here, since VOLUME is not on that allow-list, so nothing is built.
        if (canBePlotted(indicatorIndex,baseGraphHandle)){
            if (paramInfo!=null){
                if (indicatorIndex==paramInfo.AD){
                    I = new AccumulationDistribution(PriceChart, baseGraphHandle);
                }else if(indicatorIndex==paramInfo.ATR){
                    I = new AverageTrueRange(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.BBands){
                    I = new BBands(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.CHADO){
                    I = new ChaikinsADOscillator(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.CHMO){
                    I = new ChaikinsMoneyFlow(PriceChart, baseGraphHandle);    
                } else if(indicatorIndex==paramInfo.CMO){
                    I = new ChandeMomentumOscillator(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.DMADX){
                    I = new DirectnlMovementADX(PriceChart, baseGraphHandle);    
                } else if(indicatorIndex==paramInfo.ENV){
                    I = new Envelope(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.EOM){ 
                    I = new EaseOfMovement(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.HHV){ 
                    I = new HighestHighValue(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.KST){
                    I = new knowsurething(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.LLV){ 
                    I = new LowestLowValue(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.LRI){
                    I = new LinearRegressionIndicator(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.LRS){ 
                    I = new LinearRegressionSlope(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MACD){
                    I = new Macd(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MAVG){
                    I = new MovingAverage(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MFI){ 
                    I = new MoneyFlowIndex(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MOM){
                    I = new Momentum(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MP){
                    I = new MedianPrice(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.NDI){ 
                    I = new DirectnlMovementNDI(PriceChart, baseGraphHandle);
                }  else if(indicatorIndex==paramInfo.NTRADE){ 
                    I = new NoOfTrades(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.NVI){
                    I = new NegativeVolumeIndex(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.OBV){
                    I = new OnBalanceVolume(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.PDI){
                    I = new DirectnlMovementPDI(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.PSAR){ 
                    I = new ParabolicSAR(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.PVI){ 
                    I = new PositiveVolumeIndex(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.PVT){
                    I = new PriceVolumeTrend(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.QSTICK){ 
                    I = new QStick(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.ROC){ 
                    I = new RateOfChange(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.RSC && rscInterface!=null) {
                    I = new RSC(PriceChart, baseGraphHandle, rscInterface, tA);
                } else if(indicatorIndex==paramInfo.RSI){ 
                    I = new RelativeStrengthIndex(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.RSQUARE){ 
                    I = new RSquare(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.SD){ 
                    I = new StandardDeviation(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.SI){
                    I = new SwingIndex(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.STOCH){
                    I = new StochasticOscillator(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.TP){
                    I = new TypicalPrice(PriceChart, baseGraphHandle);
                }else if(indicatorIndex==paramInfo.TRIX){    
                    I = new TRIX(PriceChart, baseGraphHandle);
                }else if(indicatorIndex==paramInfo.TV){
                    I = new TradedValue(PriceChart, baseGraphHandle);
                }else if(indicatorIndex==paramInfo.UO){
                    I = new UltimateOscillator(PriceChart, baseGraphHandle);
                }else if(indicatorIndex==paramInfo.VO){
                    I = new VolumeOscillator(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.VOLT){
                    I = new Volatility(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.VOLUME){
                    I = new volume(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.WAD){
                    I = new WilliamsAD(PriceChart, baseGraphHandle);    
                } else if(indicatorIndex==paramInfo.WAP){
                    I = new WAP(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.WC){ 
                    I = new WeightedClose(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.WPR){ 
                    I = new WilliamsR(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.DMADXR){ 
                    I = new DirectnlMovementADXR(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.DMC){ 
                    I = new DMCombined(PriceChart, baseGraphHandle);
                }
            }
        }

        // The returned object is a fresh instance on every successful call; two calls with the
        // same arguments give two separate indicators.
        return I;
    }

    /**
     * Decides from the base graph's type whether an index may be drawn on it; a handle for which
     * FindGraph gives null yields false.
     */
    @Override
    public boolean canBePlotted(int indicatorIndex, int baseGraphHandle){
        TA_graphobject tmp;
        
        if ((tmp=(TA_graphobject)PriceChart.FindGraph(baseGraphHandle))!=null){
            // Volume and indicator graphs accept only the thirteen indices below; everything else,
            // VOLUME and ATR included, is refused.
            if (tmp instanceof TA_volume    ||
                tmp instanceof TA_indicator ){

                // LRS, LRI and UO are on both this list and the tick-chart deny-list, so they are
                // allowed on volume or indicator graphs but refused on tick-chart securities.
                if (indicatorIndex==paramInfo.MAVG ||
                    indicatorIndex==paramInfo.ROC  ||
                    indicatorIndex==paramInfo.BBands || 
                    indicatorIndex==paramInfo.MOM ||
                    indicatorIndex==paramInfo.SD  ||
                    indicatorIndex==paramInfo.MACD ||
                    indicatorIndex==paramInfo.KST  ||
                    indicatorIndex==paramInfo.CMO ||
                    indicatorIndex==paramInfo.RSI ||
                    indicatorIndex==paramInfo.LRS ||
                    indicatorIndex==paramInfo.LRI ||
                    indicatorIndex==paramInfo.RSQUARE ||
                    indicatorIndex==paramInfo.UO ) return true;

                return false;
            } else if (tmp instanceof TA_security){
                if (((TA_security)tmp).isTickChart){
                    // Deny-list for tick charts: for example ATR or PSAR gives false, while MAVG,
                    // BBands, RSI or VOLUME, being absent here, give true.
                    if (indicatorIndex==paramInfo.AD  ||
                        indicatorIndex==paramInfo.ATR ||
                        indicatorIndex==paramInfo.CHMO ||
                        indicatorIndex==paramInfo.CHADO ||
                        indicatorIndex==paramInfo.PDI ||
                        indicatorIndex==paramInfo.NDI ||
                        indicatorIndex==paramInfo.DMADX ||
                        indicatorIndex==paramInfo.DMADXR ||
                        indicatorIndex==paramInfo.EOM ||
                        indicatorIndex==paramInfo.LRS ||
                        indicatorIndex==paramInfo.LRI ||
                        indicatorIndex==paramInfo.MP  ||
                        indicatorIndex==paramInfo.MFI ||
                        indicatorIndex==paramInfo.NVI ||
                        indicatorIndex==paramInfo.NTRADE ||
                        indicatorIndex==paramInfo.PSAR ||
                        indicatorIndex==paramInfo.QSTICK ||
                        indicatorIndex==paramInfo.RSC ||   
                        indicatorIndex==paramInfo.STOCH ||
                        indicatorIndex==paramInfo.SI ||
                        indicatorIndex==paramInfo.TRIX ||
                        indicatorIndex==paramInfo.TP ||
                        indicatorIndex==paramInfo.UO ||
                        indicatorIndex==paramInfo.VO ||
                        indicatorIndex==paramInfo.VOLT ||
                        indicatorIndex==paramInfo.WC  ||
                        indicatorIndex==paramInfo.WAD  ||
                        indicatorIndex==paramInfo.WPR ||
                        indicatorIndex==paramInfo.WAP ||
                        indicatorIndex==paramInfo.TV  ) return false;
                    return true; 
                }
            }
            
            // Reached for non-tick securities and for any found graph that is none of the three
            // checked types.
            return true;
        }
        return false;
    }

}
