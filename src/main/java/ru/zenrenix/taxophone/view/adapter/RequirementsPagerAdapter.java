/*
 * Pages between a requirements list and, only under a night tariff, a pre-order page. The page
 * title resource ids in pageTitles fix both the page count and the titles. instantiateItem creates
 * a new view for each page and gives it the listener stored at that moment. currentView tracks the
 * page created last, which refreshPreOrderPage checks.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.view.view.RequirementsListView;
import ru.zenrenix.taxophone.view.view.RequirementsPreOrderView;

public class RequirementsPagerAdapter extends PagerAdapter {

    private Context context;

    private ViewGroup currentView;
    private RequirementsListView.RequirementsListListener listListener;
    private RequirementsPreOrderView.PreOrderListener preOrderListener;
    /**
     * Filled only in the constructor, so the page count reflects the tariff at creation time and
     * does not follow later tariff changes.
     */
    private List<Integer> pageTitles = new ArrayList<>();

    public RequirementsPagerAdapter(Context context) {
        this.context = context;
        pageTitles.add(R.string.requirements_views_list_title);
        if (OrderManager.getInstance().isNightTariff()) {
            pageTitles.add(R.string.requirements_views_pre_order_title);
        }
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(pageTitles.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 1 exists only when the night tariff added a second title. Any other position
        // gets the list view.
        if (position == 1) {
            currentView = new RequirementsPreOrderView(context);
            ((RequirementsPreOrderView) currentView).setListener(preOrderListener);
        } else {
            currentView = new RequirementsListView(context);
            ((RequirementsListView) currentView).setListener(listListener);
        }

        // currentView is overwritten on every instantiation, so it holds whichever page the pager
        // created most recently.
        container.addView(currentView);
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    /**
     * Takes effect only for list views created after this call, so set it before the pager
     * instantiates pages.
     */
    public void setListListener(RequirementsListView.RequirementsListListener listener) {
        this.listListener = listener;
    }

    /**
     * Like the list listener, this is read only when a pre-order view is created.
     */
    public void setPreOrderListener(RequirementsPreOrderView.PreOrderListener listener) {
        this.preOrderListener = listener;
    }

    /**
     * Refreshes only when the most recently instantiated page is the pre-order view. Otherwise the
     * call does nothing.
     */
    public void refreshPreOrderPage() {
        if (currentView != null && currentView instanceof RequirementsPreOrderView) {
            ((RequirementsPreOrderView) currentView).refresh();
        }
    }
}
