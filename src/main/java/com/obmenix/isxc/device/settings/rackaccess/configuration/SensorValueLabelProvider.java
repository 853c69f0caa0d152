/*
 * Label and colour provider for a sensor value column. The text is the sensor's display value,
 * formatted with settings from the units service. The colours flag severity: bad severity is white
 * on red, a warning is black on yellow, and every other element keeps the default colours. The
 * severity service is fetched from the workbench in the constructor, so the workbench must be
 * running when the provider is built.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SensorValueLabelProvider extends ColumnLabelProvider implements IColorProvider {

	private final IUnitsService unitsService;
	private final ISeverityHelperService severityHelperService;

	public SensorValueLabelProvider(IUnitsService unitsService) {
		this.unitsService = unitsService;
		severityHelperService = PlatformUI.getWorkbench().getService(ISeverityHelperService.class);
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof Sensor) {
			Sensor sensor = (Sensor) element;
			
			// Both the format request and the calculation context come from unitsService for this
			// sensor, so the user's unit choices shape the text.
			UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(sensor);
			SensorCalculationContext cc = unitsService.getSensorCalculationContext(sensor);
			return sensor.getDisplayValue(unitsService.getSensorValueCalculator(), null, cc, ufr);
		}
		return super.getText(element);
	}
	
	@Override
	public Color getBackground(Object element) {
		if (element instanceof Sensor) {
			Sensor sensor = (Sensor) element;
		
			// Bad severity is tested before warning, so a severity that passes both tests gets
			// red.
			if (severityHelperService.isBadSeverity(sensor.getSeverity())) {
				// Display.getCurrent() is non-null only on the UI thread, which is where viewers
				// ask for colours.
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			} else if (severityHelperService.isWarning(sensor.getSeverity())) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
			} 
		}
		return super.getBackground(element);
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof Sensor) {
			Sensor sensor = (Sensor) element;

			if (severityHelperService.isBadSeverity(sensor.getSeverity())) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			} else if (severityHelperService.isWarning(sensor.getSeverity())) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
			}
		}
		// Null means the viewer's default foreground.
		return null;
	}
}
