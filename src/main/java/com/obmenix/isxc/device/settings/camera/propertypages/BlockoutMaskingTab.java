/*
 * Builds the blockout-mask tab of a camera's masking page and sizes its grid. When the camera
 * reports blockout enabled, the constructor builds the inherited masking contents and marks the
 * tab in use; otherwise the tab shows only a message. calculateProportions scales the camera's
 * blockout area to the motion mask's width and sets the inherited column and row counts, patch
 * size and image size. setMaskBytes loads the camera's saved blockout mask into the inherited
 * mask.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.settings.Messages;
import com.netbotz.parser.variable.NbCamera;

import java.awt.Dimension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class BlockoutMaskingTab extends MaskingTab {

    private Point adjustedBlockoutSize;
    private boolean inUse;

    public BlockoutMaskingTab(Composite parent, NbCamera camera, CameraMaskingPropertyPage cameraMaskingPropertyPage) {
        super(parent, camera, cameraMaskingPropertyPage);
        // Cleared before createContents runs, so it is already false while the contents are built.
        showGrid = false;
        if (camera.isBlockoutEnabled()) {
            createContents(tabFolder);
            inUse = true;
        }
        else {
            createNotSupported(tabFolder, Messages.blockoutNotEnabled);
        }
    }

    /**
     * True only when the constructor found blockout enabled; otherwise the tab holds just a
     * message.
     */
    boolean isInUse() {
        return inUse;
    }

    private void createNotSupported(Composite parent, String message) {
        // Only a TabFolder parent gets a tab; any other parent adds nothing and leaves maskItem as
        // it was.
        if (parent instanceof TabFolder) {
            maskItem = new TabItem((TabFolder) parent, SWT.NONE);
            maskItem.setText(Messages.blockoutMaskTab);
            Composite dialogArea = new Composite(parent, SWT.NONE);
            GridData data = new GridData(SWT.CENTER, SWT.FILL, true, true);
            dialogArea.setLayoutData(data);
            dialogArea.setLayout(new GridLayout(1, false));
            Label label = new Label(dialogArea, SWT.NONE);
            label.setText(message);
            maskItem.setControl(dialogArea);
        }
    }

    @Override
    protected void calculateProportions() {
        Dimension motionMaskSize = camera.getMotionCapabilities().getMode().getSize();
        Dimension blockoutSize = camera.getBlockOutCapabilities().getMode().getSize();
        // Keeps the blockout aspect at the motion mask's width, e.g. blockout 640x480 and motion
        // width 320 give ratio 0.75 and a 320x240 image.
        float aspectRatio = (float) blockoutSize.height / (float) blockoutSize.width;
        int newHeight = (int) Math.floor(aspectRatio * motionMaskSize.width);
        adjustedBlockoutSize = new Point(motionMaskSize.width, newHeight);

        // find columns and rows:
        int origionalPatchSizeX = camera.getBlockOutCapabilities().getPatchSize().width;
        int originalPatchSizeY = camera.getBlockOutCapabilities().getPatchSize().height;
        // Integer division drops any partial patch, e.g. 640/32 gives 20 columns and 480/32 gives
        // 15 rows.
        numberOfCols = (blockoutSize.width / origionalPatchSizeX);
        numberOfRows = (blockoutSize.height / originalPatchSizeY);

        // set saved patchsize
        // if size matches
        int newPatchSizeX = adjustedBlockoutSize.x / numberOfCols;
        int newPatchSizeY = adjustedBlockoutSize.y / numberOfRows;
        int testX = newPatchSizeX * numberOfCols;
        int testY = newPatchSizeY * numberOfRows;
        if (testX == adjustedBlockoutSize.x && testY == adjustedBlockoutSize.y) {
            patchSize = new Point(newPatchSizeX, newPatchSizeY);
        }
        else {
            patchSize = new Point(newPatchSizeX, newPatchSizeY);
        }
        imageSize = adjustedBlockoutSize;

    }

    @Override
    protected void setMaskBytes() {
        // The mask is null until contents are built, so a tab without blockout skips this; it is
        // cleared and then filled from the camera's blockout settings.
        if (mask != null) {
            mask.clearMask();
            mask.setMaskBytes(camera.getBlockOutSettings().getMask());
        }
    }

}
