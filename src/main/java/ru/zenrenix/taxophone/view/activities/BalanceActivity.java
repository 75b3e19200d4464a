/*
 * Shows the user's bonus and cashless balance sections once a balance request succeeds. The
 * request runs on the io scheduler and its result is handled on the main thread. A non-null result
 * only triggers the reveal: both sections read their values from OrderManager, not from the
 * result. The subscription is held in a CompositeSubscription that onDestroy clears.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.provider.balance.BalanceProvider;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.taximeter.OrderManager;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.view.types.BarBackgroundType;
import ru.zenrenix.taxophone.view.view.TopBarView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BalanceActivity extends BaseActivity {

  /**
   * Holds the balance request so onDestroy can unsubscribe it and the callback cannot touch views
   * after the activity is gone.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  public static void start(Context context) {
    context.startActivity(new Intent(context, BalanceActivity.class));
  }

  private TopBarView topBar;
  private ProgressBar progressBar;
  private ScrollView scrollView;

  private RelativeLayout bonusLayout;
  private TextView bonusTitle;
  private TextView bonusValue;
  private TextView bonusLeft;
  private TextView bonusMax;
  private ImageView bonusIcon;

  private RelativeLayout cashlessLayout;
  private TextView cashlessTitle;
  private TextView cashlessValue;
  private TextView cashlessLeft;
  private TextView cashlessAvailable;
  private TextView cashlessMinLimit;
  private TextView cashlessDefault;
  private ImageView cashlessIcon;

  private void updateTitle() {
    if (topBar != null) {
      String title = getString(R.string.activity_balance_title);
      topBar.setTitle(title);
      topBar.refreshTitle();
    }
  }

  private void setupTopBar() {
    topBar = (TopBarView) findViewById(R.id.top_bar_view);

    topBar.setShouldShowTitle(true);
    topBar.setOptions(true, false);
    topBar.setBackgroundType(BarBackgroundType.SECONDARY_ACCENT);
    updateTitle();
    topBar.setClickListener(view -> onBackPressed());
  }

  /**
   * Must run before loadBalance, because its callback writes to these views.
   */
  private void bindViews() {
    progressBar = (ProgressBar) findViewById(R.id.balance_progress);
    scrollView = (ScrollView) findViewById(R.id.balance_scroll);

    bonusLayout = (RelativeLayout) findViewById(R.id.balance_bonus_layout);
    bonusTitle = (TextView) findViewById(R.id.balance_bonus_title);
    bonusValue = (TextView) findViewById(R.id.balance_bonus_value);
    bonusLeft = (TextView) findViewById(R.id.balance_bonus_left);
    bonusMax = (TextView) findViewById(R.id.balance_bonus_max);
    bonusIcon = (ImageView) findViewById(R.id.balance_bonus_icon);

    cashlessLayout = (RelativeLayout) findViewById(R.id.balance_cashless_layout);
    cashlessTitle = (TextView) findViewById(R.id.balance_cashless_title);
    cashlessValue = (TextView) findViewById(R.id.balance_cashless_value);
    cashlessLeft = (TextView) findViewById(R.id.balance_cashless_left);
    cashlessAvailable = (TextView) findViewById(R.id.balance_cashless_available);
    cashlessMinLimit = (TextView) findViewById(R.id.balance_cashless_min_limit);
    cashlessDefault = (TextView) findViewById(R.id.balance_cashless_default);
    cashlessIcon = (ImageView) findViewById(R.id.balance_cashless_icon);
  }

  /**
   * Keeps the progress bar visible until a non-null balance arrives, then swaps it for the scroll
   * view.
   */
  private void loadBalance() {

    Subscription subscription = BalanceProvider.getInstance().getBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(balance -> {
              if (balance != null) {
                // Both sections are filled from OrderManager, not from the loaded balance
                // object.
                showBonusInfo();
                showCashlessInfo();
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
              } else {
                // A null balance is treated as a failure: a short toast is shown and the screen is
                // closed through onBackPressed.
                Toast.makeText(this, R.string.activity_balance_error, Toast.LENGTH_SHORT).show();
                onBackPressed();
              }
            }, error -> {
              // Errors are only reported; no toast is shown and the progress bar stays visible.
              ErrorReporter.getInstance().report(error);
            });

    subscriptions.add(subscription);
  }

  /**
   * Each row's visibility comes from an OrderManager has-check, and its text is set only when the
   * value is non-empty. For example, an empty getBonusLeft value leaves bonusLeft's previous text
   * in place, while hasBonusLeft alone decides whether it shows.
   */
  private void showBonusInfo() {
    bonusTitle.setText(R.string.activity_balance_bonus_title);
    // The whole bonus section is hidden when bonuses are disabled, though its rows are still
    // filled.
    bonusLayout.setVisibility(OrderManager.getInstance().isBonusEnabled() ? View.VISIBLE : View.GONE);
    bonusValue.setText(OrderManager.getInstance().getBonusText());
    bonusLeft.setVisibility(OrderManager.getInstance().hasBonusLeft() ? View.VISIBLE : View.GONE);
    String bonusLeftText = OrderManager.getInstance().getBonusLeft();
    if (!TextUtils.isEmpty(bonusLeftText)) {
      bonusLeft.setText(getString(R.string.activity_balance_bonus_left, bonusLeftText));
    }
    bonusMax.setVisibility(OrderManager.getInstance().hasBonusMax() ? View.VISIBLE : View.GONE);
    String bonusMaxText = OrderManager.getInstance().getBonusMax();
    if (!TextUtils.isEmpty(bonusMaxText)) {
      bonusMax.setText(getString(R.string.activity_balance_bonus_max, bonusMaxText));
    }
    bonusIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_bonus_active));
  }

  /**
   * Same row pattern as showBonusInfo. The section is shown only when isCashlessEnabled is true.
   */
  private void showCashlessInfo() {
    cashlessTitle.setText(R.string.activity_balance_cashless_title);
    cashlessLayout.setVisibility(OrderManager.getInstance().isCashlessEnabled() ? View.VISIBLE : View.GONE);
    cashlessValue.setText(OrderManager.getInstance().getCashlessText());
    cashlessLeft.setVisibility(OrderManager.getInstance().hasCashlessLeft() ? View.VISIBLE : View.GONE);
    String cashlessLeftText = OrderManager.getInstance().getCashlessLeft();
    if (!TextUtils.isEmpty(cashlessLeftText)) {
      cashlessLeft.setText(getString(R.string.activity_balance_cashless_left, cashlessLeftText));
    }
    cashlessAvailable.setVisibility(OrderManager.getInstance().hasCashlessAvailable() ? View.VISIBLE : View.GONE);
    String cashlessAvailableText = OrderManager.getInstance().getCashlessAvailable();
    if (!TextUtils.isEmpty(cashlessAvailableText)) {
      cashlessAvailable.setText(getString(R.string.activity_balance_cashless_available, cashlessAvailableText));
    }
    cashlessMinLimit.setVisibility(OrderManager.getInstance().hasCashlessMinLimit() ? View.VISIBLE : View.GONE);
    String minLimitText = OrderManager.getInstance().getCashlessMinLimit();
    if (!TextUtils.isEmpty(minLimitText)) {
      cashlessMinLimit.setText(getString(R.string.activity_balance_cashless_min_limit, minLimitText));
    }
    // This row has fixed text; only its visibility depends on isCashlessDefault.
    cashlessDefault.setText(R.string.activity_balance_cashless_default);
    cashlessDefault.setVisibility(OrderManager.getInstance().isCashlessDefault() ? View.VISIBLE : View.GONE);
    cashlessIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_beznal_active));
  }

  /**
   * Refills both sections from OrderManager with the new configuration's strings, whether or not
   * the balance has loaded yet.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateTitle();
    showBonusInfo();
    showCashlessInfo();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_balance);

    // The top bar is set up first, then views are bound before the balance request starts.
    setupTopBar();
    bindViews();
    loadBalance();
  }

  @Override
  protected void onDestroy() {
    // Unsubscribes the pending request before the activity is torn down.
    subscriptions.clear();
    super.onDestroy();
  }
}
