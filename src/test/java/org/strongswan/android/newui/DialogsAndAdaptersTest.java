/*
 * Robolectric tests of the app's dialogs, list adapters and base activity. The country picker and
 * server list adapter are checked row by row through the drawables their views were built from.
 * PopupDialog is checked through its buttons and back key. BaseActivity's message and confirm
 * dialogs are checked through the latest dialog shown. ServerInfoItem is checked through its tag
 * lookup. ShadowResourceNames is installed for every test here.
 */
package org.strongswan.android.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.vpn.R;
import com.obrevia.dialog.CountrySelectDialog;
import com.obrevia.dialog.DialogsHelper;
import com.obrevia.dialog.PopupDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.strongswan.android.testing.ShadowResourceNames;
import org.strongswan.android.testing.TestSupport;
import org.strongswan.android.ui.MainActivityNew;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResourceNames.class)
public class DialogsAndAdaptersTest {
	/**
	 * The Robolectric application serves as context for dialogs and adapters built outside an
	 * activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static CountryInfoItem country(String name, String flag) {
		CountryInfoItem item = new CountryInfoItem();
		item.countryName = name;
		item.countryFlagIconName = flag;
		return item;
	}

	/**
	 * A null convert view makes the adapter inflate a fresh row on each call, so rows fetched
	 * earlier don't affect the one returned.
	 */
	private static View row(Adapter adapter, ViewGroup parent, int position) {
		return adapter.getView(position, null, parent);
	}

	/**
	 * Returns the resource id the shadow records as the source of the view's background drawable.
	 */
	private static int background(View row, int id) {
		// the row's root is view_list_item, whose id the adapters replace with the position
		View view = id == R.id.view_list_item ? row : row.findViewById(id);
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void countrySelectDialogListsTheCountriesAndReportsATap() {
		ArrayList<CountryInfoItem> countries = new ArrayList<CountryInfoItem>();
		// The three rows cover a flag given as a bare drawable name, one given as a path, and an
		// empty flag. The expected icons below are us, uk and all_country.
		countries.add(country("United States", "us"));
		countries.add(country("United Kingdom", "flags/uk.png"));
		countries.add(country("Anywhere", ""));
		final List<Integer> chosen = new ArrayList<Integer>();
		CountrySelectDialog dialog = new CountrySelectDialog(app, null);
		dialog.setData(countries);
		dialog.setListener(new CountrySelectDialog.SelectCountryListener() {
			@Override
			public void onSelectCountry(int index) {
				chosen.add(index);
			}
		});
		dialog.show();

		ListView list = (ListView) dialog.findViewById(R.id.list_country);
		// With data, the list shows and the no-content text is GONE; the empty dialog at the end
		// checks the reverse.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.txt_no_content).getVisibility());
		int[] flags = { R.drawable.us, R.drawable.uk, R.drawable.all_country };
		for (int i = 0; i < flags.length; i++) {
			View row = row(list.getAdapter(), list, i);
			assertEquals(flags[i], background(row, R.id.img_server_icon));
			TextView name = (TextView) row.findViewById(R.id.txt_server_name);
			assertEquals(countries.get(i).countryName, name.getText().toString());
			assertEquals(app.getResources().getColor(R.color.white), name.getCurrentTextColor());
		}
		// A click at position 1 must reach the listener as index 1. Afterwards the clicked row
		// carries list_item_touch and row 0 keeps listview_item_selecter.
		list.performItemClick(row(list.getAdapter(), list, 1), 1, 1);
		assertEquals(1, (int) chosen.get(0));
		assertEquals(R.drawable.list_item_touch, background(row(list.getAdapter(), list, 1), R.id.view_list_item));
		assertEquals(R.drawable.listview_item_selecter, background(row(list.getAdapter(), list, 0), R.id.view_list_item));

		// A dialog that never gets setData shows the no-content text instead of the list.
		CountrySelectDialog empty = new CountrySelectDialog(app, null);
		empty.show();
		assertEquals(View.GONE, empty.findViewById(R.id.list_country).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_content).getVisibility());
	}

	@Test
	public void serverListAdapterShowsFlagsCountriesAndTheSelection() {
		ArrayList<ServerInfoItem> servers = new ArrayList<ServerInfoItem>();
		// One flag matches a drawable name and the other is a full URI. setSelected(1) marks the
		// second row as selected.
		servers.add(new ServerInfoItem("a", "localhost", "", "United States", "us"));
		servers.add(new ServerInfoItem("b", "localhost", "", "Elsewhere", "http://localhost:8080/flags/xx.png"));
		ServerListAdapter adapter = new ServerListAdapter(app);
		adapter.setData(servers);
		adapter.setSelected(1);
		FrameLayout parent = new FrameLayout(app);

		View first = row(adapter, parent, 0);
		assertEquals(R.drawable.us, background(first, R.id.img_server_icon));
		assertEquals("United States", ((TextView) first.findViewById(R.id.txt_server_name)).getText().toString());
		// The row not selected keeps the selector background; the selected row below gets
		// list_item_touch.
		assertEquals(R.drawable.listview_item_selecter, background(first, R.id.view_list_item));
		// no drawable by that name: the image loader fetches the URI, showing all_country meanwhile
		View second = row(adapter, parent, 1);
		// For the URI flag the placeholder is read from the image's drawable, while a name-matched
		// flag is read from its background.
		assertEquals(R.drawable.all_country,
				shadowOf(((ImageView) second.findViewById(R.id.img_server_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.list_item_touch, background(second, R.id.view_list_item));
	}

	@Test
	public void popupDialogRunsItsButtonsAndTakesAView() {
		final List<View> clicks = new ArrayList<View>();
		PopupDialog.OnButtonClickListener listener = new PopupDialog.OnButtonClickListener() {
			@Override
			public void onClick(PopupDialog dialog, View view) {
				clicks.add(view);
			}
		};
		// The last argument true gives a visible cancel button; false hides it, as the plain
		// dialog below checks.
		Dialog confirm = DialogsHelper.createConfirmDialog(app, "Proceed?", listener, true);
		confirm.show();
		assertEquals("Proceed?", ((TextView) confirm.findViewById(R.id.txt_message)).getText().toString());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.btn_cancel).getVisibility());
		// Confirm runs the listener once and dismisses the dialog.
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertEquals(1, clicks.size());
		assertFalse(confirm.isShowing());

		confirm.show();
		// Cancel dismisses without calling the listener, so the count stays at 1.
		confirm.findViewById(R.id.btn_cancel).performClick();
		assertEquals(1, clicks.size());
		assertFalse(confirm.isShowing());

		PopupDialog plain = (PopupDialog) DialogsHelper.createConfirmDialog(app, "Done", listener, false);
		assertEquals(View.GONE, plain.findViewById(R.id.btn_cancel).getVisibility());
		// setView inflates the layout into the dialog, hides the message text and adds the view as
		// the second child of content_frame.
		View view = plain.setView(R.layout.login_dialog);
		assertNotNull(view.findViewById(R.id.username));
		assertEquals(View.GONE, plain.findViewById(R.id.txt_message).getVisibility());
		assertEquals(view, ((FrameLayout) plain.findViewById(R.id.content_frame)).getChildAt(1));

		// Back closes the dialog only while it is cancelable
		plain.setPopupCancelable(false).show();
		plain.onBackPressed();
		assertTrue(plain.isShowing());
		// setPopupCancelable returns the dialog, which allows the chained call.
		plain.setPopupCancelable(true).onBackPressed();
		assertFalse(plain.isShowing());
	}

	/**
	 * Takes the latest dialog Robolectric recorded and asserts it is on screen before it is
	 * inspected.
	 */
	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Checks a single-button dialog, then closes it with its default right button. */
	private static void assertMessage(String title, String message) {
		Dialog dialog = shown();
		assertEquals(title, text(dialog, R.id.txvMsg));
		assertEquals(message, text(dialog, R.id.txvSubMsg));
		// A single-button dialog keeps its left button INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnLeft).getVisibility());
		assertEquals("OK", text(dialog, R.id.btnRight));
		dialog.findViewById(R.id.btnRight).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void baseActivityConfirmAndMessageDialogs() {
		// The account config is seeded before the activity starts: first run off and a one-server
		// country list. TestSupport also binds the VPN state service beforehand.
		AccountConfig config = new AccountConfig(app);
		config.setFirstRun(false);
		config.setString(AccountConfig.CNLIST, "us,United States,localhost");
		TestSupport.bindVpnStateService();
		// MainActivityNew stands in as a concrete BaseActivity to reach its dialog helpers.
		BaseActivity activity = Robolectric.setupActivity(MainActivityNew.class);
		String name = app.getString(R.string.app_name);
		String ok = app.getString(R.string.ok);
		String cancel = app.getString(R.string.cancel);

		// With only a message resource, the title falls back to app_name.
		activity.showMsgDialog(R.string.ok);
		assertMessage(name, ok);
		// Two resources give the title first, then the message.
		activity.showMsgDialog(R.string.cancel, R.string.ok);
		assertMessage(cancel, ok);
		// A null listener leaves the right button INVISIBLE, so the dialog is closed with
		// hideMsgDialog instead.
		activity.showMsgDialog(R.string.ok, (View.OnClickListener) null);
		Dialog noButtons = shown();
		assertEquals(View.INVISIBLE, noButtons.findViewById(R.id.btnRight).getVisibility());
		activity.hideMsgDialog();
		activity.showMsgDialog("plain");
		assertMessage(name, "plain");
		activity.showMsgDialog("title", "text");
		assertMessage("title", "text");

		final List<View> clicks = new ArrayList<View>();
		View.OnClickListener left = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(v);
			}
		};
		// In the confirm dialog the left button is visible and runs the given listener; the right
		// button closes the dialog.
		activity.showConfirmDialog(R.string.ok, R.string.cancel, left);
		Dialog confirm = shown();
		assertEquals(ok, text(confirm, R.id.txvMsg));
		assertEquals(cancel, text(confirm, R.id.txvSubMsg));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.btnLeft).getVisibility());
		confirm.findViewById(R.id.btnLeft).performClick();
		assertEquals(1, clicks.size());
		confirm.findViewById(R.id.btnRight).performClick();
		assertFalse(confirm.isShowing());
		// The one-string form puts the question in the title field.
		activity.showConfirmDialog("question?", left);
		assertEquals("question?", text(shown(), R.id.txvMsg));
	}

	@Test
	public void aScreenPastItsExpiryDateClosesTheApp() {
		// Only create runs. By then the activity must be finishing and ShadowProcess must record
		// the current process as killed.
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void serverInfoItemKeysAndValuesByTag() {
		ServerInfoItem item = new ServerInfoItem();
		// Tags map to fixed indexes (server 1, country 3, flag 4), and an unknown tag maps to -1.
		assertEquals(1, item.getKey("server"));
		assertEquals(4, item.getKey("flag"));
		assertEquals(-1, item.getKey("nope"));
		item.add(item.getKey("country"), "Japan");
		assertEquals("Japan", item.getValue(3));
		item.add(item.getKey("id"), "jp-1");
		// Adding at index 9 still ends up as the id, replacing jp-1, as read through both getId
		// and getValue(0).
		item.add(9, "jp-2");
		assertEquals("jp-2", item.getId());
		assertEquals("jp-2", item.getValue(0));
	}
}
