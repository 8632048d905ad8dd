/*
 * Panel that shows the server's per-user connections in a Diagnostics table. It copies figures
 * from a connection map it shares with its caller. In "on request" mode the Refresh button calls
 * load. Choosing "continuous" starts a thread that queues load on the Swing event thread every 2
 * seconds until the other mode is chosen. The class serves as the listener for all three controls.
 * Its key-value Action methods do nothing, and the other Action methods come from JPanel.
 */
package com.belmebex.util.viewer;

import com.belmebex.tradeanywhere.httptradingserver.FeedConnect;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class DiagnosticsTab extends JPanel implements Runnable, Action {

    /**
     * Non-null only while continuous mode has a polling thread. It is cleared when "on request" is
     * chosen.
     */
    private Thread diagThread = null;
    private Diagnostics diagnostics = null;
    /**
     * Keys are user names. The model is keyed by their trimmed, upper-cased form.
     */
    private TreeMap<String, FeedConnect> connections = null;
    private boolean running = false;
    private JButton refreshBtn = null;
    private ButtonGroup group = null;
    private JRadioButton onReq = null;
    private JRadioButton continuous = null;
    private JTable diagTable = null;
    private JScrollPane scroll = null;
    private JPanel head = null;

    /**
     * The raw map is stored without a copy, so later changes the caller makes show up on the next
     * load.
     */
    public DiagnosticsTab(TreeMap feedConnections) {
        super();
        connections = feedConnections;
        onReq = new JRadioButton("status on request ", true);
        onReq.addActionListener(this);
        continuous = new JRadioButton("continuous ");
        continuous.addActionListener(this);
        refreshBtn = new JButton("Refresh");
        refreshBtn.addActionListener(this);
        group = new ButtonGroup();
        group.add(onReq);
        group.add(continuous);
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout());
        p.add(onReq);
        p.add(continuous);
        p.add(refreshBtn);
        head = new JPanel();
        head.setLayout(new BorderLayout());
        head.add(p, BorderLayout.EAST);
        initializeTable();
        refreshBtn.setEnabled(true);
    }

    private void initializeTable() {
        diagnostics = new Diagnostics();
        diagTable = new JTable(diagnostics);
        scroll = new JScrollPane(diagTable);
        scroll.setBorder(BorderFactory.createTitledBorder("Trading Server Diagnostics: "));
        setLayout(new BorderLayout());
        add(head, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * The Action property store is not supported. getValue always returns null, and putValue drops
     * the value.
     */
    public Object getValue(String key) {
        return null;
    }

    public void putValue(String key, Object value) {
    }

    /**
     * The three checks are independent, and the ButtonGroup keeps exactly one mode selected.
     * Choosing "continuous" again while a thread exists does not start a second one.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == refreshBtn) {
            load();
        }
        if (ae.getSource() == onReq && onReq.isSelected()) {
            refreshBtn.setEnabled(true);
            if (diagThread != null) {
                // Interrupting wakes the polling thread so that it ends its loop.
                diagThread.interrupt();
                // Clearing the reference lets the next switch to "continuous" start a fresh
                // thread.
                diagThread = null;
            }
        }
        if (ae.getSource() == continuous && continuous.isSelected()) {
            if (diagThread == null) {
                diagThread = new Thread(this, "Diagnostics Viewer");
                diagThread.start();
            }
            refreshBtn.setEnabled(false);
        }
    }

    /**
     * The new map is used from the next load onward. Existing rows stay in the table.
     */
    public void setConnectionMap(TreeMap<String, FeedConnect> map) {
        this.connections = map;
    }

    /**
     * Adds rows for new users and refreshes the rest. Row updates and table events run on the
     * Swing event thread.
     */
    private void load() {
        if (connections == null) {
            return;
        }
        Iterator<String> iterator = connections.keySet().iterator();
        StatusRow userRow = null;
        while (iterator.hasNext()) {
            String user = iterator.next();
            FeedConnect fc = connections.get(user);
            // Names that differ only in case or surrounding spaces, such as "abc " and "ABC",
            // share one row, and the second one seen updates it.
            if (!(diagnostics.isUserLoaded(user.trim().toUpperCase()))) {
                StatusRow sRow = new StatusRow();
                sRow.setUser(user);
                sRow.setProtocol(fc.getProtocol());
                sRow.setConnectionType(fc.isFeedOnly() ? "FEED" : "TRADING");
                sRow.setTimeStamp(fc.getConnectedTimeStamp());
                sRow.setBuffered(fc.getBufferedPacketSize());
                sRow.setDropped(fc.getDroppedPacketSize());
                sRow.setSent(fc.getSentPacketSize());
                diagnostics.addRow(sRow);
            } else {
                // getUserRow returns the StatusRow object held by the model, so these setters
                // change it in place. updateRow then writes the same values back and fires the
                // cell events that repaint it.
                if ((userRow = diagnostics.getUserRow(user)) != null) {
                    userRow.setProtocol(fc.getProtocol());
                    userRow.setConnectionType(fc.isFeedOnly() ? "FEED" : "TRADING");
                    userRow.setTimeStamp(fc.getConnectedTimeStamp());
                    userRow.setBuffered(fc.getBufferedPacketSize());
                    userRow.setDropped(fc.getDroppedPacketSize());
                    userRow.setSent(fc.getSentPacketSize());
                    diagnostics.updateRow(userRow);
                }

            }
        }
    }

    /**
     * Empties the map object passed in at construction or through setConnectionMap, so the caller
     * loses its entries too.
     */
    public void clear() {
        diagnostics.clear();
        connections.clear();
    }

    public void run() {
        // The loop ends within about 2 seconds after "continuous" is deselected, or as soon as the
        // thread is interrupted.
        while (continuous.isSelected()) {
            // Only the call to load is queued on the event thread. This thread itself reads only
            // the radio button's state.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    load();
                }
            });
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                // Any exception from sleep, including an interrupt from actionPerformed, ends the
                // thread at once.
                return;
            }
        }
    }
}
