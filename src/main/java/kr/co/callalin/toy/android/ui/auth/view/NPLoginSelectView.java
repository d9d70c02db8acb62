/*
 * A login screen view that builds one button per membership type, sorts the buttons by display
 * priority and places them in a container. In portrait, buttons are added straight to the
 * container. In landscape this also holds for up to three buttons, and more are grouped into
 * horizontal rows of two. setMembershipList replaces the buttons and redraws them.
 * onConfigurationChanged redraws the same Button objects after detaching them from their old
 * parents. initView runs from onFinishInflate and creates the button list, so the view must be
 * inflated before it is used. Click listeners must be set after setMembershipList, because they
 * attach only to the current buttons.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NPLoginSelectView extends RelativeLayout {

    /**
     * Up to this many buttons, landscape adds them straight to the container. Above it, they are
     * paired into rows.
     */
    private static final int LANDSCAPE_SINGLE_LINE_MAX_COUNT = 3;

    private View headerView;
    private TextView loginGuideTextView;
    private LinearLayout containerLayout;
    private List<Button> loginButtonList;
    private NPScrollView scrollView;

    public NPLoginSelectView(Context context) {
        super(context);
    }

    public NPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Button createLoginButton(int loginType) {
        // Inflated without a parent, so the button can later be added to either the container or a
        // landscape row.
        Button loginButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.np_login_button, null);

        int imageResourceId = NPLoginUIUtil.getLoginSelectorResourceId(loginType);

        // -1 means no selector resource, and the button then keeps its layout background.
        if(imageResourceId != -1)
            loginButton.setBackgroundResource(imageResourceId);

        loginButton.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
        // The tag holds the login type as an Integer, and the sort comparator in setMembershipList
        // reads it back.
        loginButton.setTag(loginType);

        return loginButton;
    }

    private void drawLandscapeView()
    {
        NXLog.debug("land loginButton size:" + loginButtonList.size());

        // Example: 3 buttons are added directly. 5 buttons become rows [0,1], [2,3] and [4].
        if (loginButtonList.size() <= LANDSCAPE_SINGLE_LINE_MAX_COUNT) {
            drawLinear();
        } else {

            LinearLayout layout = null;
            // One params object is shared by every row that is created.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // two buttons per row
            for (int i = 0; i < loginButtonList.size(); i++) {

                // An even index starts a new row, and an odd index adds the finished row and
                // clears it.
                if (i % 2 == 0) {
                    layout = new LinearLayout(getContext());
                    layout.setLayoutParams(params);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                }

                layout.addView(loginButtonList.get(i));

                if (i % 2 == 1) {
                    containerLayout.addView(layout);
                    layout = null;
                }
            }

            // With an odd count, the last row holds one button and has not been added yet. For 5
            // buttons, this adds the row holding button 4.
            if( layout != null )
                containerLayout.addView(layout);
        }

    }
    private void drawLinear()
    {

        for (int i = 0; i < loginButtonList.size(); i++) {
            Button loginButton = loginButtonList.get(i);
            containerLayout.addView(loginButton);
        }

    }
    private void drawPortraitView()
    {
        NXLog.debug("port loginButton size:" + loginButtonList.size());
        drawLinear();
    }

    private void initView() {
        headerView = findViewById(R.id.topContainer);
        // INVISIBLE hides the back button but keeps its space in the header.
        findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        containerLayout = (LinearLayout) findViewById(R.id.midContainer);
        scrollView = (NPScrollView) findViewById(R.id.login_select_scrollview);
        // Scrolling is off by default. updateLayout turns it on once there are seven or more
        // buttons.
        scrollView.setScrollEnabled(false);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // Without a locale manager instance, the title and guide text keep their layout values and
        // loginGuideTextView is not assigned.
        if(localeManager != null) {
            ((TextView) findViewById(R.id.title)).setText(localeManager.getString(R.string.np_email_login_title));
            loginGuideTextView = (TextView) findViewById(R.id.tvMessageArea);
            loginGuideTextView.setText(localeManager.getString(R.string.np_login_guide_msg));
        }

        // The list is created only here, so every other method depends on onFinishInflate having
        // run.
        loginButtonList = new ArrayList<Button>();
    }

    private void removeParentViewOfLoginButton() {
        for(int i = 0; i < loginButtonList.size(); i++) {
            Button loginButton = loginButtonList.get(i);
            ViewParent parent = loginButton.getParent();

            // A View that already has a parent cannot be added to another ViewGroup. Buttons from
            // an earlier landscape pass still sit in old rows, so they are detached first.
            if(parent != null)
                ((ViewGroup)parent).removeView(loginButton);
        }
    }

    private void updateLayout() {

        if(loginButtonList.size() >= 7) {
            scrollView.setScrollEnabled(true);
        }

        removeParentViewOfLoginButton();
        // Also drops the row layouts from any earlier landscape pass before the redraw.
        containerLayout.removeAllViews();

        Configuration config = getResources().getConfiguration();

        // Any orientation other than portrait, including undefined, takes the landscape path.
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
            drawPortraitView();
        else
            drawLandscapeView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The redraw reads orientation from getResources rather than from newConfig.
        updateLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    // 로그인 UI Off
    public void setHidden(boolean flag)
    {
        // INVISIBLE keeps the space of each part, so the layout does not shift when it is shown
        // again.
        if(flag) {
            headerView.setVisibility(View.INVISIBLE);
            containerLayout.setVisibility(View.INVISIBLE);
            loginGuideTextView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            loginGuideTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setMembershipList(List<Integer> membershipList) {
        NXLog.debug("setMembershipList :" + membershipList);

        // A null list leaves the current buttons in place. An empty list clears them.
        if(membershipList == null) {
            NXLog.debug("membershipList is null");
            return;
        }

        // New Button objects replace the old ones, so listeners set earlier are lost and must be
        // set again.
        loginButtonList.clear();

        for(int i = 0; i < membershipList.size(); i++) {
            Button loginButton = createLoginButton(membershipList.get(i));
            loginButtonList.add(loginButton);
        }

        if( loginButtonList.size() >= 2 ) {
            // Sorts ascending, so a lower priority value comes first. Types with priorities 3 and
            // 1 end up ordered 1 then 3.
            Collections.sort(loginButtonList, new Comparator<Button>() {
                @Override
                public int compare(Button lhs, Button rhs) {
                    return NPLoginUIUtil.getDisplayPriority((Integer) lhs.getTag()) - NPLoginUIUtil.getDisplayPriority((Integer) rhs.getTag());
                }
            });
        }

        updateLayout();
    }

    public void setOnLoginButtonClickListener(OnClickListener listener) {
        for(int i = 0; i < loginButtonList.size(); i++)
            loginButtonList.get(i).setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        View closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(listener);
    }

}
