package tormedor.chart;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * A security drawn as a mountain, without a display: the chart is drawn into an image and the
 * image is searched for the fill color.
 */
public class MountainPlotTest {

	private static final double[] CLOSE = {10, 11, 10.5, 12, 13, 12.5, 14, 13.5, 15, 14};

	private TechnicalChart chart;
	private TA_security security;

	@Before
	public void setUp() {
		chart = new TechnicalChart();
		chart.resize(600, 400);
		int h = chart.CreateSecurity("ABC", 0);
		for (int i = 0; i < CLOSE.length; i++)
			chart.addDataToSecurity(h, 20261201000000.0 + i * 1000000.0, CLOSE[i] - 0.2, CLOSE[i] + 1,
					CLOSE[i] - 1, CLOSE[i], 1000 + i);
		chart.setSecurityFillColor(h, Color.yellow, Color.white);
		chart.changeAllSecurityPlotTypes(TechnicalChart.MOUNTAIN);
		security = (TA_security) chart.FindGraph(h);
	}

	private boolean filled(boolean plotOnly) {
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 600, 400);
		chart.redraw = true;
		if (plotOnly)
			security.pObj.draw(g);
		else
			chart.drawGraph(g);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == Color.yellow.getRGB())
					return true;
		return false;
	}

	@Test
	public void mountainIsFilled() {
		security.setIndividual(true);
		assertTrue("individual colors", filled(false));
		security.setIndividual(false);
		assertTrue("one color", filled(false));
		// the chart's x axis labels only ticks, so without tick scaling the plot alone is drawn,
		// over the dates of the data
		security.setIndividual(true);
		chart.setXaxisTickScaling(false);
		chart.setXaxisAutoScale(true);
		assertTrue("no tick scaling", filled(true));
	}
}
