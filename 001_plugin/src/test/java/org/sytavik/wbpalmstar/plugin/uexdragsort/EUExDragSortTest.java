/*
 * Tests the uexDragSort plugin on a Robolectric activity through a Host that runs command lines.
 * Commands are plugin calls such as "uexDragSort.open [...]" and "drag" or "tap" gestures at
 * window coordinates. The Host prints the plugin's callbacks into a byte buffer, and printed()
 * takes and clears them, so each check sees only the output since the last read. Views are found
 * by resource name through EUExUtil, and middle() turns a row's view into gesture coordinates.
 */
package org.sytavik.wbpalmstar.plugin.uexdragsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.host.Host;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class EUExDragSortTest {

	/**
	 * Eight string arguments: four numbers, the font colour #FF0000FF, which the first test
	 * expects as Color.BLUE, a JSON array of rows A, B and C escaped inside a string, and the drag
	 * and delete icons.
	 */
	private static final String OPEN = "uexDragSort.open [\"10\",\"20\",\"300\",\"400\",\"#FF0000FF\","
			+ "\"[{\\\"title\\\":\\\"A\\\"},{\\\"title\\\":\\\"B\\\"},{\\\"title\\\":\\\"C\\\"}]\",\"res://drag.png\",\"res://del.png\"]";

	/**
	 * The Host writes here through an auto-flushing print stream, so callbacks can be read as soon
	 * as a command returns.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Activity activity;
	private Host host;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		host = new Host(activity, Host.exampleWidget(activity), new PrintStream(out, true));
	}

	private String printed() {
		String s = out.toString().trim();
		out.reset();
		return s;
	}

	private ListView list() {
		return (ListView) activity.findViewById(EUExUtil.getResIdID("plugin_uexdragsort_dragsortlist"));
	}

	private View rowView(int row, String idName) {
		return list().getChildAt(row).findViewById(EUExUtil.getResIdID(idName));
	}

	/** "X Y" of the middle of that view of that row, in window coordinates. */
	private String middle(int row, String idName) {
		View v = rowView(row, idName);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Integer division picks the lower middle pixel, e.g. a view at x 10 and 41 wide gives x
		// 30.
		return (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2);
	}

	@Test
	public void openShowsTheRowsInTheFontColourWithTheIcons() throws Exception {
		host.exec(OPEN);
		assertEquals(3, list().getChildCount());
		TextView title = (TextView) rowView(1, "plugin_uexdragsort_text");
		assertEquals("B", title.getText().toString());
		assertEquals(Color.BLUE, title.getCurrentTextColor());
		assertNotNull(((ImageView) rowView(0, "plugin_uexdragsort_drag_handle")).getDrawable());
		assertNotNull(((ImageView) rowView(0, "plugin_uexdragsort_del")).getDrawable());
		assertEquals(View.GONE, rowView(0, "plugin_uexdragsort_click_remove").getVisibility());
	}

	@Test
	public void openWithTooFewArgumentsOrABadCoordinateDoesNothing() throws Exception {
		// The first call has seven arguments instead of eight and the second has a first argument
		// that is not a number; neither may create the list.
		host.exec("uexDragSort.open [\"10\",\"20\",\"300\",\"400\",\"#000000\",\"[]\",\"res://drag.png\"]");
		host.exec("uexDragSort.open [\"x\",\"20\",\"300\",\"400\",\"#000000\",\"[]\",\"res://drag.png\",\"res://del.png\"]");
		assertNull(list());
	}

	@Test
	public void addAppendsARowAndGetDataReportsOnlyChanges() throws Exception {
		host.exec(OPEN);
		// Right after open nothing has changed, so getData reports 0 in place of the list.
		host.exec("uexDragSort.getData []");
		assertEquals("uexDragSort.cbGetData(0,0,0)", printed());
		host.exec("uexDragSort.add [\"{\\\"title\\\":\\\"D\\\"}\"]");
		host.exec("uexDragSort.getData []");
		// A second getData in a row reports 0 again, because the first made the current list the
		// baseline.
		host.exec("uexDragSort.getData []");
		assertEquals("uexDragSort.cbGetData(0,0,[{\"title\":\"A\"},{\"title\":\"B\"},{\"title\":\"C\"},{\"title\":\"D\"}])\n"
				+ "uexDragSort.cbGetData(0,0,0)", printed());
		assertEquals(4, list().getChildCount());
	}

	@Test
	public void getDataWithoutABaselineReportsTheList() throws Exception {
		// A row argument that is not a JSON array opens an empty list with no baseline, so getData
		// reports it as []. After the later close, getData with no list open also reports [].
		host.exec("uexDragSort.open [\"10\",\"20\",\"300\",\"400\",\"#000000\",\"not an array\",\"res://drag.png\",\"res://del.png\"]");
		host.exec("uexDragSort.getData []");
		host.exec("uexDragSort.close []");
		host.exec(OPEN);
		host.exec("uexDragSort.close []");
		host.exec("uexDragSort.getData []");
		assertEquals("uexDragSort.cbGetData(0,0,[])\nuexDragSort.cbGetData(0,0,[])", printed());
	}

	@Test
	public void draggingARowByItsHandleMovesIt() throws Exception {
		host.exec(OPEN);
		// Row 0's handle dropped on row 2's handle moves A to the end, giving B, C, A.
		host.exec("drag " + middle(0, "plugin_uexdragsort_drag_handle") + " " + middle(2, "plugin_uexdragsort_drag_handle"));
		host.exec("uexDragSort.getData []");
		assertEquals("uexDragSort.cbGetData(0,0,[{\"title\":\"B\"},{\"title\":\"C\"},{\"title\":\"A\"}])", printed());
	}

	@Test
	public void draggingARowByItsTitleLeavesTheOrder() throws Exception {
		host.exec(OPEN);
		// The same drag started on the title instead of the handle reorders nothing, so getData
		// reports 0.
		host.exec("drag " + middle(0, "plugin_uexdragsort_text") + " " + middle(2, "plugin_uexdragsort_text"));
		host.exec("uexDragSort.getData []");
		assertEquals("uexDragSort.cbGetData(0,0,0)", printed());
	}

	@Test
	public void deleteIconShowsTheRemoveViewWhoseTapRemovesTheRow() throws Exception {
		host.exec(OPEN);
		// The first tap shows row 1's remove view; the second, on that view, removes B and calls
		// back cbRemove with its data.
		host.exec("tap " + middle(1, "plugin_uexdragsort_del"));
		assertEquals(View.VISIBLE, rowView(1, "plugin_uexdragsort_click_remove").getVisibility());
		host.exec("tap " + middle(1, "plugin_uexdragsort_click_remove"));
		assertEquals("uexDragSort.cbRemove(0,0,{\"title\":\"B\"})", printed());
		assertEquals(2, list().getChildCount());
	}

	@Test
	public void aTapWhereTheHiddenRemoveViewSitsRemovesNothing() throws Exception {
		host.exec(OPEN);
		View del = rowView(1, "plugin_uexdragsort_del");
		int[] at = new int[2];
		del.getLocationInWindow(at);
		// Five pixels left of and below the delete icon's top-left corner, where the test places
		// the hidden remove view.
		host.exec("tap " + (at[0] - 5) + " " + (at[1] + 5));
		assertEquals("", printed());
		assertEquals(3, list().getChildCount());
	}

	@Test
	public void closeRemovesTheListOnceAndOpenWorksAgain() throws Exception {
		host.exec(OPEN);
		host.exec("uexDragSort.close []");
		assertNull(list());
		// A second close with no list open must neither fail nor print, which the empty output
		// checked at the end confirms.
		host.exec("uexDragSort.close []");
		host.exec(OPEN);
		assertEquals(3, list().getChildCount());
		assertTrue(printed().isEmpty());
	}

	@Test
	public void iconPathsMapToTheAppAssets() {
		assertEquals("widget/wgtRes/drag.png", AssetPath.getAbsPath("res://drag.png"));
		assertEquals("widget/wgtRes/a/b.png", AssetPath.getAbsPath("wgtRes://a/b.png"));
		assertEquals("x/y.png", AssetPath.getAbsPath("file://x/y.png"));
		assertEquals("plain.png", AssetPath.getAbsPath("plain.png"));
		assertNull(AssetPath.getAbsPath(""));
	}
}
