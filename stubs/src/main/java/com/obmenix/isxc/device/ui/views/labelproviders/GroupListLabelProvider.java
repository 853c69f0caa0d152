/* Stand-in for the host client's device view column: a group's icon (the workbench's folder icon) and name. */
package com.obmenix.isxc.device.ui.views.labelproviders;

import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class GroupListLabelProvider extends ColumnLabelProvider {
	private boolean useDecoration = true;

	/** With decoration, a group's text is followed by its parent group's name. */
	public void setUseDecoration(boolean useDecoration) {
		this.useDecoration = useDecoration;
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof DeviceGroup ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER) : null;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof DeviceGroup)) {
			return "";
		}
		DeviceGroup group = (DeviceGroup) element;
		return useDecoration && group.getParent() != null ? group.getLabel() + " (" + group.getParent().getLabel() + ")" : group.getLabel();
	}
}
