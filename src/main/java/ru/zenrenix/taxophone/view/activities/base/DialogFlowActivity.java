/*
 * Runs a chain of pre-order checks and shows at most one dialog per call to showNextDialog. Each
 * check either blocks the order (an order time in the past, invalid addresses) or asks a question
 * once. The listener methods record the answer in a flag and call showNextDialog again with the
 * stored callback, so the chain resumes where it stopped. The callback gets false whenever a
 * dialog is shown or a check blocks. It gets true only after every check passes, and at that point
 * the flags are cleared for the next order.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;
import android.widget.Toast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.analytics.metrica.AnalyticsEvents;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.time.OrderTimeProvider;
import ru.zenrenix.taxophone.view.dialogs.BonusHintDialog;
import ru.zenrenix.taxophone.view.dialogs.CashlessOfferDialog;
import ru.zenrenix.taxophone.view.dialogs.NonStrictAddressDialog;
import ru.zenrenix.taxophone.view.dialogs.StrictAddressDialog;
import ru.zenrenix.taxophone.view.dialogs.WrongTimeZoneDialog;

@SuppressLint("Registered")
public class DialogFlowActivity extends BaseDialogActivity implements
        CashlessOfferDialog.CashlessOfferListener, NonStrictAddressDialog.NonStrictAddressListener,
        WrongTimeZoneDialog.TimeZoneListener, BonusHintDialog.BonusHintListener {

    /**
     * Receives true only when all checks pass. False means a dialog is up or the order was
     * blocked, and a dialog answer may later resume the chain and call the same listener again.
     */
    public interface DialogResultListener {
        void onDialogResult(boolean result);
    }

    /**
     * Per-flow memory of answered questions; it keeps answered dialogs from reappearing when the
     * chain is rerun.
     */
    private boolean nonStrictAddressesConfirmed;
    private boolean bonusHintShown;
    private boolean cashlessOfferShown;
    private boolean timeZoneWarningShown;

    /**
     * Callback from the latest showNextDialog call, reused when a dialog answer resumes the chain.
     */
    private DialogResultListener dialogCallback;

    private void resetDialogFlags() {
        nonStrictAddressesConfirmed = false;
        bonusHintShown = false;
        cashlessOfferShown = false;
        timeZoneWarningShown = false;
    }

    @Override
    public void onNonStrictAddressesConfirmed() {
        nonStrictAddressesConfirmed = true;
        showNextDialog(dialogCallback);
    }

    @Override
    public void onBonusAccepted() {
        bonusHintShown = true;

        // Stores the choice on the taximeter singleton before the chain resumes.
        ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().getTaximeter().setUseBonuses(true);

        showNextDialog(dialogCallback);
    }

    @Override
    public void onBonusDeclined() {
        bonusHintShown = true;

        ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().getTaximeter().setUseBonuses(false);

        showNextDialog(dialogCallback);
    }

    @Override
    public void onCashlessAccepted() {
        cashlessOfferShown = true;
        // Passes the negation of isBankCardEnabled, read before selectCashless runs; the decline
        // path passes it unnegated.
        AnalyticsEvents.reportPaymentMethodChanged(!ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance()
                .getTaximeter().isBankCardEnabled(), OrderManager.getInstance().hasOrder());

        ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().getTaximeter().selectCashless();

        showNextDialog(dialogCallback);
    }

    @Override
    public void onCashlessDeclined() {
        cashlessOfferShown = true;
        AnalyticsEvents.reportPaymentMethodChanged(ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance()
                .getTaximeter().isBankCardEnabled(), OrderManager.getInstance().hasOrder());

        ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().getTaximeter().selectCash();

        showNextDialog(dialogCallback);
    }

    @Override
    public void onTimeZoneWarningConfirmed() {
        timeZoneWarningShown = true;
        showNextDialog(dialogCallback);
    }

    /**
     * Each check returns as soon as it shows a dialog or blocks, so the order of the checks sets
     * the order of the dialogs. Example: with valid addresses, invalid coordinates and a startable
     * order, the first call shows the non-strict dialog. Its confirmation reruns this method,
     * which now skips that check and shows the bonus hint.
     */
    protected void showNextDialog(final DialogResultListener callback) {
        dialogCallback = callback;

        // An order in the past aborts the whole flow and clears the flags, so every question is
        // asked again next time.
        if (OrderTimeProvider.getInstance().isOrderInPast()) {
            final Toast toast = Toast.makeText(this, R.string.activity_main_order_in_past_warning, Toast.LENGTH_SHORT);
            toast.show();

            resetDialogFlags();
            callback.onDialogResult(false);
            return;
        }

        // The strict dialog gets no listener, so nothing resumes the chain from here; the flags
        // are left as they were.
        if (!OrderManager.getInstance().hasValidAddresses()) {
            final StrictAddressDialog dialog = new StrictAddressDialog();
            dialog.show(getSupportFragmentManager(), "STRICT_ADDRESSES_CHECK_DIALOG_TAG");

            callback.onDialogResult(false);
            return;
        }

        // Missing coordinates only warn. Confirming sets the flag, and the rerun passes this
        // check.
        if (!OrderManager.getInstance().hasValidCoordinates() && !nonStrictAddressesConfirmed) {
            final NonStrictAddressDialog dialog = new NonStrictAddressDialog();
            dialog.setListener(this);

            dialog.show(getSupportFragmentManager(), "NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG");

            callback.onDialogResult(false);
            return;
        }

        if (ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().canStartOrder() && !bonusHintShown) {
            final BonusHintDialog dialog = new BonusHintDialog();
            dialog.setListener(this);

            // Not cancelable, so back presses and outside taps don't dismiss it without an answer.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "BONUS_HINT_DIALOG_TAG");
            AnalyticsEvents.reportPaymentDistributeShow();

            callback.onDialogResult(false);
            return;
        }

        if (ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().isFixedPriceOrder() && !cashlessOfferShown) {
            final CashlessOfferDialog dialog = new CashlessOfferDialog();
            dialog.setListener(this);

            dialog.show(getSupportFragmentManager(), "CASHLESS_OFFER_DIALOG_TAG");
            AnalyticsEvents.reportPaymentMethodShow();

            callback.onDialogResult(false);
            return;
        }

        if (OrderTimeProvider.getInstance().isWrongTimeZone() && !timeZoneWarningShown) {
            final WrongTimeZoneDialog dialog = new WrongTimeZoneDialog();
            dialog.setListener(this);

            dialog.show(getSupportFragmentManager(), "WRONG_TIME_ZONE_DIALOG_TAG");
            callback.onDialogResult(false);
            return;
        }

        // All checks passed; the flags are cleared so the next order asks every question again.
        resetDialogFlags();
        callback.onDialogResult(true);
    }
}
