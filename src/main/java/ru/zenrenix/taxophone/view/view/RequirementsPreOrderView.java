/*
 * Its buttons change the pickup time kept in OrderManager's order data: now clears it, while
 * earlier and later move it by STEP_MS. Each change writes the source time, redraws the text with
 * refresh and then tells the listener. refresh is public so the holder can redraw after the order
 * data changes by other paths.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.models.order.OrderData;
import ru.zenrenix.taxophone.utils.TimeUtils;

/**
 * Pre-order page of the order form: the pickup time, now or moved in 15-minute steps.
 */
public class RequirementsPreOrderView extends LinearLayout {

    public interface PreOrderListener {
        void onPreOrderChanged();
    }

    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private static final long STEP_MS = 15 * 60 * 1000;

    private final TextView timeText;
    private PreOrderListener listener;

    public RequirementsPreOrderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.requirements_pre_order_view, this, true);

        timeText = findViewById(R.id.pre_order_time_text);
        findViewById(R.id.pre_order_now_button).setOnClickListener(v -> setTime(null));
        findViewById(R.id.pre_order_earlier_button).setOnClickListener(v -> shiftTime(-STEP_MS));
        findViewById(R.id.pre_order_later_button).setOnClickListener(v -> shiftTime(STEP_MS));

        refresh();
    }

    /**
     * A time that is not after now means an order now.
     */
    private void shiftTime(long deltaMs) {
        // Starts from the order's current time. From 10:30, earlier gives 10:15 and later gives
        // 10:45, but if 10:15 has already passed the order becomes now instead.
        final long time = OrderManager.getInstance().getOrderData().getOrderTime().getTime() + deltaMs;
        setTime(time > System.currentTimeMillis() ? new Date(time) : null);
    }

    private void setTime(Date time) {
        // The order's source time, "yyyyMMddHHmmss"; empty means now.
        OrderManager.getInstance().getOrderData().setSourceTime(time == null ? null
                : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(time));
        // The text is redrawn before the listener runs, so it already shows the new time when the
        // listener is called.
        refresh();

        if (listener != null) {
            listener.onPreOrderChanged();
        }
    }

    public void setListener(PreOrderListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        final OrderData data = OrderManager.getInstance().getOrderData();
        timeText.setText(data.isSourceTimeIsNow()
                ? getContext().getString(R.string.pre_order_time_now)
                : getContext().getString(R.string.pre_order_time_format, TimeUtils.formatDate(data.getOrderTime())));
    }
}
