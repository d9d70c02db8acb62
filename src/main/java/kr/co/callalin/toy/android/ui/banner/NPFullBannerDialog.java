/*
 * The dialog keeps the banner list and an index into it, and every click handler acts on the
 * banner at that index. setBannerInfoList must supply at least one banner before the dialog is
 * created, because onCreateDialog shows element 0 right away. bannerManager is set in onCreate,
 * which runs before onCreateDialog and before any click or back press uses it. The image loader is
 * set up with its default configuration on first use.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * 시작 배너 창: the banners one after another. Image and button clicks go to
 * NXBannerManager.clickBanner, "close" and "don't show today" go on to the next banner, and after
 * the last one (or on back) NXBannerManager.dismissBannerDialog closes the dialog.
 */
public class NPFullBannerDialog extends NPDialogFragment {

	/** 태그 **/
	public static final String TAG = "NPFullBannerDialog";

	/**
	 * Replaced by setBannerInfoList; the list passed in is held as given, not copied.
	 */
	private List<NXToyBanner> bannerInfoList = new ArrayList<NXToyBanner>();
	/**
	 * The banner on screen; it starts at 0, only showNext raises it, and it never goes past size -
	 * 1.
	 */
	private int index;
	private NXBannerManager bannerManager;

	private ImageView img;
	private Button button;

	public NPFullBannerDialog() {
		super();
	}

	public static NPFullBannerDialog newInstance() {
		NPFullBannerDialog newFragment = new NPFullBannerDialog();
		Bundle arg = new Bundle();
		arg.putInt("android:theme", R.style.ToyDialogTheme);
		newFragment.setArguments(arg);
		return newFragment;
	}

	public void setBannerInfoList(List<NXToyBanner> bannerInfoList) {
		this.bannerInfoList = bannerInfoList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateDialog, whose click handlers and
		// showBanner depend on it.
		bannerManager = NXBannerManager.getInstance(getActivity());
	}

	@Override
	public void onBackPressed() {
		// Back closes the whole dialog at once, skipping any banners not yet shown.
		bannerManager.dismissBannerDialog(getDialog());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.fullbanner);

		img = (ImageView) dialog.findViewById(R.id.npfullbanner_img);
		button = (Button) dialog.findViewById(R.id.npfullbanner_btn);
		TextView notShowToday = (TextView) dialog.findViewById(R.id.npfullbanner_notshow_today);
		TextView close = (TextView) dialog.findViewById(R.id.npfullbanner_close);

		// The loader is shared, so it is set up only once; later dialogs reuse the first
		// configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		}

		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The image and the button pass the same banner and differ only in the request
				// constant, so the manager can tell them apart.
				bannerManager.clickBanner(getDialog().getOwnerActivity(), NPFullBannerDialog.this, bannerInfoList.get(index), NXBannerManager.REQ_BANNER_CLICK_IMG);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bannerManager.clickBanner(getDialog().getOwnerActivity(), NPFullBannerDialog.this, bannerInfoList.get(index), NXBannerManager.REQ_BANNER_CLICK_BTN);
			}
		});
		notShowToday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The date is stored as an eight-digit year-month-day string for this banner's sn
				// before moving on.
				bannerManager.setNotShowDateForBanner(bannerInfoList.get(index).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
				showNext();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNext();
			}
		});

		showBanner();
		return dialog;
	}

	/** 다음 배너, 마지막이면 창을 닫는다. */
	private void showNext() {
		// With 3 banners and index 2, 3 < 3 fails and the dialog closes; at index 1 the index
		// becomes 2 and the last banner shows.
		if (index + 1 < bannerInfoList.size()) {
			index++;
			showBanner();
		} else {
			bannerManager.dismissBannerDialog(getDialog());
		}
	}

	private void showBanner() {
		NXToyBanner banner = bannerInfoList.get(index);
		if (NXStringUtil.isNotNull(banner.imgURL)) {
			ImageLoader.getInstance().displayImage(banner.imgURL, img);
		} else {
			// A banner with no image URL gets the bundled default image.
			img.setImageResource(R.drawable.fullbanner_default);
		}
		// The button is hidden when the banner has no button text; setText still runs, which is
		// harmless when the button is hidden.
		button.setVisibility(NXStringUtil.isNotNull(banner.buttonText) ? View.VISIBLE : View.GONE);
		button.setText(banner.buttonText);
	}
}
