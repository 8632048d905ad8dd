/*
 * Builds indicators for a reduced set of six indices (BBands, KST, MACD, MAVG, ROC and VOLUME)
 * from PriceChart and the base handle.
 */
package tormedor.chart;

public class TA_indicatorCalculatorBasic extends TA_indicatorCalculator{

    TA_indicatorCalculatorBasic(){
    }


    @Override
    public TA_baseIndicator createIndicator(int indicatorIndex, int baseGraphHandle){
        TA_baseIndicator I = null;
        // canBePlotted always returns true here, so null comes back only when paramInfo is null or
        // the index is outside the six, e.g. RSI.
        if (canBePlotted(indicatorIndex,baseGraphHandle)){
            if (paramInfo!=null){
                if(indicatorIndex==paramInfo.BBands){
                    I = new BBands(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.KST){
                    I = new knowsurething(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MACD){
                    I = new Macd(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.MAVG){
                    I = new MovingAverage(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.ROC){ 
                    I = new RateOfChange(PriceChart, baseGraphHandle);
                } else if(indicatorIndex==paramInfo.VOLUME){
                    I = new volume(PriceChart, baseGraphHandle);
                } 
            }
        }

        return I;
    }

    /**
     * Accepts every index and handle without looking up the base graph.
     */
    @Override
    public boolean canBePlotted(int indicatorIndex, int baseGraphHandle){
        return true;
    }

}
