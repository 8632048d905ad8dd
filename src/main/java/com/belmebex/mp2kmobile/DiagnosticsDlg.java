/*
 * Builds a non-modal window of caption and value pairs for connection statistics, plus a read-only
 * text field for a server message. The value components are public and start empty, so other code
 * fills them in; nothing here updates them. Colors and font come from the applet's received
 * parameters. One key handler, attached to the dialog and to every child, closes the window on
 * Escape and opens help on Ctrl+F1.
 */
package com.belmebex.mp2kmobile;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DiagnosticsDlg extends Dialog {
        private static final long serialVersionUID = 1L;
        /**
         * Value labels that outside code sets; each one follows its caption in the grid, and all
         * start with empty text.
         */
        public
                Label lblTotalNoOfPackets1,                                                                             
                                  lblNoOfQuotePackets1, 
                                  lblNoOfNewsPackets1, 
                                  lblNoOfMessages1,
                                  lblNoOfMDepthPackets1, 
                                  lblNoOfBadPacketsRecvd1, 
                                  lblNoOfPacketsLost1,
                                  lblNoOfUnrequestedPackets1,
                                  lblNoOfUnknownRecvd1,
                                  lblMessage,
                                  lblMessage1,
                                  lblServerMessage,
                                  lblNoOfDeivativeQuotePackets1,
                                  lblNoOfDeivativeMdepthPackets1;
        /**
         * A TextField rather than a Label, made read-only below, so the server message can be
         * selected but not edited.
         */
        public    TextField lblServerMessage1;                  
        
        public DiagnosticsDlg(Frame parent, final MPApplet myApplet ) {
                super(parent, "Diagnostics...", false);
           
           // One handler is reused for the dialog and every child, because AWT sends key events to
           // whichever component has focus.
           KeyAdapter keyAdapter = new KeyAdapter() {
              public void keyPressed(KeyEvent kE) {
                 // Escape closes the window and hands focus back to the object the window manager
                 // recorded last.
                 if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
                         dispose();
                         myApplet.windowManager.requestFocusOnLastSelectedObject();
                 } //end of if( )
             // Modifier value 2 is the Ctrl mask, and the match is exact, so Ctrl combined with
             // Shift or Alt doesn't open help.
             if(kE.getKeyCode() == KeyEvent.VK_F1 && kE.getModifiers() == 2) {
            	// ctrl + f1
                   myApplet.openHelp("Diagnostics");
             } //end of if( )
              } //end of keyPressed( )
           }; //end of KeyAdapter( )

           // Colors and font come entirely from the received parameters, so those must be set
           // before the dialog is built.
           setBackground(myApplet.receiveParams.diagonosticsBGColor);
           setForeground(myApplet.receiveParams.diagonosticsFGColor);
           setFont(new Font(myApplet.receiveParams.diagonisticsFont,
                                                                 myApplet.receiveParams.diagonisticsFontStyle,
                                                                 myApplet.receiveParams.diagonisticsFontSize));

           setSize(400,320);
           // Centers using the 400 by 320 size just set; on a 1280 by 1024 screen the position is
           // (440, 352).
           setLocation ((getToolkit().getScreenSize().width - getSize().width) / 2, 
                                        (getToolkit().getScreenSize().height - getSize().height) / 2);    
           setResizable(false);

           // Closing the window disposes it without the focus hand-back that Escape performs.
           addWindowListener(new WindowAdapter() {
              public void windowClosing(WindowEvent we) {
                 dispose();
              } //end of windowClosing( )
           }); //end of addWindowListener( )

           addKeyListener(keyAdapter);
           // Each pair adds its caption and then its value, in display order; GridLayout fills
           // left to right, so every caption lands in the left column.
           Label lblTotalNoOfPackets = new Label("Total No. Of Packets : ", Label.LEFT);
           lblTotalNoOfPackets1 = new Label("");
           add(lblTotalNoOfPackets);
           add(lblTotalNoOfPackets1);
           
           Label lblNoOfQuotePackets = new Label("No. Of Quote Packets : ", Label.LEFT);
           lblNoOfQuotePackets1 = new Label("");
           add(lblNoOfQuotePackets);
           add(lblNoOfQuotePackets1);
           
           Label lblNoOfDerivativeQuotePackets = new Label("No. Of Derivative  Quote Packets : ", Label.LEFT);
           lblNoOfDeivativeQuotePackets1 = new Label("");
           add(lblNoOfDerivativeQuotePackets);
           add(lblNoOfDeivativeQuotePackets1);
           
           Label lblNoOfDerivativeMdepthPackets = new Label("No. Of Derivative  Mdepth Packets : ", Label.LEFT);
           lblNoOfDeivativeMdepthPackets1 = new Label("");
           add(lblNoOfDerivativeMdepthPackets);
           add(lblNoOfDeivativeMdepthPackets1);
           
           Label lblNoOfNewsPackets = new Label("No. Of News Packets : ", Label.LEFT);
           lblNoOfNewsPackets1 = new Label("");
           add(lblNoOfNewsPackets);
           add(lblNoOfNewsPackets1);
           
           Label lblNoOfMessages = new Label("No. Of Messages : ", Label.LEFT);
           lblNoOfMessages1 = new Label("");
           add(lblNoOfMessages);
           add(lblNoOfMessages1);
           
           Label lblNoOfMDepthPackets = new Label("No. Of Market Depth Packets : ", Label.LEFT);
           lblNoOfMDepthPackets1 = new Label("");
           add(lblNoOfMDepthPackets);
           add(lblNoOfMDepthPackets1);
           
           Label lblNoOfBadPackets = new Label("No. Of Bad Packets : ", Label.LEFT);
           lblNoOfBadPacketsRecvd1 = new Label("");
           add(lblNoOfBadPackets);
           add(lblNoOfBadPacketsRecvd1);
           
           Label lblNoOfLostPackets = new Label("No. Of Lost Packets : ", Label.LEFT);
           lblNoOfPacketsLost1 = new Label("");
           add(lblNoOfLostPackets);
           add(lblNoOfPacketsLost1);
           
           Label lblNoOfUnrequestedPackets = new Label("No. Of Unrequested Packets : ", Label.LEFT);
           lblNoOfUnrequestedPackets1 = new Label("");
           add(lblNoOfUnrequestedPackets);
           add(lblNoOfUnrequestedPackets1);
           
           Label lblNoOfUnknownPackets = new Label("No. Of Unknown Packets : ", Label.LEFT);
           lblNoOfUnknownRecvd1 = new Label("");
           add(lblNoOfUnknownPackets);
           add(lblNoOfUnknownRecvd1);
           
           Label lblMessage = new Label("Message : ", Label.LEFT);
           lblMessage1 = new Label("", Label.LEFT);
           add(lblMessage);
           add(lblMessage1);
           
           Label lblServerMessage = new Label("Server Message : ", Label.LEFT);
           lblServerMessage1 = new TextField("");
           lblServerMessage1.setEditable(false);
           add(lblServerMessage);
           add(lblServerMessage1);
           
           // 13 rows by 2 columns matches the 13 pairs added above, 26 components in all. With a
           // fixed row count, GridLayout derives the columns from the component count, so adding a
           // pair without changing 13 gives three columns and misaligns captions and values.
           setLayout(new GridLayout(13,2));
           // This runs after every component exists, so all children get the key handler; a child
           // added later would not.
           for(int i=0; i< getComponentCount(); i++)
                getComponent(i).addKeyListener(keyAdapter);
         
        } //end of DiagnosticsDlg( )

} //end of class DiagnosticsDlg
