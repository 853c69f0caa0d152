/*
 * Column label provider that shows a rack access card's user name; any other element gets null
 * text.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.netbotz.parser.variable.NbRackAccessCard;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class NameLabelProvider extends ColumnLabelProvider {
	
	@Override
	public String getText(Object element) {
		String result = null;   
		if (element instanceof NbRackAccessCard) {
			NbRackAccessCard card = (NbRackAccessCard) element;           
			result = card.getUserName();
		} 
	
		return result;
	}

}
