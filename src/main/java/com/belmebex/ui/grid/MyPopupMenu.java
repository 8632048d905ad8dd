/*
 * A PopupMenu whose show call returns at once, because the real super.show runs on a new thread.
 * The component and coordinates are stored in fields for that thread to read.
 */
package com.belmebex.ui.grid;

import java.awt.Component;
import java.awt.PopupMenu;

public class MyPopupMenu extends PopupMenu implements Runnable
    {
        Thread t = null;
        Component table = null;
        int x, y;

        public void show(Component ta, int x, int y)
            {
                table = ta;
                this.x = x;
                this.y = y;

                // A new thread is started on every call, so each show is independent of any
                // earlier one.
                t = new Thread(this, "MyPopupMenu Thread");
                t.start();
            }

        public void run()
            {
                super.show(table, x, y);
            }

        protected void finalize() throws java.lang.Throwable
            {
                super.finalize();
                t = null;
                table = null;
            }
    }
