/*
 * A vertical LinearLayout inflated from address_view, holding a title TextView and a subtitle
 * TextView. setSuggestedDisplayingAddress fills them from a SuggestedAddress: an empty title is
 * replaced by the coordinates-only string, and an empty subtitle is hidden. setDisplayingType only
 * ever changes the background, and only for SUGGESTED.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.models.AddressDisplayingType;
import ru.zenrenix.taxophone.view.view.models.SuggestedAddress;

/**
 * An address as two lines: the title and, when there is one, the subtitle. An address without a
 * title is a point on the map.
 */
public class AddressView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    /** Created in code, as a list row: full width. */
    public AddressView(Context context) {
        super(context);
        init();
        // These params make the view fill its parent's width and take the height of its text
        // whenever it is added without params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.address_view, this, true);
        titleView = (TextView) findViewById(R.id.address_view_title);
        subtitleView = (TextView) findViewById(R.id.address_view_subtitle);
    }

    public void setSuggestedDisplayingAddress(SuggestedAddress address) {
        String title = address.getTitle();
        titleView.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.address_view_only_coordinates) : title);
        subtitleView.setText(address.getSubtitle());
        // GONE rather than INVISIBLE, so a row with only a title shrinks to one line. Null and an
        // empty string both count as empty.
        subtitleView.setVisibility(TextUtils.isEmpty(address.getSubtitle()) ? View.GONE : View.VISIBLE);
    }

    /** A suggestion is a row to tap, so it gets the pressed-state background. */
    public void setDisplayingType(AddressDisplayingType displayingType) {
        // Other types leave the background alone, so a view reused for a non-suggested address
        // keeps any background set earlier.
        if (displayingType == AddressDisplayingType.SUGGESTED) {
            TypedValue value = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            setBackgroundResource(value.resourceId);
        }
    }
}
