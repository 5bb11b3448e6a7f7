/*
 * Configures the inherited Tabbar with a text tab layout and marks the selected tab by coloring
 * its underline view. On attach it installs an internal TabListener that labels each new tab and
 * moves the underline, then forwards both events to the listeners set through its own two setters.
 * Selecting tab 0 waits until super.onAttachedToWindow has returned, and only runs when tabs is
 * non-empty.
 */
package be.cyvarix.app2bizz.components.custom.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.dieterennews.R;

public class UnderlinedTabbar extends Tabbar {


    public int underlineColor = Color.RED;
    /**
     * Both listeners start as no-ops, so the internal TabListener can forward events before any
     * caller has set its own.
     */
    private onTabCreatedListener mTabCreatedListener = new onTabCreatedListener() {
        @Override
        public void onTabCreated(int position, Tab tab, Object content, ViewGroup root) {

        }
    };
    private onTabChangedListener mTabChangedListener = new onTabChangedListener() {
        @Override
        public void onTabChanged(int position, Tab tab, Object content, ViewGroup root) {

        }
    };

    public UnderlinedTabbar(Context context) {
        super(context, null);
    }

    public UnderlinedTabbar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public UnderlinedTabbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        setDivider(Color.BLACK);
        setTabLayout(R.layout.tab_layout);
        setTabListener(new TabListener() {
            @Override
            public void onTabCreated(int position, Tab tab, Object content, ViewGroup root)
            {
                TextView b = (TextView) tab.findViewById(R.id.tab_button);
                // Labels default to "tab " plus the index, for example "tab 2"; the forwarded
                // callback runs afterwards, so it can replace the text.
                b.setText("tab " + position);
                b.setTextColor(Color.BLACK);
                mTabCreatedListener.onTabCreated(position, tab, content, root);
            }

            @Override
            public void onTabChanged(int position, Tab tab, Object content, ViewGroup root) {
                // The underline is moved before forwarding, so the outside listener already sees
                // the new selection.
                setSelectedItem(position, root);
                mTabChangedListener.onTabChanged(position, tab, content, root);
            }
        });

        super.onAttachedToWindow();

        if(this.tabs.size() > 0 ){
            setSelectedItem(0, this.root);
        }
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
    }

    /**
     * Position must be below tabs.size(), since tabs.get is called with it in every case.
     */
    public void setSelectedItem(int position, ViewGroup root) {

        if(root.getChildCount() > 0) {
            // Only odd child indices are treated as tabs and cleared: with five children, indices
            // 1 and 3 are reset to transparent.
            for(int i = 1; i < root.getChildCount(); i += 2) {

                Tab t = (Tab) root.getChildAt(i);
                ((ImageView) t.findViewById(R.id.tab_underline)).setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if(this.tabs.size() > position ){
            ImageView colorLine = (ImageView) this.tabs.get(position).findViewById(R.id.tab_underline);
            colorLine.setBackgroundColor(this.underlineColor);
        }
        this.selectTab(this.tabs.get(position));
    }

    public void setOnTabCreatedListener(onTabCreatedListener listener) {
        this.mTabCreatedListener = listener;
    }

    public void setOnTabChangedListener(onTabChangedListener listener) {
        this.mTabChangedListener = listener;
    }

    public interface onTabCreatedListener {
        public void onTabCreated(int position, Tab tab, Object content, ViewGroup root);
    }

    public interface onTabChangedListener {
        public void onTabChanged(int position, Tab tab, Object content, ViewGroup root);
    }

    public onTabChangedListener getTabChangedListener(){
        return this.mTabChangedListener;
    }
}
