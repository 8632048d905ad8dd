/*
 * Builds a row of filter widgets, each wired straight to one setter of the shared MyTableModel, so
 * every change refilters the model's stored events at once. The pause button flips the model's
 * paused flag and reads it back for its label.
 */
package com.belmebex.util.viewer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Level;

/**
 * Filter controls of the Events table: the lowest priority shown, texts that the thread, category
 * and message must contain, and a button that pauses or resumes the receiving of events.
 */
public class ControlPanel extends JPanel
{
	/**
	 * Combo order; the first entry, Level.ALL, is selected at start, which matches the model's
	 * starting priority filter, so nothing is hidden until another level is picked.
	 */
	private static final Level[] LEVELS = {Level.ALL, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL};

	public ControlPanel(final MyTableModel model)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createTitledBorder("Filters: "));

		final JComboBox<Level> priority = new JComboBox<Level>(LEVELS);
		priority.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.setPriorityFilter((Level) priority.getSelectedItem());
			}
		});
		add(new JLabel("Priority:"));
		add(priority);

		final JTextField thread = new JTextField(10);
		// A text field fires only on Enter, so typing alone changes nothing; the model trims the
		// text, and an empty field matches every event.
		thread.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.setThreadFilter(thread.getText());
			}
		});
		add(new JLabel("Thread:"));
		add(thread);

		final JTextField category = new JTextField(15);
		category.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.setCategoryFilter(category.getText());
			}
		});
		add(new JLabel("Category:"));
		add(category);

		final JTextField message = new JTextField(15);
		message.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.setMessageFilter(message.getText());
			}
		});
		add(new JLabel("Message:"));
		add(message);

		final JButton pause = new JButton("Pause");
		pause.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.toggle();
				// The label is taken from the model after toggling, not flipped locally, so it
				// shows the model's real state: "Resume" while paused.
				pause.setText(model.isPaused() ? "Resume" : "Pause");
			}
		});
		add(pause);
	}
}
