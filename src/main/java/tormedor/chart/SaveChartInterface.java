/*
 * Declares save, action-event and timer-reset callbacks for chart-saving components.
 */
package tormedor.chart;

import java.awt.event.ActionEvent;

public interface SaveChartInterface {
	public void saveChartOrTemplateOrPage(Object src, boolean saveImage);
	public void actionPerformed(ActionEvent evt);
	public void resetTimer();
}
