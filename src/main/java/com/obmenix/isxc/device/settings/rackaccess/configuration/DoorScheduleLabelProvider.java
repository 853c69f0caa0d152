/*
 * Supplies only an icon, never text, for a tree column. For a door sensor, the icon shows whether
 * the card returned by ICurrentCardCallback has a full, partial or empty schedule on that door, as
 * looked up in ERASModel. Devices, device groups and any other element get no icon. The three
 * images are created in the constructor and freed in dispose, so the provider owns them.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.netbotz.parser.variable.NbRackAccessCard;
import com.netbotz.parser.variable.sensor.NbDoorSensor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DoorScheduleLabelProvider extends ColumnLabelProvider {

	private final ERASModel erasmodel;
	private final ICurrentCardCallback currentCardCallback;
	
	private final Image fullSched;
	private final Image partSched;
	private final Image noSched;

	public DoorScheduleLabelProvider(ERASModel erasmodel, ICurrentCardCallback currentCardCallback) {
		this.erasmodel = erasmodel;
		this.currentCardCallback = currentCardCallback;
		
		fullSched = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.device.settings", "/resources/full-sched.png").createImage();
		partSched = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.device.settings", "/resources/part-sched.png").createImage();
		noSched = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.device.settings", "/resources/no-sched.png").createImage();
	}

	@Override
	public Image getImage(Object element) {
		
		if ((element instanceof Device) || (element instanceof DeviceGroup)) {
		    return null;
		} else if (element instanceof NbDoorSensor) {
			NbDoorSensor door = (NbDoorSensor)element;
			NbRackAccessCard card = currentCardCallback.getCurrentCard();
			
			// With no current card, every door shows the no-schedule icon.
			if (card != null) {
				String currentCardId = card.getId();
				String schedule = erasmodel.getScheduleForDoorForCard(currentCardId, door);
				
				// The order of the tests matters: either all-schedule constant means full, the
				// none constant means empty, and any other non-empty string counts as partial; an
				// empty string also shows no schedule.
				if (isFull(schedule)) {
					return fullSched;
				} else if (isEmpty(schedule)) {
					return noSched;
				} else if (!schedule.isEmpty()) {
					return partSched;
			    } else {
					return noSched;
				}
			} else {
				return noSched;
			}
		}
		
		return null;
	}
	
	@Override
	public void dispose() {
		fullSched.dispose();
		partSched.dispose();
		noSched.dispose();
	}

	/**
	 * Null text leaves the column as an icon-only column.
	 */
	@Override
	public String getText(Object element) {
		return null;
	}
	
	private boolean isEmpty(String schedule) {
		return ERASModel.DEFAULT_NONE_SCHEDULE
				.equals(schedule);
	}

	/**
	 * Both the editor's all-schedule constant and the model's all-schedule constant count as full.
	 */
	private boolean isFull(String schedule) {
		return AdvSchedulingComposite.DEFAULT_ALL_SCHEDULE
				.equals(schedule) 
				|| ERASModel.DEFAULT_ALL_SCHEDULE
				.equals(schedule);
	}
}
