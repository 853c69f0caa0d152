/*
 * Builds a wizard page that lists serial ports in a three-column grid (editable label, device type
 * combo, remove checkbox) and lets callers read each row back. createControl only creates an empty
 * area; the rows appear when setInitialSettings receives a port container, which sorts the ports
 * by uppercased label and creates one SerialPortComp per port. Each row puts its widgets into the
 * shared serialComp grid under three header labels, so setInitialSettings must run before
 * setInitialFocus or any row accessor. Callers read the choices through getSerialPortComps and
 * each row's text field, getSelectedHandlerCls and getRemoveSelected.
 */
package com.obmenix.isxc.device.settings.serial.wizards.pages;

import com.obmenix.isxc.device.model.config.serial.SerialConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbSerialPort;
import com.netbotz.parser.variable.NbSerialPortHandler;
import com.netbotz.parser.variable.NbSerialPortHandlerCls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for configuring serial port settings
 *
 */
public class SerialConfigPage extends ErrorMessagingWizardPage {

    /**
     * Page name used by the wizard's getPage lookups; getNextPage also returns this page by name
     * when validation fails.
     */
    public static final String NAME = "serialConfigWizardPage";

    private Composite serialListComp;
    private Composite pageArea;
    private Composite serialComp;
    private Composite compParent;
    /**
     * Rows built by the latest setInitialSettings call, in sorted port order; null until that
     * method runs with a non-null port array.
     */
    private List<SerialPortComp> serialPortComps;
    
    public SerialConfigPage() {
        super(NAME);
    }

    /**
     * Creates the contents of the wizard page.
     * 
     * @param pParent The parent container of the wizard page
     */
    @Override
    public void createControl(Composite pParent) {
        setMessage(Messages.serialDialogMessage);

        setTitle(Messages.serialDialogTitle);
        
        compParent = pParent;
        // The page starts empty; setInitialSettings replaces its children, so this composite stays
        // the fixed root handed to setControl.
        pageArea = new Composite(compParent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        
        setControl(pageArea);
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back always leads to the page named botSelectionPage, whatever order the wizard added
        // its pages in.
        return getWizard().getPage("botSelectionPage");
    }

    @Override
    public IWizardPage getNextPage() {

        IWizardPage theNext;

        // isPageValid returns true unconditionally, so in practice this always resolves to
        // botResultPage.
        if (!isPageValid()) {
            theNext = getWizard().getPage(SerialConfigPage.NAME);
        }
        else {
            theNext = getWizard().getPage("botResultPage");
        }

        return theNext;

    }

    /**
     * Rebuilds the port grid from pSettings; a null container or a null port array leaves the
     * current page contents as they are.
     */
    public void setInitialSettings(SerialConfigModel.SerialPortContainer pSettings) {
        if (pSettings != null) {
            NbSerialPort[] thePorts = pSettings.getPorts();

            if (thePorts != null) {

                // Sorts the returned array in place by uppercased label, so rows appear
                // alphabetically regardless of letter case.
                Arrays.sort(thePorts, new SerialPortIdComparator());
                
                // Disposing the previous children lets this method run again, for example when the
                // user goes back and returns, without stacking a second grid under the first.
                Control[] childCtrls = pageArea.getChildren();
                for (Control c : childCtrls) {
                    c.dispose();
                }


                serialListComp = new Composite(pageArea, SWT.NONE);
                serialListComp.setLayout(new GridLayout(1, false));
                
                GridData groupData = new GridData(SWT.FILL, SWT.CENTER, false, false);
                serialListComp.setLayoutData(groupData);

                serialComp = new Composite(serialListComp, SWT.NONE);
                // Three columns match the three header labels below and the three widgets each
                // SerialPortComp adds, so every row lines up under its headers.
                serialComp.setLayout(new GridLayout(3, false));
                
                GridData groupData2 = new GridData(SWT.FILL, SWT.CENTER, false, false);
                serialComp.setLayoutData(groupData2);

                Label portLabel = new Label(serialComp, SWT.RIGHT | SWT.SHADOW_OUT);
                portLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
                portLabel.setText(Messages.portLabel);
                
                Label deviceTypeInstalledLabel = new Label(serialComp, SWT.RIGHT | SWT.SHADOW_OUT);
                deviceTypeInstalledLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
                deviceTypeInstalledLabel.setText(Messages.deviceTypeInstalledLabel);

                Label removeLabel = new Label(serialComp, SWT.RIGHT | SWT.SHADOW_OUT);
                removeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
                removeLabel.setText(Messages.removeBtnLabel);
                
                serialPortComps = new ArrayList<SerialPortComp>();
                
                for (int i = 0; i < thePorts.length; i++) {
                    
                    // Every row receives the same types and handlers arrays from the container.
                    SerialPortComp sPort = new SerialPortComp(thePorts[i], pSettings.getTypes(), pSettings.getHandlers());
                    
                    sPort.createComp(serialListComp);
                    
                    serialPortComps.add(sPort);
                    
                }   // end for (int i

                
                // Layout is refreshed only after all rows exist, so the new widgets get sized and
                // shown together.
                serialListComp.layout();
                
                pageArea.layout();
                
            }   // end if (thePorts != null
            
        }
        
    }

    @Override
    public boolean isPageValid() {
        boolean isValid = true;
        
        return isValid;
        
    }

    
    public List<SerialPortComp> getSerialPortComps() {
        return serialPortComps;
    }
    
    /**
     * One grid row for one serial port: label text, handler type choice and remove flag. As an
     * inner class it adds its widgets to the enclosing page's serialComp.
     */
    public class SerialPortComp {
        private NbSerialPort serialPort;
        private NbSerialPortHandlerCls[] types;
        private NbSerialPortHandler[] handlers;
        public Text portLabelTB;
        public Combo typeCombo;
        public Label serialPortIdLabel;
        private Button removeBtn;
        public String portLabelStr;

        /**
         * Set by createComp to the handler bound to this port only when that handler matches one
         * of the offered types; otherwise it stays null.
         */
        public NbSerialPortHandler initialHandler;

        public SerialPortComp() {
        };

        public SerialPortComp(NbSerialPort pPort, NbSerialPortHandlerCls[] pTypes, NbSerialPortHandler[] pHandlers) {
            this.serialPort = pPort;
            this.types = pTypes;
            this.handlers = pHandlers;

        }

        public void createComp(Composite parent) {

            // portLabelStr keeps the label as it was at creation, separate from whatever the user
            // later types into the text field.
            portLabelStr = this.serialPort.getDisplayLabel();
            
            GridData portLayoutData = new GridData(SWT.NONE, SWT.CENTER, false, false);
            WidgetUtils.setGridDataBoundsInChars(portLayoutData, 27);
            
            // Widgets go into the outer serialComp grid rather than parent, so each row fills the
            // next three cells after the headers; parent is used only for tab highlighting.
            portLabelTB = new Text(serialComp, SWT.BORDER);
            portLabelTB.setLayoutData(portLayoutData);
            portLabelTB.setText(this.serialPort.getDisplayLabel());

            typeCombo = new Combo(serialComp, SWT.BORDER | SWT.READ_ONLY);
            typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
            
            // Index 0 is always the none entry and the sorted type labels follow, so combo index
            // i+1 corresponds to types[i].
            typeCombo.add(Messages.serialTypeNone);
            // Sorts the shared types array in place by natural ordering, which requires its
            // elements to be Comparable.
            Arrays.sort(this.types);
            for (int i = 0; i < this.types.length; i++) {
                typeCombo.add(this.types[i].getDisplayLabel());
            }
            typeCombo.select(0);
            
            removeBtn = new Button(serialComp, SWT.CHECK);
            // Removal can be ticked only for ports that report themselves disconnected.
            removeBtn.setEnabled(this.serialPort.isDisconnected());

            NbSerialPortHandler currentHandler = null;
            // Takes the first handler attached to this port; later matches are ignored.
            for (NbSerialPortHandler aHandler : this.handlers) {
                if (aHandler.isSerialPort(this.serialPort)) {
                    currentHandler = aHandler;
                    break;
                }
            }
            
            if (currentHandler != null) {
                
                // If the handler matches none of the offered types, the combo stays on the none
                // entry selected above.
                String selectedCls = Messages.serialTypeNone;
                
                for (NbSerialPortHandlerCls handlerCls : this.types) {
                    if (currentHandler.isHandlerClass(handlerCls)) {
                        initialHandler = currentHandler;
                        
                        selectedCls = handlerCls.getDisplayLabel();
                        
                        break;
                    }
                }
                
                /*
                 * Select the menu item
                 */
                for (int i = 0; i < typeCombo.getItemCount(); i++) {
                    // Matches by display label with no break, so if two entries share a label the
                    // last one ends up selected.
                    if (typeCombo.getItem(i).equals(selectedCls)) {
                        typeCombo.select(i);
                    }
                }
            }
            
            WidgetUtils.addTabHighlighting(parent);

        }
        
        public void setPortLabelText(String pLbl) {
            portLabelTB.setText(pLbl);
        }

        public void setPortIdLabelText(String pLbl) {
            serialPortIdLabel.setText(pLbl);
        }
        
        public NbSerialPort getSerialPort() {
            return serialPort;
        }
        
        /**
         * Maps the chosen combo label back to a type by comparing display labels, returning null
         * for the none entry unless some type shares that label. createComp always selects an
         * item, which keeps getSelectionIndex from returning -1 here.
         */
        public NbSerialPortHandlerCls getSelectedHandlerCls() {
            NbSerialPortHandlerCls theFound = null;
            
            for (NbSerialPortHandlerCls cls : this.types) {
                if (typeCombo.getItem(typeCombo.getSelectionIndex()).equals(cls.getDisplayLabel())) {
                    theFound = cls;
                    break;
                }
            }
            
            return theFound;
            
        }
        
        public boolean getRemoveSelected() {
            return this.removeBtn.getSelection();
        }

    }

    @Override
    public void setInitialFocus() {
        // Depends on setInitialSettings having created serialComp.
        serialComp.setFocus();
    }

    /**
     * Raw Comparator: both arguments must be NbSerialPort or the casts throw ClassCastException.
     */
    public static class SerialPortIdComparator implements Comparator {

        public int compare(Object portId, Object anotherPortId) {

            /**
             * The string comparison is case sensitive, so for display
             * purposes all strings are uppercased
             */
            final String portId1 = ((NbSerialPort)portId).getLabel().toUpperCase();
            final String portId2 = ((NbSerialPort)anotherPortId).getLabel().toUpperCase();

            // Example: labels com2 and COM10 become COM2 and COM10, and COM10 sorts first because
            // character 1 precedes 2, so the order is lexicographic, not numeric.
            return portId1.compareTo(portId2);
        }

    }

}   // end public class SerialConfigPage
