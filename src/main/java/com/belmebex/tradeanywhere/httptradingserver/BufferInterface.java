package com.belmebex.tradeanywhere.httptradingserver;

/** 
 * Implemented by classes holding a buffer that can be cleared.
 */
public interface BufferInterface {

    /**
     * Implementations empty their held data in place.
     */
    void clearBuffer();
   
}
