/*
 * Shows one stored popover record, looked up by id, as a fragment with a title, text, an optional
 * button and a background. newInstance passes only the id through the arguments. onViewCreated
 * loads the record from the database and closes the fragment when it is missing; otherwise it
 * fills the views, counts the view in seensNumber and saves the record. Closing marks the record
 * as seen outside development builds and pops the back stack.
 */
package be.cyvarix.app2bizz.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.PopOver;

import java.sql.SQLException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class PopoverFragment extends Fragment {

    public static final String TAG = "PopoverFragment";
    private TextView mTitleTextview;
    private Button mButton;
    private ImageButton mCloseButton;
    private TextView mContentTextView;
    private ImageView mBackgroundImageview;
    private PopOver mPopOver;

    /**
     * An empty public constructor lets the framework re-create the fragment; state travels only
     * through the arguments bundle.
     */
    public PopoverFragment() {
    }

    public static PopoverFragment newInstance(PopOver popOver) {
        PopoverFragment fragment = new PopoverFragment();
        Bundle b = new Bundle();
        // Only the id is stored, under the key that onViewCreated reads back, and the record is
        // fetched again from the database there.
        b.putString("id", popOver.id);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popover, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleTextview = (TextView) view.findViewById(R.id.titleTextview);
        mContentTextView = (TextView) view.findViewById(R.id.contentTextview);
        mButton = (Button) view.findViewById(R.id.button);
        mBackgroundImageview = (ImageView) view.findViewById(R.id.backgroundImageview);
        mCloseButton = (ImageButton) view.findViewById(R.id.closeButton);

        mPopOver = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            String id = bundle.getString("id");
            if (id != null) {
                mPopOver = App2biz.dbh.findById(PopOver.class, id);
            }
        }

        if (mPopOver == null) {
            closeFragment();
        } else {
            updateUI();
            // The counter rises on each view creation and is written back with createOrUpdate; a
            // SQLException is only printed, and the popover stays open.
            mPopOver.seensNumber++;
            try {
                App2biz.dbh.getDao(PopOver.class).createOrUpdate(mPopOver);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            mButton.setOnClickListener(onClickButtonOrBackground);
            // updateUI has already settled the button's visibility, so the background is clickable
            // only when the button is hidden, and exactly one of them opens the link.
            if (mButton.getVisibility() == View.GONE) {
                mBackgroundImageview.setOnClickListener(onClickButtonOrBackground);
            }
            mCloseButton.setOnClickListener(onClickClose);
        }
    }

    private void updateUI() {
        // Color strings must be in a form Color.parseColor accepts, such as "#RRGGBB";
        // isStringValid is checked first.
        if (AppUtils.isStringValid(mPopOver.getTextColor())) {
            mTitleTextview.setTextColor(Color.parseColor(mPopOver.getTextColor()));
            mContentTextView.setTextColor(Color.parseColor(mPopOver.getTextColor()));
        }

        if (AppUtils.isStringValid(mPopOver.getBackgroundColor())) {
            mBackgroundImageview.setBackgroundColor(Color.parseColor(mPopOver.getBackgroundColor()));
        }
        if (AppUtils.isStringValid(mPopOver.backgroundImage)) {
            // backgroundImage is appended to SERVER_URL, so it is a path relative to that server.
            App2biz.loader.displayImage(AppConstants.SERVER_URL + mPopOver.backgroundImage, mBackgroundImageview);
        }
        if (AppUtils.isStringValid(mPopOver.title)) {
            mTitleTextview.setText(mPopOver.title);
        }
        if (!AppUtils.isStringValid(mPopOver.content)) {
            mButton.setVisibility(View.GONE);
            mContentTextView.setVisibility(View.GONE);
        } else {
            mButton.setVisibility(View.VISIBLE);
            mContentTextView.setVisibility(View.VISIBLE);
            mContentTextView.setText(mPopOver.content);
        }
        // This check runs last, so the button's visibility depends only on buttonText: with
        // content set but no buttonText, the text shows and the button stays hidden.
        if (AppUtils.isStringValid(mPopOver.buttonText)) {
            mButton.setText(mPopOver.buttonText);
            mButton.setVisibility(View.VISIBLE);
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    private void closeFragment() {
        // markAsSeen is skipped when App2biz.isDevelopment() is true or no record was found; the
        // back stack is popped either way.
        if (mPopOver != null && !App2biz.isDevelopment()) {
            mPopOver.markAsSeen();
        }
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    private final View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragment();
        }
    };
    private final View.OnClickListener onClickButtonOrBackground = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing when the record has no url. Otherwise the activity is started
            // before closing, and an exception from closing is printed, not thrown.
            if (mPopOver != null && mPopOver.url != null) {
                getActivity().startActivity(AppUtils.safeIntentForUrl(getActivity(), mPopOver.url));
                try {
                    closeFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
