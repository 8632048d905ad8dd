/*
 * Passes incoming quotes to intraday datasets and open chart windows on its own thread, which the
 * constructor starts. quoteArrived queues each quote under the queue lock. run polls every 100 ms,
 * then copies and empties the queue under that same lock. Outside the lock it feeds each point to
 * the data manager and to every window of type "Chart", so producers wait only for the copy.
 */
package com.belmebex.mp2kmobile;

import java.util.ArrayList;
import java.util.List;

import tormedor.chart.DataManager;
import tormedor.chart.TAPage;

public class ChartUpdater implements Runnable{

	/**
	 * New quotes are inserted at index 0 and taken from the end, so they are processed in arrival
	 * order.
	 */
	private ArrayList<DataPoints> queue = null;
	private boolean isRunning = false;
	private Thread t = null;
	private WindowManager windowManager = null;
	private DataManager dataManager = null;
	
	public ChartUpdater(WindowManager wm, DataManager dm) {
		queue = new ArrayList<DataPoints>();
		this.windowManager = wm;
		this.dataManager   = dm;
		isRunning = true;
		t = new Thread(this, "Chart Updater");
		t.start();
	}

	@Override
	public void run() {
		ArrayList<DataPoints> storeData = null;
		try {
			Thread.currentThread().sleep(50);
		} catch(Exception e) {}
		while(isRunning) {
			try {
				if(queue.size() <= 0) {
					try {
						Thread.currentThread().sleep(100);
					} catch(Exception e) {
						
					}
				} else {
					// Works on a snapshot so the queue can be cleared; the clone and the clear
					// are done together under the queue lock.
					synchronized (queue) {
						storeData = (ArrayList<DataPoints>)queue.clone();
						queue.clear();
					}
					while (storeData.size() > 0) {
						// Taking from the tail of the snapshot keeps arrival order: quotes A, B, C
						// are queued as [C, B, A] and come out as A, B, C.
						DataPoints dp = storeData.remove(storeData.size() - 1);
						if(dp == null)
							continue;
						if (dataManager != null) {
							// Intraday datasets are keyed by the dataset name plus ".I". The
							// volume also goes to the temporary dataset, but only when
							// getChartOpenType returns 0 for that name.
							String tmpName = dp.datasetName + ".I";
							dataManager.addIntraDayDatapoints(tmpName, dp.dateTime, dp.open, dp.hi, dp.lo, dp.current, dp.volume);
							if(dataManager.getChartOpenType(tmpName) == 0) {
								dataManager.addDataPointToTempDataSet(tmpName, dp.dateTime, dp.volume);
							}
	
							if(dp.open != Double.MAX_VALUE && dp.hi != Double.MAX_VALUE
									&& dp.lo != Double.MAX_VALUE && dp.ttq != Double.MAX_VALUE) {
								tmpName = dp.datasetName + ".EOD";
								long tmpdateTime = (long)dp.dateTime/1000000;
								tmpdateTime = tmpdateTime * 1000000;
							}
						}
	
						// Pass on the new data to the charts. 
						List<Window> windowsList = windowManager.getWindowListByType("Chart");
						for(int count = 0; count < windowsList.size(); count++) {
							((TAPage)windowsList.get(count).getAddedComponent()).newDataArrived(dp.datasetName, 
									dp.dateTime, dp.current, dp.volume, dp.open, dp.hi, dp.lo, dp.ttq);
						}
					}
				}
			} catch (Exception e){
				// An exception is printed and the loop goes on. Points left in that snapshot are
				// not retried, because storeData is replaced on the next pass.
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
	
	public void quoteArrived(String datasetName, double dateTime, double current, double volume, double open, double hi, double lo, double ttq) {
		synchronized (queue) {
			queue.add(0, new DataPoints(datasetName, dateTime, current, volume, open, hi, lo, ttq));
		}
	}
	
	private class DataPoints {
		String datasetName = null;
		double dateTime = 0.0; 
		double current = 0.0;
		double volume = 0.0;
		double open = 0.0;
		double hi = 0.0;
		double lo = 0.0;
		double ttq = 0.0;
		public DataPoints(String datasetName, double dateTime, double current,
				double volume, double open, double hi, double lo, double ttq) {
			this.datasetName = datasetName;
			this.dateTime = dateTime;
			this.current = current;
			this.volume = volume;
			this.open = open;
			this.hi = hi;
			this.lo = lo;
			this.ttq = ttq;
		}
	}
}
