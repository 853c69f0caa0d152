/*
 * Shows a time for either kind of card: a registered card's timestamp string as it is, and an
 * unregistered card's numeric update time in the default locale's date-time format. Other elements
 * get null.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.netbotz.parser.variable.NbRackAccessCard;
import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TimeStampLabelProvider extends ColumnLabelProvider {
	
	@Override
	public String getText(Object element) {

		String result = null;
		if (element instanceof NbRackAccessCard) {
			NbRackAccessCard card = (NbRackAccessCard) element;
			result = card.getTimeStamp();
		} else if (element instanceof NbRackAccessUnregisteredCard) {
			NbRackAccessUnregisteredCard card = (NbRackAccessUnregisteredCard) element;
			DateFormat f = DateFormat.getDateTimeInstance();
			// The Date constructor reads the value as milliseconds since the epoch.
			result = f.format(new Date(card.getUpdateTimestamp()));
		}
		
		return result;
	}

}
