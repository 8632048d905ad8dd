/*
 * Callback that receives mouse clicks forwarded from a grid.
 */
package com.belmebex.ui.grid;

import java.awt.event.MouseEvent;

public interface GridEventInterface
    {
        public void onGridEventMouseClicked(MouseEvent me);
    }
