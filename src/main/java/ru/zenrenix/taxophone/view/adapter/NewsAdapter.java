/*
 * Lists news items in a RecyclerView and styles each row as read or unread. setNewsItems replaces
 * the list and redraws. Bind sets the header and a display date derived from the adapter's
 * context. It then picks icon and date color from the read flag and registers the row click
 * through BaseListAdapter.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.news_provider.models.NewsItem;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;

public class NewsAdapter extends BaseListAdapter<NewsAdapter.NewsViewHolder> {
    private List<NewsItem> newsItems = new ArrayList<>();
    /**
     * Passed to getDisplayDate; icons and colors are resolved through the application instance
     * instead.
     */
    private Context context;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, parent, false);
        return new NewsViewHolder(view);
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // The holder receives the position so that clicks report the index into newsItems.
        holder.bind(newsItems.get(position), position);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rootView;
        private TextView titleView;
        private TextView dateView;
        private ImageView iconView;

        NewsViewHolder(View view) {
            super(view);
            rootView = (ViewGroup) view.findViewById(R.id.item_news_view);
            titleView = (TextView) view.findViewById(R.id.item_news_title);
            dateView = (TextView) view.findViewById(R.id.item_news_date);
            iconView = (ImageView) view.findViewById(R.id.item_news_icon);
        }

        void bind(NewsItem item, int position) {
            titleView.setText(item.getHeader());
            dateView.setText(item.getDisplayDate(context));
            // Read items get the inactive icon and the secondary date color. Unread items get the
            // themed active icon and the accent color. Both branches set both values, so recycled
            // rows never carry over the previous item's state.
            if (item.isWasRead()) {
                iconView.setImageDrawable(ContextCompat.getDrawable(TaxophoneApplication.getInstance(), R.drawable.icon_news_inactive_menu));
                dateView.setTextColor(ContextCompat.getColor(TaxophoneApplication.getInstance(), R.color.secondary_text_color));
            } else {
                iconView.setImageDrawable(DrawableUtils.getThemedDrawable(R.drawable.icon_news_active_menu));
                dateView.setTextColor(ContextCompat.getColor(TaxophoneApplication.getInstance(), R.color.accent));
            }
            // The click is registered on the whole row container with the bind-time position.
            bindClick(rootView, position);
        }
    }
}
