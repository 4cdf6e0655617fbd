/*
 * Gives a ViewPager one blank page per title in tabtitles; the count, titles, pages and ids all
 * read that one list. getItemId and getItemPosition tie each page to its title string. After
 * setTabList and notifyDataSetChanged, the pager keeps the fragments whose titles are still
 * listed, moves them to their new index and drops the rest.
 */
package com.milavia.face.swap.juggler;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One (empty, see-through) page per mask tab, so swiping the pager switches the category the
 * activity lists in its strip. Pages are keyed by title, so inserting or removing a tab keeps
 * each page on its own title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The list is stored by reference, so changes to it reach the pager once it is told of them.
     */
    public ArrayList<String> tabtitles;

    public ViewPagerAdapter(Context context, FragmentManager fm, HorizontalAdapter horizontalAdapter, String currentType, ArrayList<RowItem> itemlist, ArrayList<String> tabtitles) {
        super(fm);
        this.tabtitles = tabtitles;
    }

    /**
     * The pager rereads the count and positions only after notifyDataSetChanged is called.
     */
    public void setTabList(ArrayList<String> tabtitles) {
        this.tabtitles = tabtitles;
    }

    @Override
    public int getCount() {
        return tabtitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return TabPage.newInstance(tabtitles.get(position));
    }

    /**
     * FragmentPagerAdapter tags each fragment with this id, so a title finds its existing fragment
     * at whatever index it now sits.
     */
    @Override
    public long getItemId(int position) {
        return tabtitles.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // A title now at index 2 returns 2. A title no longer listed returns POSITION_NONE, so the
        // pager destroys that page.
        int index = tabtitles.indexOf(((TabPage) object).getArguments().getString("title"));
        return index >= 0 ? index : POSITION_NONE;
    }

    public static class TabPage extends Fragment {
        static TabPage newInstance(String title) {
            TabPage page = new TabPage();
            Bundle args = new Bundle();
            args.putString("title", title);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }
}
