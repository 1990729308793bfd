/*
 * Builds one or more TabHost widgets from tab data that a subclass supplies. Before setupTabs is
 * called, the subclass must fill tabCount, tabLayoutIds and tabInfos, and the fragment's view must
 * already exist, because findTabHost searches getView(). Each TabInfo becomes a tab: its indicator
 * is inflated from tabLayout with the text put into R.id.tabsText, and its content is an existing
 * view id. Two helpers read a string extra from the host activity's intent or remove one.
 */
package app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import es.eltara.metroandroid.R;

import java.util.List;

public abstract class TabsFragment extends BaseMetroFragment {

    /**
     * Raw list whose element i must itself be a List of TabInfo for the host at tabLayoutIds[i];
     * setupTabs casts each element without checking.
     */
    protected List tabInfos;
    /**
     * Number of hosts setupTabs builds; tabLayoutIds and tabInfos need at least this many entries,
     * or the loop goes out of bounds.
     */
    protected int tabCount;
    protected TabHost[] tabHosts;
    protected int[] tabLayoutIds;

    public TabsFragment() {

    }

    protected static View createTabIndicator(Context context,
                                      int tabLayout,
                                      String tabText,
                                      int textSizeTab) {
        // Inflated with no parent, so the indicator gets its layout params from the TabWidget when
        // the tab is added.
        View view = LayoutInflater.from(context).inflate(tabLayout, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(tabText);
        // -1 means keep the layout's own size; any other value is applied in scaled pixels.
        if (textSizeTab!=TabInfo.TEXT_SIZE_DEFAULT) {
            tv.setTextSize(textSizeTab);
        }

        return view;
    }

    protected void consumeExtra(String extraName) {
        if (getActivity().getIntent().getExtras()!=null
                && getActivity().getIntent().getExtras().containsKey(extraName)) {
            getActivity().getIntent().removeExtra(extraName);
        }
    }

    protected void setupTabs() {
        // A new array on every call, so references to hosts from an earlier call are dropped.
        tabHosts = new TabHost[tabCount];

        for (int i = 0; i < tabCount; i++) {
            TabHost tabHost = findTabHost(tabLayoutIds[i]);

            // This local shadows the field of the same name.
            List<TabInfo> tabInfos = (List) this.tabInfos.get(i);
            for (TabInfo tabInfo : tabInfos) {
                addTab(tabHost, tabInfo.contentId, tabInfo.tabLayout, tabInfo.text, tabInfo.textSize);
            }

            tabHosts[i] = tabHost;
        }
    }

    protected String getExtraString(String key) {
        if (getActivity().getIntent().getExtras()!=null
                && getActivity().getIntent().getExtras().containsKey(key)) {
            return getActivity().getIntent().getExtras().getString(key);
        } else {
            return null;
        }
    }

    protected void addTab(TabHost tabHost,
                               int contentId,
                               int tabLayout,
                               String tabText,
                               int textSizeTab) {
        View tabIndicator = createTabIndicator(tabHost.getContext(), tabLayout, tabText, textSizeTab);
        // The tab's tag is its text, so tabs with the same text in one host share a tag.
        tabHost.addTab(tabHost.newTabSpec(tabText).setIndicator(tabIndicator).setContent(contentId));
    }

    protected TabHost findTabHost(int tabhostResId) {
        TabHost tabHost = (TabHost)getView().findViewById(tabhostResId);
        // setup() must run before addTab on a TabHost found by id, or adding tabs fails.
        tabHost.setup();
        return tabHost;
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing TabsFragment.
     */
    public class TabInfo {
        private static final int TEXT_SIZE_DEFAULT = -1;
        public int contentId;
        public String text;
        public int tabLayout;
        public int textSize = TEXT_SIZE_DEFAULT;

        public TabInfo(int contentId, String text, int tabLayout) {
            this.contentId = contentId;
            this.text = text;
            this.tabLayout = tabLayout;
        }

        public TabInfo(int contentId, String text, int tabLayout, int textSize) {
            this.contentId = contentId;
            this.text = text;
            this.tabLayout = tabLayout;
            this.textSize = textSize;
        }
    }

}
