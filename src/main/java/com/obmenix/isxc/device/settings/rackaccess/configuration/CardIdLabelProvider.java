package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.netbotz.parser.variable.NbRackAccessCard;
import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Extracts the ID for the Card Id Column in the Rack Access Card Settings Dialog.
 */
public class CardIdLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		// Registered and unregistered cards expose their id through different getters; any other
		// element yields null.
		String result = null;
		if (element instanceof NbRackAccessCard) {
			NbRackAccessCard card = (NbRackAccessCard) element;
			result = card.getId();
		} else if (element instanceof NbRackAccessUnregisteredCard) {
			NbRackAccessUnregisteredCard card = (NbRackAccessUnregisteredCard) element;
			result = card.getCardId();
		}
		return result;
	}
}
