/*
 * Lets the user build a list of web URLs marked ALLOWED or BLOCKED and keeps it in the app
 * database. onCreateView loads the stored list and binds it to a RecyclerView. It also wires the
 * allow and block buttons, which validate the typed URL and name and insert a new item at the top.
 * Each add or delete rewrites the whole list through saveChanges and tints the sync label, and
 * tapping the sync layout runs the same save. A global layout listener tracks whether the soft
 * keyboard is showing and reports changes to onToggle.
 */
package com.norribex.vantage.vantagemdm.ui.webfilter;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class WebUrlFragment extends Fragment implements OnToggleListener {
	/**
	 * Same view as syncNowView, since both are looked up by R.id.synchnow; being static, it is
	 * overwritten by each onCreateView of any instance.
	 */
	public static TextView syncNowLabel;
	RecyclerView urlList;
	private LinearLayout syncLayout;
	private Button allowButton, blockButton;
	private EditText urlField, nameField;
	private View rootView;
	private WebUrlAdapter urlAdapter;
	/**
	 * Static flag that each add and delete sets to true; every instance of this fragment shares
	 * it.
	 */
	public static boolean changesPending = false;
	List<WebUrlItem> urls = new ArrayList<>();
	TextView syncNowView = null;

	/**
	 * Removes the clicked row from urls by adapter position and saves at once, so a delete needs
	 * no sync tap; the position must be a valid index into urls or remove throws.
	 */
	WebUrlAdapter.OnItemClickListener deleteListener = new WebUrlAdapter
			.OnItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			AppLogger.logInfo("[Web_Url_fragment] inside deleteListener() position : " + position);
			urls.remove(position);
			urlAdapter.notifyItemRemoved(position);
			// The full refresh after the removal notice rebinds the later rows with their new
			// positions.
			urlAdapter.notifyDataSetChanged();
			MpcUtil.setTextViewDrawableColor(getActivity(),
					syncNowLabel, R.color.TopeBar);
			changesPending = true;
			saveChanges(null);
		}
	};

	/**
	 * Returns a new instance of this fragment for the given page.
	 */
	public static WebUrlFragment newInstance(int page) {
		// The page number travels in the arguments bundle under "ARG_PAGE" so it survives fragment
		// recreation.
		Bundle args = new Bundle();
		args.putInt("ARG_PAGE", page);
		WebUrlFragment fragment = new WebUrlFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires creation through newInstance: without arguments getArguments returns null and
		// this read throws.
		int page = bundle.getInt("ARG_PAGE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.web_url_fragment,
				container, false);
		try {
			AppLogger.logInfo("[Web_Url_fragment] START onCreateView() ");
			allowButton = (Button) rootView.findViewById(R.id.allow_btn);
			blockButton = (Button) rootView.findViewById(R.id.block_btn);
			urlField = (EditText) rootView.findViewById(R.id.url_et);
			nameField = (EditText) rootView.findViewById(R.id.webclip_name_et);
			syncNowView = (TextView) rootView.findViewById(R.id.synchnow);
			// Starts grey; an add or delete switches the tint to TopeBar to flag a change.
			MpcUtil.setTextViewDrawableColor(getActivity(),
					syncNowView, R.color.grey);

			urlList = (RecyclerView) rootView.findViewById(R.id.schedule_list);
			syncLayout = (LinearLayout) rootView.findViewById(R.id.sync_layout);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
			urlList.setLayoutManager(layoutManager);
			urlList.setItemAnimator(new DefaultItemAnimator());

			// Runs inside the try before the list load, so if it throws, the stored list and every
			// click listener below are skipped and only a log entry is written.
			watchKeyboard(this);
			syncNowLabel = (TextView) rootView.findViewById(R.id.synchnow);

			// Replaces the initial empty list with the stored rows before the adapter is built, so
			// the adapter receives the loaded list.
			urls = DatabaseHelper.getInstance(MyApplication.
					getAppContext()).getWebUrlList();
			urlAdapter = new WebUrlAdapter(getActivity(), urls, deleteListener);
			urlList.setAdapter(urlAdapter);

			allowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLogger.logInfo("Web_Url_fragment inside onClick allow_btn");
					String url = urlField.getText().toString();
					String webclipName = nameField.getText().toString();
					if (!webclipName.isEmpty()) {
						if (Patterns.WEB_URL.matcher(url).matches()) {
							WebUrlItem newWebUrl = new WebUrlItem();
							newWebUrl.setUrl(url);
							newWebUrl.setTitle(webclipName);
							newWebUrl.setStatus("ALLOWED");

							if (URLUtil.isValidUrl(url)) {
								// Duplicate detection relies on WebUrlItem's equals.
								if (urls.contains(newWebUrl)) {
									AppLogger.logInfo("[Web_Url_fragment] inside onClick() inside url contains");
									showAlert(getResources().getString(R.string.URL_exists),
											getString(R.string.URL_exists_Body));
								} else {
									// Index 0 puts the newest entry at the top; the fields are
									// cleared only on success, so a rejected entry stays in place
									// for correction.
									urls.add(0, newWebUrl);
									urlAdapter.notifyDataSetChanged();
									urlField.setText("");
									nameField.setText("");
									MpcUtil.setTextViewDrawableColor(getActivity(),
											syncNowLabel, R.color.TopeBar);
									changesPending = true;
									saveChanges(null);
								}
							} else {
								showAlert(getResources().getString(R.string.invalid_url_title),
										getString(R.string.invalid_url_body));
							}
						} else {
							showAlert(getResources().getString(R.string.invalid_URL),
									getString(R.string.invaid_URL_Body));
						}
					} else {
						showAlert(getResources().getString(R.string.invalid_name),
								getString(R.string.invaid_name_body));
					}
				}
			});

			blockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = urlField.getText().toString();
					String webclipName = nameField.getText().toString();
					// Only the WEB_URL pattern is checked here, so an empty name and a scheme-less
					// URL such as "example.com" are both accepted as BLOCKED entries.
					if (Patterns.WEB_URL.matcher(url).matches()) {
						WebUrlItem newWebUrl = new WebUrlItem();
						newWebUrl.setUrl(url);
						newWebUrl.setTitle(webclipName);
						newWebUrl.setStatus("BLOCKED");

						if (urls.contains(newWebUrl)) {
							showAlert(getResources().getString(R.string.URL_exists),
									getString(R.string.URL_exists_Body));
							AppLogger.logInfo("[Web_Url_fragment] inside onClick() inside url contains");
						} else {
							urls.add(0, newWebUrl);
							urlAdapter.notifyDataSetChanged();
							urlField.setText("");
							nameField.setText("");
							MpcUtil.setTextViewDrawableColor(getActivity(),
									syncNowLabel, R.color.TopeBar);
							changesPending = true;
							saveChanges(null);
						}
					} else {
						showAlert(getResources().getString(R.string.invalid_URL),
								getString(R.string.invaid_URL_Body));
					}
				}
			});

			syncLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLogger.
							logInfo("[Web_Categories_fragment] inside onClick() ");
					// Same full write as the saves that follow each add or delete, run on demand.
					saveChanges(syncLayout);
				}
			});
			AppLogger.logInfo("[Web_Url_fragment] END onCreateView() ");
		} catch (Exception e) {
			ErrorLogger.getInstance(getActivity()).
					log("[Web_Url_fragment] inside onCreateView() Exception is :" + e.toString());
		}
		return rootView;
	}

    /**
     * Writes the whole urls list rather than the change alone, then confirms with a toast; callers
     * pass null or the sync layout, and both take the same path.
     */
    public void saveChanges(View view) {
		try {
			// If the write throws, the toast is skipped and only the error log records the
			// failure.
			DatabaseHelper.getInstance(MyApplication.getAppContext()).writeUrlData(urls);
			Toast.makeText(MyApplication.getAppContext(), "Changes saved.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			ErrorLogger.getInstance(MyApplication.getAppContext()).
					log("[Web_Url_fragment] inside saveChanges() Exception is :" + e.toString());
		}
	}

	/**
	 * Reports to the listener whenever the soft keyboard appears or disappears,
	 * judged by how much of the root view the visible window frame hides.
	 */
	private void watchKeyboard(final OnToggleListener listener) {
		// Measures the first child of the activity's content frame; onGlobalLayout then runs after
		// every layout pass of that view tree.
		View contentView = ((ViewGroup) getActivity().findViewById(
				android.R.id.content)).getChildAt(0);
		final View content = contentView;
		content.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// 100 dp, plus 48 from Lollipop on, so 148 dp on API 21+. At density 2.0 that
					// becomes 296 px.
					private final int thresholdDp;
					private final Rect visibleFrame = new Rect();
					private boolean keyboardShown;

					{
						int offset = 0;
						offset += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
						offset += 100;

						thresholdDp = offset;
					}

					@Override
					public void onGlobalLayout() {
						final boolean shown = calculateIfToggled();

						// Reports only transitions, so repeated layouts with the keyboard still up
						// call onToggle once; keyboardShown starts false, so the first report
						// comes when the keyboard appears.
						if (shown == keyboardShown)
							return;

						keyboardShown = shown;
						listener.onToggle(shown);
					}

					private boolean calculateIfToggled() {
						int thresholdViewDP = thresholdDp;
						Resources resources = content.getResources();
						DisplayMetrics metrics = resources.getDisplayMetrics();
						// Converts the dp threshold to pixels for this screen's density.
						int thresholdDP = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, thresholdViewDP,
								metrics);
						content.getWindowVisibleDisplayFrame(visibleFrame);
						// The hidden height is root height minus visible frame height; e.g. root
						// 2400 px and a frame from 100 to 1500 give 2400 - 1400 = 1000, above a
						// 444 px threshold at density 3.0, so the keyboard counts as shown.
						int heightDiff = content.getRootView().getHeight()
								- (visibleFrame.bottom - visibleFrame.top);
						return heightDiff >= thresholdDP;
					}
				});
	}

	@Override
	public void onToggle(final boolean shown) {
	}

	/**
	 * Shows a dialog with the given title and message; the single positive button has an empty
	 * handler, so tapping it only dismisses the dialog. Requires the fragment to be attached,
	 * since it reads getActivity.
	 */
	public void showAlert(String alertwhy, String why) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		android.app.AlertDialog alert11 = builder
				.setTitle(alertwhy)
				.setMessage(why)
				.setPositiveButton(
						getActivity().getResources()
								.getString(
										R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
																	int which) {

							}
						}).show();
	}
}
