package com.belmebex.ui.grid;

import java.awt.Color;
import java.awt.Image;

/**
 * One filter or trigger of a market watch: a named formula that JParser evaluates on each row.
 * A trigger also colours the row, shows its image and may beep.
 * String form (as stored with the alerts, MP2k_Alerts.alertString): name^type^expression^color^image^sound,
 * type 1 for a filter and 0 for a trigger, color as RRGGBB hex; the last three may be left out.
 */
public class Expression {

	public String name = null;

	public boolean filter = false;

	public String expression = null;

	public Color triggerColor = null;

	public String imageName = "";

	public Image triggerImage = null;

	public boolean sound = false;

	public Expression() {
	}

	/** a new expression read from its string form; null when the string is not one */
	public Expression createFromString(String alertString, RetreiveAlertsInterface images) {
		// The -1 limit keeps trailing empty fields, so "a^0^x^^" still yields five parts and the
		// length checks below see the blank ones.
		String[] parts = alertString.split("\\^", -1);
		if (parts.length < 3)
			return null;
		Expression exp = new Expression();
		try {
			exp.name = parts[0].trim();
			// Only "1" makes a filter. Any other type text, including blank, gives a trigger.
			exp.filter = parts[1].trim().equals("1");
			exp.expression = parts[2].trim();
			// A missing or blank colour gives white. A colour that is not hex makes the whole
			// string rejected through the catch below.
			exp.triggerColor = (parts.length > 3 && parts[3].trim().length() > 0) ? new Color(Integer.parseInt(parts[3].trim(), 16))
					: Color.white;
			exp.imageName = (parts.length > 4) ? parts[4].trim() : "";
			if (images != null && exp.imageName.length() > 0)
				exp.triggerImage = images.getImage(exp.imageName);
			// Sound is on only for "true", in any letter case.
			exp.sound = parts.length > 5 && parts[5].trim().equalsIgnoreCase("true");
		} catch (NumberFormatException e) {
			return null;
		}
		// A blank name or formula rejects the string even when everything else parsed.
		if (exp.name.length() == 0 || exp.expression.length() == 0)
			return null;
		return exp;
	}
}
