package com.belmebex.tradeanywhere.tradingapi;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The Class <code>ClientExecutionStub</code> is an empty implementation of
 * the <code>FinalExecution</code> abstract class.
 * 
 * Every operation is a no-op: <code>initialize</code> always succeeds,
 * <code>executeOperations</code> returns no <code>Response</code> and
 * <code>cleanup</code> does nothing.
 * 
 * @see com.belmebex.tradeanywhere.tradingapi.FinalExecution
 * 
 */
public class ClientExecutionStub extends FinalExecution{
	
	/**
	 *  This is the implementation for the <code>initialize</code>
	 *  abstract method. It always reports success.
	 *  
	 */
	public boolean initialize(Hashtable params) {
		// params is not read, so a null or empty table also reports success.
		return (true);
	}
	
	/**
	 * This is the empty implementation of <code>cleanup</code> method.
	 */
	public void cleanup() {
	}

	/**
	 * This is the stub of <code>executeOperations</code> method for
	 * <code>TradingInputStream</code>/<code>TradingOutputStream</code> calls.
	 * 
	 * @param clientRequest the request object to execute
	 * @param oInput the input stream of the communication channel
	 * @param oOutput the output stream of the communication channel
	 * @return always <code>null</code>
	 */
	public Response executeOperations(Object clientRequest,TradingInputStream oInput,TradingOutputStream oOutput) {
		// Nothing is read from or written to either stream, and callers receive null as the
		// response.
		return (null);
	}

	/**
	 * This is the stub of <code>executeOperations</code> method for
	 * <code>ObjectInputStream</code>/<code>ObjectOutputStream</code> calls.
	 * 
	 * @param clientRequest the request object to execute
	 * @param oInput the input stream of the communication channel
	 * @param oOutput the output stream of the communication channel
	 * @param callerRef the buffer interface of the caller
	 * @return always <code>null</code>
	 */
	public Response executeOperations(Object clientRequest, ObjectInputStream oInput, ObjectOutputStream oOutput,Object callerRef) {
		// The streams and callerRef are left untouched, and the response is always null.
		return (null);
	}
}
