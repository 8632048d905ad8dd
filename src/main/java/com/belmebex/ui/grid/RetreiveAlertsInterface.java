/*
 * Looks up an Image by name for code that displays alerts.
 */
package com.belmebex.ui.grid;

import java.awt.Image;

public interface RetreiveAlertsInterface
{
  public Image getImage(String imageName);
}
