/*
 * Renders and edits a weekly schedule held as a hex string: seven space-separated tokens of 24 hex
 * digits, where each digit covers one hour, each of its four bits covers one quarter hour, and a
 * cleared bit means the slot is active. scheduleBuf holds that state, and setupCells rescans it
 * into contiguousBlocks, the per-day runs of active quarter hours that the canvas paints and the
 * mouse handlers hit-test. Drags work on a second layer, selectedCells, which setupSelectedCells
 * turns into selectionBlocks for the live preview; for drag gestures the cells are written back
 * into scheduleBuf only on mouse release, after which the blocks are rebuilt. Day links, the
 * context menu and EnterScheduleDialog write the buffer directly, and getSchedule returns it with
 * fully active days shortened to 0.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ColorPalette;
import com.obmenix.isxc.widgetutils.ScrollManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Weekly schedule editor showing one column per day and one row per 15 minutes.
 */
public class AdvSchedulingComposite extends Composite {
    /**
     * Places the day-name rectangles in setupColHeaderBounds above the grid top, and extends the
     * hour rules drawn on the row-label column this many pixels to the left.
     */
    private static final int COL_HEADER_OFFSET = 15;

	/** default schedule strings */
	public static final String DEFAULT_ALL_SCHEDULE = "000000000000000000000000 000000000000000000000000 000000000000000000000000 000000000000000000000000 000000000000000000000000 000000000000000000000000 000000000000000000000000";
	/**
	 * Same seven-token layout as the line above, but every digit here has all four bits set, which
	 * isCellActive reads as inactive, so this string turns every quarter hour off; the string
	 * above, whose digits have no bits set, leaves every one on and is the constructor's fallback
	 * for rejected input.
	 */
	public static final String DEFAULT_NONE_SCHEDULE = "FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF";

	/** schedule composite column names */
	private static final String[] COLUMN_NAMES = {
		Messages.AdvSchedulingComposite_Sunday,
		Messages.AdvSchedulingComposite_Monday,
		Messages.AdvSchedulingComposite_Tuesday,
		Messages.AdvSchedulingComposite_Wednesday,
		Messages.AdvSchedulingComposite_Thursday,
		Messages.AdvSchedulingComposite_Friday,
		Messages.AdvSchedulingComposite_Saturday
	};

	/**
	 * One day token with no bits set, meaning all 96 quarter hours are active; formatSchedule pads
	 * short tokens with its digits and supplies it for missing days, and getSchedule writes a day
	 * equal to it as the single ZERO.
	 */
	private static final String FULL_DAY = "000000000000000000000000";
	private static final String TOKEN_DELIMITER = " ";
	private static final String ZERO = "0";

	//This buffer stores the schedule used as data for drawing calendar view.
	private final StringBuffer scheduleBuf;
	private final List<SchedulingRect> selectedRegions = new ArrayList<SchedulingRect>();

	// used to keep track of where the mouse was pressed and released
	private Point startPoint;
	/**
	 * Both hold cell coordinates (column, row) from getCellForPixelPosition, not pixels, and are
	 * null between gestures or when the press landed outside every cell.
	 */
	private Point endPoint;

	private final Color mainColor;
	private final Color headerColor;
	private final Color rowLabelColor;

	private Canvas calendarCanvas;
	/**
	 * Grid geometry is 7 day columns by 96 quarter-hour rows; colWidth is recomputed in
	 * controlResized while rowHeight stays fixed, so bottomBounds keeps its initial value of 96 ×
	 * 18 = 1728 pixels.
	 */
	int numCalendarCols = 7;
	int numCalendarRow = 24*4;
	int colWidth = 120;
	int rowHeight = 18;
	int topMargin = 0; // increment on top if you have a header or something
	int leftMargin = 0;
	/**
	 * Right edge of the last column, used for the horizontal grid lines; controlResized recomputes
	 * it after changing colWidth.
	 */
	int rightBounds = (colWidth *  numCalendarCols) + leftMargin;
	int bottomBounds = topMargin + (rowHeight * numCalendarRow);
	int rowLabelWidth = 51;
	/**
	 * Pixel rectangle of each cell, indexed [column][row]; setupCells rebuilds every entry from
	 * the current colWidth, and all hit tests and SchedulingRect bounds read from here, so it must
	 * be rebuilt after any width change.
	 */
	Rectangle[][] calendarCells = new Rectangle[numCalendarCols][numCalendarRow];

	private final Cursor resizeCursorNS;
	private final Cursor linkCursor;

	/**
	 * Runs of active cells rebuilt from scheduleBuf by setupCells, ordered column by column and
	 * top to bottom; the hit-test helpers return these very objects, and the drag handlers remove
	 * and mutate them until the next rebuild.
	 */
	private final List<SchedulingRect> contiguousBlocks;
	private final List<Rectangle> colHeaderBounds;

	/**
	 * Formats the row labels and block times as 24-hour HH:mm.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Gesture state: mouseDown sets one of the first two for a drag and mouseUp clears both;
	 * selectedSchedulingRect is painted last, so it sits on top of every other block.
	 */
	protected SchedulingRect resizingSchedulingRect;
	protected SchedulingRect movingSchedulingRect;
	private SchedulingRect selectedSchedulingRect;
	protected Point rightClickLocation = new Point(0, 0);

	private ScrolledComposite sc;
	private Composite timeGrid;

	Label tooltiplabel = null;
	/**
	 * Delete box under the pointer while hovering; drawTimeBlock compares each block's delete box
	 * against it by value to decide whether to highlight it.
	 */
	protected Rectangle activeDeleteBounds = null;
	private GridLayout sgl;
	private Composite colHeaderComp;
	private Hyperlink[] links;

	private final ColorPalette colorPalette;
	private final Color blockColor;
	private final Color selectedColor;
	/**
	 * True from a left press on an empty cell until mouseUp; it makes mouseMove start a new
	 * one-cell block and makes resizeBlock sort the dragged corners.
	 */
	private boolean creatingNew;

	//Synchronized with the calendarCells array. If the cell state is true its selected.
	boolean[][] selectedCells = new boolean[numCalendarCols][numCalendarRow];
	/**
	 * Runs of cells set in selectedCells, built by setupSelectedCells in the same order as
	 * contiguousBlocks and painted over them as the drag preview.
	 */
	private final ArrayList<SchedulingRect> selectionBlocks;
	/**
	 * True while a resize has dragged its moving edge past the fixed one, so start and finish have
	 * swapped roles; resizeBlock reads and clears it, and mouseUp resets it.
	 */
	private boolean flippedOnResizing;
	protected Point movingMouseDown;
	/**
	 * Pixel distance from the block top to the point where a move began, so moveBlock keeps the
	 * block at the same offset under the pointer.
	 */
	protected int movingMouseDownToTop;
	protected Font linkfont;
	private final Color linkColor;
	/**
	 * Floating shell showing the block's time range during a resize; removeResizeLabel and dispose
	 * tear it down.
	 */
	private Shell resizeShell;
	private Label resizeHelperLabel;

	/**
	 * Set when a resize starts on the top strip; the bottom edge then stays fixed and the dragged
	 * row is passed to resizeBlock as the start.
	 */
	protected boolean resizingFromTop;

	/**
	 * Sets up the layout, then fills scheduleBuf and the colors before addTimeGrid runs, because
	 * addTimeGrid calls setupCells, which reads the buffer, and builds widgets that use the
	 * colors.
	 */
	public AdvSchedulingComposite(Composite parent, String schedule) {
		super(parent, SWT.BORDER);
		colorPalette = ColorPalette.getInstance();

		GridLayout gl = new GridLayout(1, true);
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(gd);

		// A null string, or one containing any character other than a space or a hex digit, falls
		// back to DEFAULT_ALL_SCHEDULE; an accepted string is normalised by formatSchedule to
		// exactly seven 24-digit tokens, which the fixed index arithmetic in isCellActive and
		// setCellState relies on.
		scheduleBuf = new StringBuffer(isValidSchedule(schedule) ? formatSchedule(schedule) : DEFAULT_ALL_SCHEDULE);

		mainColor = colorPalette.getColor("SCHNEIDER_MID_BLUE");
		headerColor = colorPalette.getBlendedColor(mainColor.getRGB(), Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB(), 75);
		rowLabelColor = colorPalette.getBlendedColor(mainColor.getRGB(), Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB(), 90);
		blockColor = colorPalette.getBlendedColor(mainColor.getRGB(), Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB(), 15);
		selectedColor = colorPalette.getBlendedColor(mainColor.getRGB(), Display.getDefault().getSystemColor(SWT.COLOR_BLACK).getRGB(), 85);
		Color schneiderGray = colorPalette.getColor("SCHNEIDER_GRAY");
		linkColor = colorPalette.getBlendedColor(schneiderGray.getRGB(), Display.getDefault().getSystemColor(SWT.COLOR_BLACK).getRGB(), 50);

		contiguousBlocks = new ArrayList<SchedulingRect>();
		selectionBlocks = new ArrayList<SchedulingRect>();
		colHeaderBounds = new ArrayList<Rectangle>();
		selectedSchedulingRect = null;

		// The link font is two points taller than this composite's font.
		int fheight = getFont().getFontData()[0].getHeight() + 2;
		linkfont = new Font(Display.getDefault(), "Arial", fheight, SWT.NORMAL);

		setBackground(mainColor);
		addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// Column width is the client width less the row-label column and the vertical
				// scroll bar, split evenly with integer division; for a 900-pixel client, 51-pixel
				// labels and a 17-pixel bar, (900 - 51 - 17) / 7 = 118, which leaves 6 pixels
				// unused.
				int w = getClientArea().width - rowLabelWidth -
					sc.getVerticalBar().getSize().x;
				colWidth = w / numCalendarCols;
				sc.setMinSize(750, numCalendarRow*rowHeight+5);

				calendarCanvas.setSize(colWidth*numCalendarCols,
						(rowHeight * numCalendarRow)+5);
				GridData gd = (GridData) colHeaderComp.getLayoutData();
				gd.widthHint = colWidth*numCalendarCols;
				rightBounds = (colWidth *  numCalendarCols) + leftMargin;

				for(int i=0;i<links.length;i++){
					Hyperlink link = links[i];
					gd = (GridData) link.getLayoutData();
					gd.widthHint = colWidth;
					Dialog.shortenText(link.getText(), link);
				}

				colHeaderComp.layout();
				//update cell bounds based on new size
				setupCells();
				layout();

			}

			@Override
			public void controlMoved(ControlEvent e) {}
		});

		// The cursors are created after the grid; only mouse handlers read them, and those run
		// later.
		addTimeGrid();
		resizeCursorNS = new Cursor(getDisplay(), SWT.CURSOR_SIZENS);
		linkCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
	}

	@Override
	public void dispose(){
		// Releases the font, the cursors, the resize shell and several blended colors made in the
		// constructor, after the widget tree itself is gone.
		super.dispose();
		headerColor.dispose();
		rowLabelColor.dispose();
		blockColor.dispose();
		linkfont.dispose();
		linkColor.dispose();

		if(resizeShell!=null){
			resizeShell.dispose();
			resizeShell=null;
		}

		if(linkCursor != null){
			linkCursor.dispose();
		}

		if(resizeCursorNS != null){
			resizeCursorNS.dispose();
		}
	}

	/**
	 * Builds a header row of day links, then below it a vertically scrolled grid holding the time
	 * labels on the left and the drawing canvas on the right; it finishes by computing cells,
	 * wiring listeners and menus, and storing the scroller in sc, which controlResized reads.
	 */
	private void addTimeGrid() {
		Composite topComp = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		topComp.setLayout(gl);
		topComp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		topComp.setBackground(headerColor);
		topComp.setBackgroundMode(SWT.INHERIT_FORCE);

		//skip past the time lablels
		Label spacer = new Label(topComp, SWT.NONE);
		GridData sgd = new GridData();
		// Its width matches rowLabelWidth, so each day link sits above its own canvas column.
		sgd.widthHint = rowLabelWidth;
		spacer.setLayoutData(sgd);

		//now for day labels
		colHeaderComp = new Composite(topComp, SWT.NONE);
		gl = new GridLayout(numCalendarCols, true);
		gl.horizontalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		colHeaderComp.setLayout(gl);
		GridData gd = new GridData(SWT.DEFAULT, SWT.BOTTOM, true, false);
		gd.widthHint = colWidth * numCalendarCols;
		// The header is four times the font height tall.
		gd.heightHint = getFont().getFontData()[0].getHeight()*4;
		colHeaderComp.setLayoutData(gd);

		FormToolkit toolkit = new FormToolkit(getDisplay());
		links = new Hyperlink[numCalendarCols];

		for(int i =0; i < COLUMN_NAMES.length; i++){
			final String s = COLUMN_NAMES[i];
			// Captured so that each link's listener activates its own column.
			final int startx = i;

			Hyperlink link = toolkit.createHyperlink (colHeaderComp, s, SWT.None);
			link.setFont(linkfont);
			links[i] = link;
		    link.addHyperlinkListener(new HyperlinkAdapter() {
		    	@Override
		        public void linkActivated(HyperlinkEvent e) {
		    		// Turns on every quarter hour of the clicked day, from row 0 to row 95, then
		    		// drops the selection and rebuilds the blocks before repainting.
		    		activateRegions(new SchedulingRect(new Point(startx, 0), new Point(startx, numCalendarRow-1)));
		    		selectedSchedulingRect = null;
		    		setupCells();
		    		calendarCanvas.redraw();
		    	}
		    });
		    link.setBackground(headerColor);
		    link.setForeground(linkColor);

		    //underline on hover
		    link.setUnderlined(false);
		    link.addMouseTrackListener(new MouseTrackListener() {

				@Override
				public void mouseHover(MouseEvent e) {
				}

				@Override
				public void mouseExit(MouseEvent e) {
					link.setUnderlined(false);
				}

				@Override
				public void mouseEnter(MouseEvent e) {
					link.setForeground(colorPalette.getColor("SCHNEIDER_DARK_BLUE"));
					link.setUnderlined(true);
				}
			});

			GridData g = new GridData(SWT.CENTER, SWT.BOTTOM, false, true);
			g.widthHint = colWidth;
			link.setLayoutData(g);
		}


		ScrolledComposite c1 = new ScrolledComposite(this, SWT.V_SCROLL);
		c1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sgl = new GridLayout();
		sgl.verticalSpacing = 0;
		c1.setLayout(sgl);
		c1.setExpandHorizontal(true);
		c1.setExpandHorizontal(false);

		// Except on Linux, the scroll bar steps 25 pixels, and every mouse-wheel event anywhere on
		// the display hands the control under the cursor to ScrollManager.
		if (!System.getProperty("os.name").equals("Linux")) {
			c1.getVerticalBar().setIncrement(25);

			// add display level filter for mouse wheel
			Display.getDefault().addFilter(SWT.MouseWheel, new Listener() {
				@Override
				public void handleEvent(Event event) {
					ScrollManager.getInstance().registerScrollable(Display.getDefault().getCursorControl());
				}
			});
		}
		timeGrid = new Composite(c1, SWT.NONE);
		GridLayout tgl = new GridLayout(2, false);
		tgl.horizontalSpacing = 0;
		tgl.verticalSpacing = 0;
		tgl.marginHeight = 0;
		tgl.marginWidth = 0;

		timeGrid.setLayout(tgl);
		GridData tgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		timeGrid.setLayoutData(tgd);

		c1.setContent(timeGrid);
		c1.setExpandHorizontal(true);
		c1.setExpandVertical(true);
		c1.setMinSize(numCalendarCols * colWidth + rowLabelWidth, numCalendarRow*rowHeight);

		//Label column header offset, used to align time label rows with the column rows
		spacer = new Label(timeGrid, SWT.NONE);
		gd = new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false);
		gd.heightHint = 0;
		spacer.setLayoutData(gd);
		spacer = new Label(timeGrid, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		gd.heightHint = 0;
		spacer.setLayoutData(gd);

		Composite rowLabelsComp = new Composite(timeGrid, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.DEFAULT, false, false);
		gd.widthHint = rowLabelWidth;
		rowLabelsComp.setLayoutData(gd);
		gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		rowLabelsComp.setLayout(gl);
		rowLabelsComp.setBackground(rowLabelColor);
		rowLabelsComp.setBackgroundMode(SWT.INHERIT_FORCE);

		//now time pane rows
		Calendar cal = Calendar.getInstance();
		// Each of the 96 labels is one row tall; the calendar advances 15 minutes per row, and
		// every fourth label shows the hour, so row 36 shows 09:00.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		for(int i =0; i < numCalendarRow; i++){
			Label l = new Label(rowLabelsComp, SWT.NONE);
			GridData g = new GridData(SWT.RIGHT, SWT.TOP, true, false);
			g.heightHint = rowHeight;
			l.setLayoutData(g);

			if(i%4 == 0){
				l.setText(sdf.format(cal.getTime()));
				// Each hour label draws a gray rule along its own top edge, matching the full-hour
				// lines on the canvas.
				l.addPaintListener(new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						Rectangle bounds = ((Label)e.widget).getBounds();
						e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
						e.gc.drawLine(0,0, bounds.width, 0);
					}
				});
			}
			cal.add(Calendar.MINUTE, 15);
		}
		// Also draws the hour rules on the label composite itself, starting COL_HEADER_OFFSET
		// pixels left of each fourth child so that they reach past the label margins.
		rowLabelsComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Control[] children = ((Composite)e.widget).getChildren();
				Composite c = ((Composite)e.widget);
				GridLayout gl = (GridLayout) c.getLayout();
				e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
				for(int i =0;i <children.length;i++){
					Control control = children[i];
					Rectangle bounds = control.getBounds();
					if(i%4 == 0){
						e.gc.drawLine(bounds.x - gl.horizontalSpacing-COL_HEADER_OFFSET, bounds.y, bounds.x+bounds.width+gl.horizontalSpacing, bounds.y);
					}
				}
			}
		});

		// Double buffering keeps the frequent full repaints during drags from flickering.
		calendarCanvas = new Canvas(timeGrid, SWT.DOUBLE_BUFFERED | SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.exclude = false;
		calendarCanvas.setLayoutData(gd);
		calendarCanvas.setSize(colWidth*numCalendarCols, rowHeight*numCalendarRow);

		// setupCells has to run before any listener can fire, since hit tests read calendarCells;
		// sc is assigned last.
		setupCells();
		setupColHeaderBounds();
		addListeners();
		setupContextMenu();
		setupTooltip();
		sc = c1;
		calendarCanvas.pack();
	}


	private class SchedPaintListener implements PaintListener {

		/**
		 * Paints in layers: a label-colored background, white for the seven columns, grid lines,
		 * the stored blocks, the drag preview, and finally the selected block on top.
		 */
		@Override
		public void paintControl(PaintEvent e) {
			final GC gc = e.gc;
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			gc.setBackground(rowLabelColor);
			gc.fillRectangle(0, 0, calendarCanvas.getBounds().width,calendarCanvas.getBounds().height);
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, colWidth*numCalendarCols,calendarCanvas.getBounds().height);
			// Row lines go from 0 to 96 inclusive; every fourth one (the hour) is solid, the
			// remaining even ones (the half hour) are faint, and odd rows (quarter past and
			// quarter to) get no line.
			for(int i =0; i < numCalendarRow+1;i++){
				int ypos = topMargin+ (i*rowHeight);
				if(i%4 == 0){
					gc.drawLine(leftMargin, ypos, rightBounds, ypos);
				}else if(i%2 == 0){
					gc.setAlpha(50); //lighter line on the half hour
					gc.drawLine(leftMargin, ypos, rightBounds, ypos);
					gc.setAlpha(255);
				}
			}
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			// Eight vertical lines bound the seven columns.
			for(int i =0; i < numCalendarCols+1;i++){
				int xpos = leftMargin+ (i*colWidth);
				gc.drawLine(xpos, topMargin, xpos, bottomBounds);
			}

			// The selected block is skipped here and drawn last, so its color is not covered by
			// the others.
			for(SchedulingRect sr : contiguousBlocks){
				if(!sr.equals(selectedSchedulingRect)){
					drawTimeBlock(gc, sr, blockColor);
				}
			}

			for(SchedulingRect sr : selectionBlocks){
				if(!sr.equals(selectedSchedulingRect)){
					drawTimeBlock(gc, sr, colorPalette.getColor("SCHNEIDER_DARK_ORANGE"));
				}
			}

			if(selectedSchedulingRect != null){
				drawTimeBlock(gc, selectedSchedulingRect, selectedColor);
			}


		}
	}

	/**
	 * Turns every cell of the week on in scheduleBuf, clears the selection and rebuilds the
	 * blocks; disableAll below does the reverse with deactivateRegions.
	 */
	public void enableAll(){
		activateRegions(new SchedulingRect(new Point(0, 0), new Point(numCalendarCols-1, numCalendarRow-1)));
		selectedSchedulingRect = null;
		setupCells();
		calendarCanvas.redraw();
	}

	public void disableAll(){
		deactivateRegions(new SchedulingRect(new Point(0, 0), new Point(numCalendarCols-1, numCalendarRow-1)));
		selectedSchedulingRect = null;
		setupCells();
		calendarCanvas.redraw();
	}

	private void setupContextMenu() {
		// Right-click menu: on an empty cell it offers a new block, and on a block it offers edit
		// and remove; remove acts on selectedSchedulingRect, which mouseDown sets to the block
		// under the press.
		calendarCanvas.addListener(SWT.MenuDetect, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				calendarCanvas.redraw();
				// MenuDetect reports display coordinates, so they are converted to canvas
				// coordinates before hit testing.
				final Point calpt = calendarCanvas.toControl(event.x, event.y);
				final SchedulingRect block = isInScheduleBlock(calpt.x, calpt.y);
				final Menu menu = new Menu(getShell(), SWT.POP_UP);
				if(block == null){
					MenuItem newSched = new MenuItem(menu, SWT.PUSH);
					newSched.setText(Messages.AdvSchedulingComposite_NewSchedMenu);
					newSched.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							Point p = Display.getDefault().getCursorLocation();
							// A new block starts as the single cell under the click, and the
							// dialog then sets its real times.
							Point cell = getCellForPixelPosition(calpt.x, calpt.y);
							doEdit(new SchedulingRect(cell, cell), p.x, p.y);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
				}else{
					MenuItem edit = new MenuItem(menu, SWT.PUSH);
					edit.setText(Messages.AdvSchedulingComposite_EditSchedMenu);
					edit.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							Point p = Display.getDefault().getCursorLocation();
							doEdit(block, p.x, p.y);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {}
					});

					MenuItem delete = new MenuItem(menu, SWT.PUSH);
					delete.setText(Messages.AdvSchedulingComposite_RemoveSchedMenu);
					delete.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							// Passing force skips the delete-box check, so whichever block is
							// currently selected is removed.
							deleteBlock(e.x,e.y,true);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
				}

				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
				// Runs a nested event loop until the menu closes, so the menu can be disposed
				// right afterwards.
				while (!menu.isDisposed() && menu.isVisible()) {
					if (!Display.getDefault().readAndDispatch())
						Display.getDefault().sleep();
				}
				menu.dispose();

			}
		});

	}

	/**
	 * Opens the time dialog at the given screen point; on OK the dialog itself writes the buffer
	 * and rebuilds the blocks, so only a repaint is left to do here.
	 */
	private void doEdit(SchedulingRect block, int x, int y) {
		EnterScheduleDialog cd = new EnterScheduleDialog(getShell(), block, new Point(x,y));
		if(cd.open() == Window.OK){
			calendarCanvas.redraw();
		}
	}

	private void setupTooltip() {
		// Closes the current tooltip shell on any press, move or exit over the canvas.
		final Listener labelListener = new Listener() {

			public void handleEvent(Event event) {
				if ((tooltiplabel == null) || tooltiplabel.isDisposed())
					return;
				Shell shell = tooltiplabel.getShell();
				switch (event.type) {
					case SWT.MouseDown:
					case SWT.MouseMove:
					case SWT.MouseExit: {
						shell.dispose();
						break;
					}
				}
			}
		};

		calendarCanvas.addListener(SWT.MouseHover, new Listener() {

			Shell tip = null;
			@Override
			public void handleEvent(Event event) {
				// A hover outside every block does nothing.
				SchedulingRect block = isInScheduleBlock(event.x, event.y);
				if(block == null){
					event.doit = false;
					return;
				}
				if(tip != null && !tip.isDisposed())
					tip.dispose();

				tip = new Shell(getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
				tip.setBackground( getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND) );
				FillLayout layout = new FillLayout();
				layout.marginWidth = 2;
				tip.setLayout (layout);
				tooltiplabel = new Label (tip, SWT.NONE);
				tooltiplabel.setForeground (getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				tooltiplabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

				// Over the delete box the tip names the remove action; elsewhere it shows the day
				// and the time range, such as the day name followed by 09:15-10:15.
				if(block.getDeleteBounds().contains(event.x,event.y)){
					tooltiplabel.setText(Messages.AdvSchedulingComposite_RemoveSchedX);
				}else{
					tooltiplabel.setText(block.getDayLabel()+" - "+block.getLabel());
				}
				calendarCanvas.addListener(SWT.MouseExit, labelListener);
				calendarCanvas.addListener(SWT.MouseDown, labelListener);
				calendarCanvas.addListener(SWT.MouseMove, labelListener);
				Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);

				tip.setBounds(Display.getDefault().getCursorLocation().x+16,Display.getDefault().getCursorLocation().y+16, size.x, size.y);
				tip.setVisible(true);

				// Nested event loop: this handler returns only after labelListener has disposed
				// the tip.
				while(!tip.isDisposed() && tip.isVisible()){
					if(!Display.getDefault().readAndDispatch())
						Display.getDefault().sleep();
				}
				tip.dispose();
			}
		});

	}

	/**
	 * Records a text-sized rectangle for each day name, placed COL_HEADER_OFFSET pixels above the
	 * grid top at the left edge of its column.
	 */
	private void setupColHeaderBounds() {
		int daysYPos = topMargin - COL_HEADER_OFFSET;
		for(int i = 0; i < numCalendarCols; i++){
			int xpos = leftMargin +(i*colWidth);
			Point size = getTextSize(COLUMN_NAMES[i]);
			colHeaderBounds.add(new Rectangle(xpos, daysYPos, size.x, size.y));
		}
	}

	private Point getTextSize(String text) {
		// Measures text with a temporary display GC, which is disposed before returning.
		GC gc = new GC(Display.getDefault());
		Point size = gc.textExtent(text);
		gc.dispose();
		return size;
	}

	/**
	 * Returns true if the cell at given coordinates is selected, false
	 * otherwise.
	 *
	 * @param cdx - calendar cell x coordinate
	 * @param rdx - calendar cell y coordinate
	 * @return
	 */
	private boolean isCellSelected(int cdx, int rdx){
		return selectedCells[cdx][rdx];
	}

	/**
	 * Groups the selected cells into vertical runs with the same scan as setupCells, but reads
	 * selectedCells and fills selectionBlocks.
	 */
	private void setupSelectedCells(){
		selectionBlocks.clear();
		// The (-1,-1) corners mark that no run is open yet.
		SchedulingRect sr = new SchedulingRect(new Point(-1, -1), new Point(-1,-1));
		for(int cdx = 0; cdx < numCalendarCols; cdx++){
			Point latestCell = new Point(-1,-1);
			for(int rdx = 0; rdx < numCalendarRow; rdx++){
				if(isCellSelected(cdx, rdx)){
					if(sr.start.x == -1){
						sr.start = new Point(cdx, rdx);
						sr.finish = new Point(cdx, rdx);
						latestCell.x = cdx;
						latestCell.y = rdx;
					}else if(cdx == latestCell.x && rdx==(latestCell.y+1)){
						sr.finish = new Point(cdx, rdx);
						latestCell.x = cdx;
						latestCell.y = rdx;
					}else{
						selectionBlocks.add(sr);
						sr = new SchedulingRect(new Point(-1, -1), new Point(-1,-1));
						sr.start = new Point(cdx, rdx);
						sr.finish = new Point(cdx, rdx);
						latestCell.x = cdx;
						latestCell.y = rdx;
					}
				}
			}
		}
		if(!sr.start.equals(new Point(-1,-1))){
			selectionBlocks.add(sr);
		}

	}


	/**
	 * Rebuilds every cell rectangle from the current geometry, then scans scheduleBuf column by
	 * column, top to bottom, collecting each unbroken vertical run of active cells as one block.
	 */
	private void setupCells(){
		contiguousBlocks.clear();
		for(int cdx = 0; cdx < numCalendarCols; cdx++){
			Rectangle[] rows = calendarCells[cdx];
			for(int rdx = 0; rdx < rows.length; rdx++ ){
				int xpos = leftMargin+ (cdx * colWidth);
				int ypos = topMargin+ (rdx * rowHeight);
				calendarCells[cdx][rdx] = new Rectangle(xpos, ypos, colWidth, rowHeight);
			}
		}

		// A run grows only while the next active cell lies directly below the last one in the same
		// column, and a gap or a new column closes it; with rows 4-7 and 10-11 active in column 0,
		// the blocks are (0,4)-(0,7) and (0,10)-(0,11). latestCell is reset for each column, so no
		// run crosses from one day into the next.
		SchedulingRect sr = new SchedulingRect(new Point(-1, -1), new Point(-1,-1));
		for(int cdx = 0; cdx < numCalendarCols; cdx++){
			Point latestCell = new Point(-1,-1);
			for(int rdx = 0; rdx < numCalendarRow; rdx++){
				if(isCellActive(cdx, rdx)){
					if(sr.start.x == -1){
						sr.start = new Point(cdx, rdx);
						sr.finish = new Point(cdx, rdx);
						latestCell.x = cdx;
						latestCell.y = rdx;
					}else if(cdx == latestCell.x && rdx==(latestCell.y+1)){
						sr.finish = new Point(cdx, rdx);
						latestCell.x = cdx;
						latestCell.y = rdx;
					}else{
						contiguousBlocks.add(sr);
						sr = new SchedulingRect(new Point(-1, -1), new Point(-1,-1));
						sr.start = new Point(cdx, rdx);
						sr.finish = new Point(cdx, rdx);
						latestCell.x = cdx;
						latestCell.y = rdx;
					}
				}
			}
		}
		// The last open run is added after the scan; if no cell is active, the list stays empty.
		if(!sr.start.equals(new Point(-1,-1))){
			contiguousBlocks.add(sr);
		}
		// Exposes the geometry and the live block list through the canvas data map under these
		// keys.
		calendarCanvas.setData("NUMROWS",numCalendarRow);
		calendarCanvas.setData("NUMCOLS",numCalendarCols);
		calendarCanvas.setData("COLWIDTH",colWidth);
		calendarCanvas.setData("ROWHEIGT",rowHeight);
		calendarCanvas.setData("SCHEDULE_BLOCK",contiguousBlocks);

	}



	/**
	 * Draws a time block with the given graphics context.
	 * @param gc
	 * @param block - the SchedulingRect to draw
	 */
	private void drawTimeBlock(GC gc, SchedulingRect block, Color c){
		// Draws a translucent rounded body at alpha 170 with an opaque outline, then solid handle
		// strips; each strip's rounded fill is squared off on its inner half, so only its outer
		// corners stay round.
		int curve = 10;
		gc.setAdvanced(true);
		Rectangle bounds = block.getBounds();
		gc.setBackground(c);
		gc.setForeground(c);
		gc.setAlpha(170);
		gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, curve, curve);
		gc.setAlpha(255);
		gc.setBackgroundPattern(null);
		gc.drawRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, curve, curve);
		Rectangle dragb = block.getBottomDragonBounds();
		gc.fillRoundRectangle(dragb.x, dragb.y, dragb.width, dragb.height, curve, curve);
		gc.fillRectangle(dragb.x, dragb.y, dragb.width, dragb.height/2);
		gc.setBackground(c);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		Rectangle topdragb = block.getTopDragonBounds();
		gc.fillRoundRectangle(topdragb.x, topdragb.y, topdragb.width, topdragb.height, curve, curve);
		gc.fillRectangle(topdragb.x, topdragb.y+(topdragb.height/2), topdragb.width, topdragb.height/2);
		Rectangle db = block.getDeleteBounds();

		// The delete box gets a light white wash only when the hover handler has set
		// activeDeleteBounds to this block's box.
		if((activeDeleteBounds != null) && activeDeleteBounds.equals(db) ){
			gc.drawRoundRectangle(db.x, db.y, db.width, db.height, curve, curve);
			gc.setAlpha(64);
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRoundRectangle(db.x, db.y, db.width, db.height, curve, curve);
		}
		gc.setAlpha(255);
		gc.setBackground(c);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		gc.drawText("x",  db.x+7,  db.y, true);
		String label = block.getLabel();
		Point ext = gc.textExtent(label);
		// The time label is drawn only if it fits in the top strip beside the delete box;
		// otherwise the block shows just the x.
		if(ext.x < block.getTopDragonBounds().width-db.width){
			gc.drawText(label,  bounds.x+3,  bounds.y, true);
		}
	}

	private void addListeners(){
		calendarCanvas.addPaintListener(new SchedPaintListener());
		calendarCanvas.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				// A single press first selects the block under it, or clears the selection if
				// there is none; this happens for every mouse button.
				if(e.count == 1){
					selectedSchedulingRect = getSelectedSchedulingBlock(e.x,e.y);
					if(e.button == 1){
						// A left press on the selected block's delete box removes the block and
						// ends the handling here.
						if(!deleteBlock(e.x, e.y, false)){
							startPoint = endPoint = getCellForPixelPosition(e.x,e.y);
							// A press on either handle strip starts a resize; otherwise a press on
							// a block body starts a move.
							resizingSchedulingRect = isInDragonBounds(e.x,e.y);
							if(resizingSchedulingRect == null){
								movingSchedulingRect = isInMovinBounds(e.x,e.y);
								calendarCanvas.redraw();
							}else{
								if(isInTopDragonBounds(e.x, e.y)!=null){
									resizingFromTop = true;
								}

								// The block leaves contiguousBlocks and its cells are cleared in
								// scheduleBuf for the whole drag, so hit tests no longer find it
								// there; mouseUp activates its final cells again.
								if(contiguousBlocks.remove(resizingSchedulingRect)){
									deactivateRegions(resizingSchedulingRect);
								}
							}

							// A press on an empty cell starts a new block.
							if(movingSchedulingRect == null && resizingSchedulingRect == null){
								SchedulingRect selected = isInScheduleBlock(e.x,e.y);
								if(startPoint != null && selected == null){
									creatingNew  = true;
								}
							}else if(movingSchedulingRect != null){
								if(contiguousBlocks.remove(movingSchedulingRect)){
									deactivateRegions(movingSchedulingRect);
								}
								movingMouseDown = new Point(e.x, e.y);
								// Offset from the block top to the pointer, used by moveBlock to
								// keep the grab point steady.
								movingMouseDownToTop = movingMouseDown.y - movingSchedulingRect.getBounds().y;
							}
						}
					}else if(e.button == 2){
						rightClickLocation = new Point(e.x, e.y);
					}
				}else if(e.count == 2){
					// SWT sends a second mouseDown for a double click; ending the gesture here
					// leaves mouseDoubleClick to open the editor.
					mouseUp(e);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// quick edit a block of schedule
				SchedulingRect block = selectedSchedulingRect;
				// With no block selected, the editor starts from the single cell under the
				// pointer.
				if(block==null){
					Point cell = getCellForPixelPosition(e.x,e.y);
					block = new SchedulingRect(cell,new Point(cell.x,cell.y));
				}
				Point p = calendarCanvas.toDisplay(e.x, e.y);
				doEdit(block,p.x, p.y);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				startPoint = endPoint = null;
				// Writes the dragged cells back into scheduleBuf, clears their preview, rebuilds
				// both block lists, and keeps the selection only if the block still exists on its
				// own; if it touched a neighbour, setupCells merges the two, no block equals it,
				// and the selection is cleared.
				if(resizingSchedulingRect!= null){
					activateRegions(resizingSchedulingRect);
					deselectRegions(resizingSchedulingRect);
					setupCells();
					setupSelectedCells();
					updateCurrentSelection(resizingSchedulingRect);
				}
				if(movingSchedulingRect!=null){
					activateRegions(movingSchedulingRect);
					deselectRegions(movingSchedulingRect);
					setupCells();
					setupSelectedCells();
					updateCurrentSelection(movingSchedulingRect);
				}

				resizingSchedulingRect = null;
				movingSchedulingRect = null;
				movingMouseDown = null;
				creatingNew = false;
				flippedOnResizing = false;
				resizingFromTop = false;
				calendarCanvas.redraw();
			}
		});

		calendarCanvas.addMouseMoveListener(new MouseMoveListener() {


			@Override
			public void mouseMove(MouseEvent e) {
				// Resizing: endPoint is null when the pointer leaves the cells, and resizeBlock
				// then ignores the move.
				if(resizingSchedulingRect!=null){
					endPoint = getCellForPixelPosition(e.x, e.y);

					//check if at an edge and should scroll
					Point cl = Display.getDefault().getCursorLocation();
					// The test point is one row below the pointer, so scrolling starts just before
					// the edge; a point still outside scrolls one row up when it is above the top
					// and one row down otherwise. With a 500-pixel client area and the pointer at
					// 490, the test point is 508, dy is 8, and the view moves down 18 pixels.
					Point sccl = sc.toControl(cl);
					sccl.y = sccl.y+rowHeight;
					if(!sc.getClientArea().contains(sccl)){
						//need to scroll by one row
						int dy = sccl.y - sc.getClientArea().height;
						if(dy < 0){
							dy = -1*rowHeight;
						}else{
							dy = rowHeight;
						}
						Point newOrigin = new Point(sc.getOrigin().x,sc.getOrigin().y + dy);
						sc.setOrigin(newOrigin);
					}

					setCursor(resizeCursorNS);
					// From the top, the dragged row becomes the new start and the block's finish
					// stays fixed; from the bottom, only the row of endPoint matters to
					// resizeBlock.
					if(resizingFromTop){
						resizeBlock(endPoint, resizingSchedulingRect.finish);
					}else{
						resizeBlock(startPoint, endPoint);
					}
					setResizeLabel();
				}else if(movingSchedulingRect!=null){
					endPoint = getCellForPixelPosition(e.x, e.y);
					// Once the pointer leaves the visible area, the view scrolls by the pointer's
					// distance above the top edge, or otherwise by its y minus the area height.
					if(endPoint != null){
						moveBlock(endPoint, new Point(e.x, e.y));
						//check if at an edge and should scroll
						Point cl = Display.getDefault().getCursorLocation();
						Point sccl = sc.toControl(cl);
						if(!sc.getClientArea().contains(sccl)){
							//need to scroll
							Point newOrigin = null;
							if(sccl.y < sc.getClientArea().y){
								int dy = sc.getClientArea().y - sccl.y;
								newOrigin = new Point(sc.getOrigin().x,sc.getOrigin().y - dy);
							}else{
								int dy = sccl.y - sc.getClientArea().height;
								newOrigin = new Point(sc.getOrigin().x,sc.getOrigin().y + dy);
							}
							sc.setOrigin(newOrigin);
						}
					}
				}else if(creatingNew){
					// A creation press becomes a one-cell resizing block on the first move, so
					// later moves take the resize branch with creatingNew still set.
					resizeBlock(startPoint, startPoint);
				}else{ //just hovering
					// Hover: over a handle strip, the delete box is highlighted or the resize
					// cursor is shown; elsewhere the cursor and the resize label are reset, and
					// the canvas repaints while over a delete box and once more on leaving it.
					Point p = new Point(e.x,e.y);
					boolean curChange = false;
					boolean activeDelete = false;
					SchedulingRect b = isInDragonBounds(e.x,e.y);
					if(b != null){
						Rectangle rect = b.getDeleteBounds();
						if(rect.contains(p)){
							activeDeleteBounds = rect;
							activeDelete = true;
						}else{
							setCursor(resizeCursorNS);
							curChange = true;
						}
					}

					if(!curChange){
						setCursor(null);
						removeResizeLabel();
					}
					if(activeDelete){
						calendarCanvas.redraw();
					}else{
						boolean needUpdate = false;
						if(activeDeleteBounds!=null){
							needUpdate = true;
						}
						activeDeleteBounds = null;
						if(needUpdate)
							calendarCanvas.redraw();
					}
				}
			}
		});

	}

	protected void removeResizeLabel() {
		if(resizeShell!=null){
			resizeShell.dispose();
			resizeShell=null;
		}
	}

	/**
	 * On the first call of a resize, creates the floating shell and runs a nested event loop, so
	 * that call returns only once the shell is disposed or hidden; later mouse moves re-enter this
	 * method and, with the shell present, only refresh its text and, while the pointer is inside
	 * the scroller, move it beside the cursor.
	 */
	protected void setResizeLabel() {
		Point cl = Display.getDefault().getCursorLocation();
		if(resizeShell == null){
			resizeShell = new Shell(getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
			resizeShell.setLayout(new FillLayout());
			resizeHelperLabel = new Label(resizeShell,SWT.NONE);
			resizeHelperLabel.setText(resizingSchedulingRect.getLabel());
			resizeShell.setBackground( getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND) );
			resizeHelperLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			resizeHelperLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			Point size = resizeShell.computeSize (SWT.DEFAULT, SWT.DEFAULT);
			resizeShell.setBounds(Display.getDefault().getCursorLocation().x+16,Display.getDefault().getCursorLocation().y+16, size.x, size.y);
			resizeShell.setVisible(true);
			while(resizeShell != null && !resizeShell.isDisposed() && resizeShell.isVisible()){
				if(!Display.getDefault().readAndDispatch()){
					Display.getDefault().sleep();
				}
			}
		}
		if(resizingSchedulingRect!=null){
			resizeHelperLabel.setText(resizingSchedulingRect.getLabel());
			if(sc.getClientArea().contains(sc.toControl(cl))){
				resizeShell.setLocation(cl.x+3, cl.y);
			}
		}
	}

	/**
	 * Selects a new rectangle over the same Point objects only if block still matches a rebuilt
	 * block exactly; otherwise the selection ends up null.
	 */
	private void updateCurrentSelection(SchedulingRect block) {
		selectedSchedulingRect = null;
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.equals(block)){
				selectedSchedulingRect = new SchedulingRect(block.start, block.finish);
				break;
			}
		}
	}

	/**
	 * Returns a new rectangle that shares the block's Point objects, so in-place row edits during
	 * a resize also move the selection outline; returns null when the point hits no block.
	 */
	private SchedulingRect getSelectedSchedulingBlock(int x, int y) {
		SchedulingRect block = null;
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.getBounds().contains(x, y)){
				block = new SchedulingRect(sr.start, sr.finish);
				break;
			}
		}
		return block;
	}

	/**
	 * Returns true if the indicated cell is provisioned in the schedule
	 * buffer. A provisioned cell is stored as a cleared bit, so the
	 * state is true when the bit is zero.
	 *
	 * @param column - calendar cell x coordinate
	 * @param row - calendar cell y coordinate
	 * @return
	 */
	private boolean isCellActive(int column, int row) {
		// Each day takes 24 hex digits plus one delimiter, 25 characters in all; a digit covers
		// one hour and its bit row % 4 covers one quarter hour, lowest bit first. Column 2, row 37
		// (09:15) reads character 2 × 25 + 9 = 59, bit 1.
		int bytesPerDay = 96 / 4 + 1; // 24 hex digits per day plus the delimiter
		int nibbleIdx = (column * bytesPerDay) + (row / 4);
		String nibbleChar = scheduleBuf.substring(nibbleIdx, nibbleIdx + 1);
		int nibbleVal = Integer.parseInt(nibbleChar, 16); // 16 = Inputsize:Hex
		int bitPos = row % 4;
		boolean result = ((nibbleVal & (1<<bitPos)) == 0);
		return result;
	}

	private void setCellState(int column, int row, boolean state) {
		int bytesPerDay = 96 / 4 + 1; // 24 hex digits per day plus the delimiter
		int nibbleIdx = (column * bytesPerDay) + (row / 4);
		String nibbleChar = scheduleBuf.substring(nibbleIdx, nibbleIdx + 1);
		int nibbleVal = Integer.parseInt(nibbleChar, 16); // 16 = Inputsize:Hex
		int bitPos = row % 4;

		// Active clears the bit and inactive sets it; with digit F at row 37, activating gives 15
		// & ~2 = 13, which is written back as D.
		if (state){
			nibbleVal &= ~(1 << bitPos);
		} else {
			nibbleVal |= 1 << bitPos;
		}

		// A value from 0 to 15 gives one hex character, so the buffer length never changes.
		nibbleChar = Integer.toHexString(nibbleVal).toUpperCase();
		scheduleBuf.replace(nibbleIdx, nibbleIdx + 1, nibbleChar);
	}

	/**
	 * Returns the first block, in contiguousBlocks order, whose top or bottom strip contains the
	 * point.
	 */
	private SchedulingRect isInDragonBounds(int x, int y){
		Point p = new Point(x,y);
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.getBottomDragonBounds().contains(p) || sr.getTopDragonBounds().contains(p)){
				return sr;
			}
		}
		return null;
	}
	private SchedulingRect isInTopDragonBounds(int x, int y){
		Point p = new Point(x,y);
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.getTopDragonBounds().contains(p)){
				return sr;
			}
		}
		return null;
	}
	/**
	 * Returns the block whose whole rectangle contains the point, or null.
	 */
	protected SchedulingRect isInScheduleBlock(int x, int y){
		Point p = new Point(x,y);
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.getBounds().contains(p)){
				return sr;
			}
		}
		return null;
	}
	protected SchedulingRect isMouseDownOnTopDragonBounds(int x, int y){
		Point p = new Point(x,y);
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.getTopDragonBounds().contains(p)){
				return sr;
			}
		}
		return null;
	}
	/**
	 * Counts a body hit only: the point must avoid both strips, so a press on a handle resizes
	 * rather than moves.
	 */
	protected SchedulingRect isInMovinBounds(int x, int y) {
		Point p = new Point(x, y);
		for(SchedulingRect sr : contiguousBlocks){
			if(sr.getBounds().contains(p) && !sr.getTopDragonBounds().contains(p)
										  && !sr.getBottomDragonBounds().contains(p)){
				return sr;
			}
		}
		return null;
	}

	/**
	 * Linear search over every cell; Rectangle.contains includes the left and top edges but not
	 * the right and bottom ones, so a point on a shared border maps to one cell, and points right
	 * of the seventh column or below row 95 give null.
	 */
	private Point getCellForPixelPosition(int x, int y){
		Point p = new Point(x,y);
		for(int colIdx=0;colIdx < calendarCells.length;colIdx++){
			Rectangle[] row = calendarCells[colIdx];
			for(int rowIdx = 0 ;rowIdx < row.length; rowIdx++){
				Rectangle cell = row[rowIdx];
				if(cell.contains(p)){
					return new Point(colIdx, rowIdx);
				}
			}
		}
		return null;
	}

	/**
	 * Acts only on the selected block: with force it always removes the block, otherwise only when
	 * the point lies in its delete box; returns whether any cells were cleared.
	 */
	private boolean deleteBlock(int x, int y, boolean force){
		Point p = new Point(x,y);
		boolean deleted = false;
		if(selectedSchedulingRect != null){
			if(force || selectedSchedulingRect.getDeleteBounds().contains(p)){
				deactivateRegions(selectedSchedulingRect);
				selectedSchedulingRect = null;
				setupCells();
				calendarCanvas.redraw();
				deleted = true;
			}
		}
		return deleted;
	}

	private void moveBlock(Point destinationCell, Point currentMousePoint){
		Point potentialCell = new Point(movingSchedulingRect.start.x, movingSchedulingRect.start.y);
		potentialCell.x = destinationCell.x;
		// The column follows the cell under the pointer, but the row comes from the pointer minus
		// the grab offset, which is where the block top would land: grabbed 30 pixels below its
		// top and dragged to y 400, the top lands at y 370, row 20. Above the canvas cellforpp is
		// null and the row stays unchanged.
		int adjustedY = currentMousePoint.y - movingMouseDownToTop;
		Point cellforpp = getCellForPixelPosition(currentMousePoint.x, adjustedY);
		if(cellforpp != null){ //cursor has to be inside the canvas space
			potentialCell.y = cellforpp.y;
		}

		// A move is refused if any row would fall outside 0-95; for example an 8-row block cannot
		// start at row 90, since it would end at 97, so the block stays where it was.
		if(canMove(potentialCell, movingSchedulingRect)){
			deselectRegions(movingSchedulingRect);
			movingSchedulingRect.setStartCell(potentialCell);
			selectRegions(movingSchedulingRect);
			setupSelectedCells();
			selectedSchedulingRect = new SchedulingRect(movingSchedulingRect.start, movingSchedulingRect.finish);
			calendarCanvas.redraw();
		}

	}

	private boolean canMove(Point destinationCell, SchedulingRect moving){
		// Tries the move on a temporary rectangle, so the real block is untouched when the move is
		// refused.
		SchedulingRect testMove= new SchedulingRect(moving.start, moving.finish);
		testMove.setStartCell(destinationCell);
		return inBounds(testMove);
	}

	private boolean inBounds(SchedulingRect sr){
		boolean out = ((sr.start.x >= 0) && (sr.start.x < numCalendarCols))
					&& ((sr.start.y >= 0) && (sr.start.y < numCalendarRow))
					&& ((sr.finish.x >= 0) && (sr.finish.x < numCalendarCols))
					&& ((sr.finish.y >= 0) && (sr.finish.y < numCalendarRow));
		return out;

	}

	/**
	 * Recomputes resizingSchedulingRect from the dragged cells and refreshes the preview. A
	 * creation drag may run in any direction and across days, so both corners are sorted; resizing
	 * an existing block changes only rows, keeps one edge fixed, and lets the dragged edge cross
	 * that fixed edge.
	 */
	private void resizeBlock(Point incomingStart, Point incomingEnd) {
		if(incomingEnd == null || incomingStart == null){
			return;
		}
		Point newStart = new Point(incomingStart.x, incomingStart.y);
		Point newEnd = new Point(incomingEnd.x, incomingEnd.y);

		if(creatingNew){
			if((incomingStart.y> incomingEnd.y)){
				newStart.y =  incomingEnd.y;
				newEnd.y = incomingStart.y;
			}
			if((incomingStart.x>incomingEnd.x)){
				newStart.x = incomingEnd.x;
				newEnd.x = incomingStart.x;
			}
		}

		// On the first call of a creation, the one-cell block becomes the resizing block.
		if(resizingSchedulingRect == null){
			resizingSchedulingRect = new SchedulingRect(newStart, newEnd);
			selectRegions(resizingSchedulingRect);
			setupSelectedCells();
			calendarCanvas.redraw();
		}else if(creatingNew){
			deselectRegions(resizingSchedulingRect);
			resizingSchedulingRect.start = newStart;
			resizingSchedulingRect.finish = newEnd;
			selectRegions(resizingSchedulingRect);
			setupSelectedCells();
			calendarCanvas.redraw();
		}else{
			deselectRegions(resizingSchedulingRect);
			// A top-edge drag mirrors the bottom case with finish.y fixed: block rows 10-14
			// dragged to row 16 become rows 14-16 with the flag set.
			if(resizingFromTop){
				if(newStart.y < resizingSchedulingRect.finish.y){
					// back above the fixed edge, which is the bottom again
					if(flippedOnResizing && newStart.y < resizingSchedulingRect.start.y){
						resizingSchedulingRect.finish.y = resizingSchedulingRect.start.y;
						flippedOnResizing = false;
					}
					//still larger than from bottom
					if(flippedOnResizing){
						resizingSchedulingRect.finish.y = newStart.y;
					}else{
						resizingSchedulingRect.start.y =  newStart.y;
					}
				}else if(newStart.y >= resizingSchedulingRect.finish.y){
					if(flippedOnResizing && (resizingSchedulingRect.start.y >= newStart.y)){
						flippedOnResizing = false;
					}else if(newStart.y > resizingSchedulingRect.finish.y){
						// the old bottom becomes the fixed top edge
						if(!flippedOnResizing){
							resizingSchedulingRect.start.y = resizingSchedulingRect.finish.y;
						}
						resizingSchedulingRect.finish.y = newStart.y;
						flippedOnResizing = true;
					}
				}
			}else{
				// Bottom-edge drag with start.y fixed: block rows 10-14 dragged to row 8 make the
				// old top the fixed bottom, giving rows 8-10 with flippedOnResizing set; dragging
				// on to row 12 passes the fixed edge again, restores start to 10, clears the flag
				// and gives rows 10-12.
				if(newEnd.y > resizingSchedulingRect.start.y){
					// back below the fixed edge, which is the top again
					if(flippedOnResizing && newEnd.y > resizingSchedulingRect.finish.y){
						resizingSchedulingRect.start.y = resizingSchedulingRect.finish.y;
						flippedOnResizing = false;
					}
					//still larger than from bottom
					if(flippedOnResizing){
						resizingSchedulingRect.start.y =  newEnd.y;
					}else{
						resizingSchedulingRect.finish.y = newEnd.y;
					}
				}else if(newEnd.y <= resizingSchedulingRect.start.y){
					if(flippedOnResizing && (resizingSchedulingRect.finish.y <= newEnd.y)){
						flippedOnResizing = false;
					}else if(newEnd.y < resizingSchedulingRect.start.y){
						// the old top becomes the fixed bottom edge
						if(!flippedOnResizing){
							resizingSchedulingRect.finish.y = resizingSchedulingRect.start.y;
						}
						resizingSchedulingRect.start.y =  newEnd.y;
						flippedOnResizing = true;
					}
				}
			}
			// The preview is redrawn only for a well-ordered block; otherwise the cells stay
			// deselected until the next move.
			if(resizingSchedulingRect.start.y <= resizingSchedulingRect.finish.y){
				selectRegions(resizingSchedulingRect);
				setupSelectedCells();
				calendarCanvas.redraw();
			}
		}


	}

	public Rectangle getNormalRect(Point start, Point finish) {
		// Uses the smaller x and y as the origin and puts the larger x and y into the width and
		// height fields: start (3,10) and finish (1,4) give (1,4,3,10).
		int leastX = start.x <= finish.x ? start.x : finish.x;
		int leastY = start.y <= finish.y ? start.y : finish.y;
		int diffX = leastX + Math.abs(start.x - finish.x);
		int diffY = leastY + Math.abs(start.y - finish.y);
		return new Rectangle(leastX, leastY, diffX, diffY);
	}

	private void selectRegions(SchedulingRect rect) {
		// Marks the inclusive cell range in selectedCells; when start.y > finish.y the row loop
		// does not run and nothing changes.
		Point start = rect.start;
		Point finish = rect.finish;
		for (int col = start.x; col <= finish.x; col++) {
			for (int row = start.y; row <= finish.y; row++) {
				selectCell(col, row, true);
			}
		}
	}

	private void deselectRegions(SchedulingRect rect) {
		Point start = rect.start;
		Point finish = rect.finish;
		for (int col = start.x; col <= finish.x; col++) {
			for (int row = start.y; row <= finish.y; row++) {
				selectCell(col, row, false);
			}
		}
	}


	private void selectCell(int col, int row, boolean state){
		selectedCells[col][row] = state;
	}

	private void activateRegions(SchedulingRect rect) {
		// Marks every cell in the inclusive range active in scheduleBuf; columns must be 0-6 and
		// rows 0-95, since the index arithmetic does no checks of its own.
		Point start = rect.start;
		Point finish = rect.finish;

		for (int col = start.x; col <= finish.x; col++) {
			for (int row = start.y; row <= finish.y; row++) {
				setCellState(col, row, true);
			}
		}

	}

	/**
	 * De-provision region based on the passed in SchedulingRectangle
	 * @param rect
	 */
	private void deactivateRegions(SchedulingRect rect){
		Point start = rect.start;
		Point finish = rect.finish;

		for(int row = start.y; row <= finish.y; row++){
			for(int col = start.x; col <= finish.x; col++){
				setCellState(col, row, false);
			}
		}
	}

	public boolean hasPendingSelection(){
		return !selectedRegions.isEmpty();
	}


	public String getSchedule(){
		// Rebuilds the seven tokens, writing each fully active day as a single 0 and filling any
		// missing token with 0; a week where only Monday is partly off comes back as 0, then
		// Monday's 24 digits, then five more 0 tokens.
		StringBuffer result = new StringBuffer();
		StringTokenizer strtok = new StringTokenizer(scheduleBuf.toString(),TOKEN_DELIMITER);
		for(int i = 0; i < 7; i++) { 	// a fully provisioned day is compressed to a single zero
			String tok = (strtok.hasMoreTokens()) ? strtok.nextToken() : ZERO;
			if (FULL_DAY.equals(tok)) result.append(ZERO);
			else result.append(tok);
			if (i < 6) result.append(TOKEN_DELIMITER);
		}
		return result.toString();
 	}

	private boolean isValidSchedule(String sched) {
		// Checks characters only, allowing spaces and hex digits in either case; the number and
		// length of tokens are left to formatSchedule.
		boolean result = true;
		//base check
		if (sched == null) {
			result = false;
		} else {
			for(int i = 0; i < sched.length() && result; i++) {
				char c = sched.charAt(i);
				result = (c == ' ' ||
					(c >= '0' && c <= '9') ||
					(c >= 'a' && c <= 'f') ||
					(c >= 'A' && c <= 'F'));
			}
		}
		return result;
	}

	private String formatSchedule(String sched) {
		// Always yields seven 24-digit tokens separated by single spaces: longer tokens are cut to
		// 24 digits, shorter ones are padded on the right with FULL_DAY digits, which makes the
		// missing hours active, and absent days become FULL_DAY. A token FF becomes FF followed by
		// 22 zero digits.
		StringBuffer iBuffer = new StringBuffer();
		StringTokenizer strtok = new StringTokenizer(sched,TOKEN_DELIMITER);
		for(int i = 0; i < 7; i++) {
			final String token = (strtok.hasMoreTokens()) ? strtok.nextToken() : FULL_DAY;
			if(token.length()>24){
				iBuffer.append(token.substring(0,24));
			}else if(token.length()<24){
				iBuffer.append(token).append(FULL_DAY.substring(0, 24-token.length()));
			}else{
				iBuffer.append(token);
			}
			if(i<6)iBuffer.append(TOKEN_DELIMITER);
		}
		return iBuffer.toString();
	}

	/**
	 * A block of cells from start to finish, both given as (column, row); its pixel geometry comes
	 * from calendarCells, so it changes after setupCells. getBounds accepts the corners in either
	 * order, while the labels and the region loops expect start.y <= finish.y.
	 */
	public class SchedulingRect {
		private Point start;
		private Point finish;

		public SchedulingRect(Point start, Point finish) {
			this.start = start;
			this.finish = finish;
		}

		public String getDayLabel(){
			return COLUMN_NAMES[start.x];
		}
		public int getCol(){
			return start.x;
		}

		/**
		 * Keeps the row span while moving the top cell; finish is rebuilt in the destination
		 * column, so a block always stays within one column.
		 */
		public void setStartCell(Point destinationCell) {
			int height = (finish.y - start.y);
			start = destinationCell;
			finish = new Point(start.x, start.y+height);
		}

		public void setFinishCell(Point finishCell) {
		}

		/**
		 * A five-pixel strip along the bottom edge of the block.
		 */
		public Rectangle getBottomDragonBounds() {
			Rectangle b = getBounds();
			return new Rectangle(b.x,b.y+b.height-5, b.width, 5);
		}

		public Rectangle getNormalRect() {
			int leastX = start.x <= finish.x ? start.x : finish.x;
			int leastY = start.y <= finish.y ? start.y : finish.y;
			int diffX = leastX + Math.abs(start.x - finish.x);
			int diffY = leastY + Math.abs(start.y - finish.y);
			return new Rectangle(leastX, leastY, diffX, diffY);
		}

		/**
		 * The height covers every row from start to finish inclusive: start (2,8) and finish
		 * (2,11) with colWidth 118 give x 236, y 144, width 118 and height 4 × 18 = 72.
		 */
		public Rectangle getBounds() {
			Rectangle startBounds = calendarCells[start.x][start.y];

			int colDiff = 0;
			int rowDiff = 0;

			if (start.y <= finish.y) {
				rowDiff = finish.y - start.y;
			} else {
				rowDiff = start.y - finish.y;
			}

			if (start.x <= finish.x) {
				colDiff = finish.x - start.x;
			} else {
				colDiff = start.x - finish.x;
			}

			return new Rectangle(startBounds.x, startBounds.y, startBounds.width+(colDiff*colWidth), (rowDiff*rowHeight)+rowHeight);
		}

		/**
		 * A 20-pixel box ending one pixel short of the start cell's right edge, as tall as the top
		 * strip; with cell x 236 and width 118 it starts at x 333.
		 */
		public Rectangle getDeleteBounds() {
			Rectangle startBounds = calendarCells[start.x][start.y];
			return new Rectangle(((startBounds.x+(startBounds.width-21))),startBounds.y,20,getTopDragonBounds().height);
		}
		/**
		 * The top strip is as tall as the label text plus 3 pixels, measured with a temporary
		 * display GC on every call.
		 */
		public Rectangle getTopDragonBounds() {
			Rectangle fullBounds = getBounds();
			GC gc = new GC(Display.getDefault());
			Point labelHeight = gc.textExtent(getLabel());
			gc.dispose();
			Rectangle topbounds = new Rectangle(fullBounds.x, fullBounds.y, fullBounds.width, labelHeight.y+3);
			return topbounds;
		}



		public String getLabel(){
			StringBuilder sb = new StringBuilder();
			// A span of 96 rows shows the all-day message; otherwise the label shows start and end
			// times, so rows 37 to 40 give 09:15-10:15.
			if(finish.y - start.y == numCalendarRow-1){
				sb.append(Messages.AdvSchedulingComposite_SchedAllDay);
			}else{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY,0);
				cal.set(Calendar.MINUTE,0);
				sb.append(getStartLabel()).append("-").append(getEndLabel());
			}
			return sb.toString();
		}

		public String getStartLabel(){
			StringBuilder sb = new StringBuilder();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			for(int rdx = 0; rdx < numCalendarRow; rdx++){
				if(rdx == start.y){
					sb.append(sdf.format(cal.getTime()));
					break;
				}
				cal.add(Calendar.MINUTE, 15);
			}
			return sb.toString();
		}

		/**
		 * The end time is the end of the finish row, 15 minutes after that row starts, so row 40
		 * gives 10:15 and row 95 gives 00:00.
		 */
		public String getEndLabel(){
			StringBuilder sb = new StringBuilder();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			for(int rdx = 0; rdx < numCalendarRow; rdx++){
				if(rdx == finish.y){
					cal.add(Calendar.MINUTE, 15);
					sb.append(sdf.format(cal.getTime()));
					break;
				}
				cal.add(Calendar.MINUTE, 15);
			}
			return sb.toString();
		}

		/**
		 * Returns today's calendar with the hour and minute of the start row; seconds and
		 * milliseconds keep the current time, and the dialog reads only hour and minute.
		 */
		public Calendar getStartTimeAsCal(){
			StringBuilder sb = new StringBuilder();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			for(int rdx = 0; rdx < numCalendarRow; rdx++){
				if(rdx == start.y){
					sb.append(sdf.format(cal.getTime()));
					break;
				}
				cal.add(Calendar.MINUTE, 15);
			}
			return cal;
		}
		public Calendar getEndTimeAsCal(){
			StringBuilder sb = new StringBuilder();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			for(int rdx = 0; rdx < numCalendarRow; rdx++){
				if(rdx == finish.y){
					cal.add(Calendar.MINUTE, 15);
					sb.append(sdf.format(cal.getTime()));
					break;
				}
				cal.add(Calendar.MINUTE, 15);
			}
			return cal;
		}

		/**
		 * Equal when both corners match by value; paint and updateCurrentSelection rely on this to
		 * compare blocks built at different times.
		 */
		@Override
		public boolean equals(Object o1){
			if(o1 == null || !(o1 instanceof SchedulingRect)){
				return false;
			}
			SchedulingRect s =  (SchedulingRect) o1;
			return s.start.equals(start) && s.finish.equals(finish);
		}
		@Override
		public int hashCode(){
			return super.hashCode();
		}
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("start idx:").append(start);
			sb.append(" finish idx:").append(finish );
			sb.append(" bounds:").append(getBounds());
			return sb.toString();
		}
	}


	/**
	 * Standalone test harness.
	 */
	public static void main(String[] args) {
		// Opens the editor with the default schedule in its own window and runs the event loop
		// until the window closes.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());

		new AdvSchedulingComposite(shell, DEFAULT_ALL_SCHEDULE);

		shell.setBounds(150, 150, 900, 700);
		shell.open();
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	/**
	 * Edits one block's start and end times within its day; the column never changes, and OK
	 * writes the result straight into scheduleBuf.
	 */
	public class EnterScheduleDialog extends Dialog{
		private SchedulingRect block;
		private Point location;
		private SchedulingCSpinner cstart;
		private SchedulingCSpinner cend;
		private Button allDay;
		protected EnterScheduleDialog(Shell parentShell, SchedulingRect block, Point location) {
			super(parentShell);
			this.block = block;
			this.location = location;
			setShellStyle(parentShell.getStyle() | SWT.RESIZE);
		}
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout(2,false));
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			area.setLayoutData(gd);

			allDay = new Button(area, SWT.CHECK);
			allDay.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 2, 1));
			allDay.setText(Messages.AdvSchedulingComposite_EditSchedAllDayLabel);
			// Checking the box sets both times to 00:00, which okPressed turns into rows 0 through
			// 95, the whole day; unchecking the box changes nothing.
			allDay.addSelectionListener(new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					// set the time to 0000
					if(allDay.getSelection()){
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cstart.setSelection(cal);
						cend.setSelection(cal);
					}
				}});

			Label l = new Label(area, SWT.NONE);
			l.setLayoutData(new GridData());
			l.setText(Messages.AdvSchedulingComposite_EditSchedStartTime);
			SelectionAdapter adapter = new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					updateAllDayButton();
				}

			};
			String format = "HH:mm";
			// Accepts H:mm or HH:mm from 0:00 to 23:59.
			String regex = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
			char sepChar = ':';
			String defaultText = "00:00";
			cstart = new SchedulingCSpinner(area, SWT.NONE, format, regex, defaultText, sepChar);
			cstart.setLayoutData(new GridData());

			// The dialog starts from the block's times, and the end spinner shows the end of the
			// finish row.
			cstart.setSelection(block.getStartTimeAsCal());
			cstart.addSelectionListener(adapter);

			l = new Label(area, SWT.NONE);
			l.setLayoutData(new GridData());
			l.setText(Messages.AdvSchedulingComposite_EditSchedEndTime);

			cend = new SchedulingCSpinner(area, SWT.NONE, format, regex, defaultText, sepChar);
			cend.setLayoutData(new GridData());
			cend.setSelection(block.getEndTimeAsCal());
			cend.addSelectionListener(adapter);

			updateAllDayButton();

			area.pack();
			return area;
		}
		/**
		 * The box is ticked exactly when both times read 00:00.
		 */
		private void updateAllDayButton() {
			if(cstart.getSelection().get(Calendar.HOUR_OF_DAY)== 0 && cstart.getSelection().get(Calendar.MINUTE) ==0
					&& cend.getSelection().get(Calendar.HOUR_OF_DAY)== 0&& cend.getSelection().get(Calendar.MINUTE) ==0){
				allDay.setSelection(true);
			}else{
				allDay.setSelection(false);
			}
		}
		@Override
		protected void configureShell(Shell newShell){
			super.configureShell( newShell);
			newShell.setText(Messages.AdvSchedulingComposite_EditSchedTitle);
		}
		/**
		 * Moves the dialog to the requested screen point once its shell exists.
		 */
		@Override
		public void create() {
			super.create();
			getShell().setLocation(location.x, location.y);
		}

		@Override
		protected void okPressed() {
			// Old cells are cleared before the new times are applied, so shrinking or shifting a
			// block within the day leaves no stray cells. Refused times leave the block as it was.
			Point start = parseTime(cstart.getSelection(), true);
			// There are three cases: a start row at or before the end row applies the new range;
			// an end of 00:00 parses to -1 and means the end of the day, row 95; any other end
			// before the start shows an error and keeps the dialog open. For example, 09:00-17:00
			// gives rows 36 to 67.
			Point finish = parseTime(cend.getSelection(), false);
			if(start.y <= finish.y || finish.y==-1){
				deactivateRegions(block);
				selectedSchedulingRect = null;
				block.start = start;
				block.finish = finish;
			}

			if(start.y <= finish.y){
				activateRegions(block); //assign provisioning
				selectedSchedulingRect = block;
				setupCells();
				setupSelectedCells();
				super.okPressed();
			}else if(finish.y==-1){
				block.finish.y = numCalendarRow-1;
				activateRegions(block); //assign provisioning
				selectedSchedulingRect = block;
				setupCells();
				setupSelectedCells();
				super.okPressed();
			}else{
				MessageDialog.openError(getShell(), Messages.AdvSchedulingComposite_EditSchedErrorTitle, Messages.AdvSchedulingComposite_EditSchedErrorMessage);
			}
		}
		/**
		 * Start minutes round down to the quarter hour, so 09:20 gives 9 × 4 + 1 = 37. The end
		 * time is exclusive, so one row is subtracted: 10:15 gives 41 - 1 = 40, and 00:00 gives
		 * -1.
		 */
		private Point parseTime(Calendar cal, boolean start) {
			Point point = new Point(block.start.x, 0);
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			if(start){
				point.y = (h*4) + (m/15);
			}else{
				point.y = ((h*4) + (m/15))-1;
			}
			return point;
		}

	}
}
