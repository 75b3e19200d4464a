/*
 * Sends the app's analytics events to the Yandex Metrica SDK through static report methods. Each
 * method either sends a bare event name through sendSimpleEvent, or fills a new attribute map and
 * passes it to sendEvent. Both senders read the shared MetricaSession singleton at the moment of
 * the call. An event is sent only when that session is enabled and holds city and VTM params, and
 * those params go with every sent event. Events raised while the session is inactive are dropped,
 * not queued or replayed later.
 */
package ru.zenrenix.taxophone.provider.analytics.metrica;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

import ru.zenrenix.taxophone.provider.analytics.metrica.session.MetricaSession;

/**
 * Holds no state of its own: every method reads the session singleton when it runs. A report made
 * before the session becomes active is therefore lost, not deferred.
 */
public class AnalyticsEvents
{
	//Analytic events
	private static final String APP_START = "App_Start";

	/**
	 * The state-changed and canceled events carry an order_state attribute. Aborted is sent as a
	 * simple event with only the session params.
	 */
	private static final String ORDER_PROCESSING_STATE_CHANGED = "OrderProcessing_State_Changed";
	private static final String ORDER_PROCESSING_ORDER_ABORTED = "OrderProcessing_Order_Aborted";
	private static final String ORDER_PROCESSING_ORDER_CANCELED = "OrderProcessing_Order_Canceled";

	/**
	 * Source and destination events share the type and obtained_from keys; only the source event
	 * adds entrance_set.
	 */
	private static final String ADDRESS_SOURCE = "Address_Source";
	private static final String ADDRESS_DESTINATION = "Address_Destination";
	private static final String ADDRESS_SEARCH_MAP_OPEN = "AddressSearch_Map_Open";
	private static final String ORDER_CREATE = "Order_Create";

	private static final String ORDER_DETAILS_TIME_CHANGED = "OrderDetails_Time_Changed";
	private static final String ORDER_DETAILS_STOPS_CHANGED = "OrderDetails_Stops_Changed";
	private static final String ORDER_DETAILS_REQUIREMENTS_CHANGED = "OrderDetails_Requirements_Changed";
	private static final String ORDER_DETAILS_PAYMENT_METHOD_CHANGED = "OrderDetails_Payment_Method_Changed";

	/**
	 * All three crew selection events are simple events with no attributes of their own.
	 */
	private static final String CREW_SELECTION_CREW_SELECT = "CrewSelection_Crew_Select";
	private static final String CREW_SELECTION_CREW_SELECT_IN_LIST = "CrewSelection_Crew_Select_InList";
	private static final String CREW_SELECTION_CREW_AUTOSELECT = "CrewSelection_Crew_Autoselect";

	//Driver score events
	private static final String ADD_DRIVER_TO_BLACK_LIST = "Add_Driver_To_Black_List";
	/**
	 * Both driver list events are sent without attributes, so the event does not record which
	 * driver was added.
	 */
	private static final String ADD_DRIVER_TO_FAVORITE_LIST = "Add_Driver_To_Favorite_List";

	//Order_Finished events
	private static final String ORDER_FINISHED = "Order_Finished";
	/**
	 * Order_Finished and OrderFinish_Order_Starred use the same attribute set, except that the
	 * starred one adds star_count.
	 */
	private static final String ORDER_FINISHED_STARRED = "OrderFinish_Order_Starred";

	//Payment events
	private static final String CREW_GROUP_SELECTED = "Crew_group_selected";
	/**
	 * Crew_group_selected is sent with attributes by reportCrewGroupSelected, while
	 * Crew_group_opened is a simple event.
	 */
	private static final String CREW_GROUP_OPENED = "Crew_group_opened";
	private static final String PAYMENT_DISTRIBUTE_SHOW = "Payment_Distribute_Show";
	private static final String PAYMENT_METHOD_SHOW = "Payment_Method_Show";

	// Menu events
	private static final String MENU_HISTORY_OPEN = "Menu_History_Open";
	/**
	 * Every menu event is a simple event carrying only the session params.
	 */
	private static final String MENU_BALANCE_INFO_OPEN = "Menu_BalanceInfo_Open";
	private static final String MENU_NEWS_OPEN = "Menu_News_Open";
	private static final String MENU_CITY_VTM_SELECTION_OPEN = "Menu_CityVTMSelection_Open";
	private static final String MENU_LANGUAGE_SELECTION_OPEN = "Menu_LanguageSelection_Open";
	private static final String MENU_MY_REFERRAL_CODE_OPEN = "Menu_My_Referral_Code_Open";
	private static final String MENU_INPUT_REFERRAL_CODE_OPEN = "Menu_Input_Referral_Code_Open";

	private static final String MY_REFERRAL_CODE_SHOW = "My_Referral_Code_Show";
	/**
	 * The sent name is Share_Referral_Code, even though the constant groups it with the
	 * My_Referral_Code events.
	 */
	private static final String MY_REFERRAL_CODE_SHARE = "Share_Referral_Code";

	// Event keys
	private static final String KEY_ORDER_STATE = "order_state";

	/**
	 * Keys are case-sensitive HashMap keys. "city" here is the same key the session uses, so the
	 * session's value wins at send time. "vtm" differs from the session's "VTM", so both are sent
	 * side by side.
	 */
	private static final String KEY_VTM = "vtm";
	private static final String KEY_CITY = "city";
	private static final String KEY_BANK_CARD_SUM = "bank_card_sum";
	private static final String KEY_BONUS_SUM = "bonus_sum";
	private static final String KEY_CASH_SUM = "cash_sum";
	private static final String KEY_CASHLESS = "cashless";
	private static final String KEY_CASHLESS_SUM = "cashless_sum";
	private static final String KEY_CLIENT_USE_BONUS = "client_use_bonus";
	private static final String KEY_CLIENT_USE_CARD = "client_use_card";
	/**
	 * Shared by the two order-finished events and by reportCrewGroupSelected.
	 */
	private static final String KEY_CREW_GROUP_NAME = "crew_group_name";
	private static final String KEY_STAR_COUNT = "star_count";
	private static final String KEY_TYPE = "type";
	private static final String KEY_OBTAINED_FROM = "obtained_from";
	private static final String KEY_ENTRANCE_SET = "entrance_set";
	private static final String KEY_IS_TIME_NOW = "is_time_now";
	private static final String KEY_ADDRESSES_COUNT = "addresses_count";
	private static final String KEY_REQUIREMENTS_COUNT = "requirements_count";
	private static final String KEY_IS_CREW_GROUP_SET = "is_crew_group_set";
	private static final String KEY_IS_COMMENT_SET = "is_comment_set";
	private static final String KEY_IS_REFERRAL_CODE_SET = "is_referral_code_set";
	private static final String KEY_CREW_GROUP_CHANGED = "crew_group_changed";
	private static final String KEY_PAYMENT_METHOD_CHANGED = "payment_method_changed";
	/**
	 * The key string omits the "is_" prefix that the constant name carries.
	 */
	private static final String KEY_IS_PAYMENT_METHOD_HAVE_ORDER = "payment_method_have_order";

	public static void reportAppStart()
	{
		// If this runs before initMetrica and setCityAndVtm have both run, the session is inactive
		// and the start event is lost.
		sendSimpleEvent(APP_START);
	}

	public static void reportOrderStateChanged(String orderState)
	{
		Map<String, Object> eventMap = new HashMap<>();
		// orderState is stored as given; a null value is allowed, because HashMap accepts null
		// values.
		eventMap.put(KEY_ORDER_STATE, orderState);
		sendEvent(ORDER_PROCESSING_STATE_CHANGED, eventMap);
	}

	/**
	 * Sums and flags are reported unchanged. cityName is put under "city", which the
	 * session's city replaces at send time.
	 */
	public static void reportOrderFinished(String vtmCode,
			double sumBankCard,
			double sumBonus,
			double sumCash,
			boolean cashless,
			double sumCashless,
			String cityName,
			boolean useBonuses,
			boolean useBankCard,
			String crewGroup)
	{
		// Worked case: vtmCode "A", cityName "X", and a session holding city "Y" and VTM "B". The
		// sent map then holds vtm=A, VTM=B and city=Y. The double and boolean arguments are boxed
		// to Double and Boolean.
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_VTM, vtmCode);
		eventMap.put(KEY_BANK_CARD_SUM, sumBankCard);
		eventMap.put(KEY_BONUS_SUM, sumBonus);
		eventMap.put(KEY_CASH_SUM, sumCash);
		eventMap.put(KEY_CASHLESS, cashless);
		eventMap.put(KEY_CASHLESS_SUM, sumCashless);
		eventMap.put(KEY_CITY, cityName);
		eventMap.put(KEY_CLIENT_USE_BONUS, useBonuses);
		eventMap.put(KEY_CLIENT_USE_CARD, useBankCard);
		eventMap.put(KEY_CREW_GROUP_NAME, crewGroup);
		sendEvent(ORDER_FINISHED, eventMap);
	}

	/**
	 * Builds the same ten attributes as reportOrderFinished, plus star_count. The two bodies are
	 * separate copies, so a key added to one is not added to the other.
	 */
	public static void reportOrderFinishedStarred(String vtmCode,
			double sumBankCard,
			double sumBonus,
			double sumCash,
			boolean cashless,
			double sumCashless,
			String cityName,
			boolean useBonuses,
			boolean useBankCard,
			String crewGroup,
			int starCount)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_VTM, vtmCode);
		eventMap.put(KEY_BANK_CARD_SUM, sumBankCard);
		eventMap.put(KEY_BONUS_SUM, sumBonus);
		eventMap.put(KEY_CASH_SUM, sumCash);
		eventMap.put(KEY_CASHLESS, cashless);
		eventMap.put(KEY_CASHLESS_SUM, sumCashless);
		eventMap.put(KEY_CITY, cityName);
		eventMap.put(KEY_CLIENT_USE_BONUS, useBonuses);
		eventMap.put(KEY_CLIENT_USE_CARD, useBankCard);
		eventMap.put(KEY_CREW_GROUP_NAME, crewGroup);
		// starCount is boxed to Integer and sent without any range check.
		eventMap.put(KEY_STAR_COUNT, starCount);

		sendEvent(ORDER_FINISHED_STARRED, eventMap);
	}

	public static void reportAddressDestination(String type, String obtainedFrom)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_TYPE, type);
		eventMap.put(KEY_OBTAINED_FROM, obtainedFrom);
		sendEvent(ADDRESS_DESTINATION, eventMap);
	}

	/**
	 * Same as reportAddressDestination plus the entrance flag, under a different event name.
	 */
	public static void reportAddressSource(String type, String obtainedFrom, boolean isEntranceSet)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_TYPE, type);
		eventMap.put(KEY_OBTAINED_FROM, obtainedFrom);
		eventMap.put(KEY_ENTRANCE_SET, isEntranceSet);
		sendEvent(ADDRESS_SOURCE, eventMap);
	}

	/**
	 * Merges the session params into the caller's map in place, overwriting any same-named key
	 * already there. Each report method builds a new HashMap for this, so the session's own map is
	 * never modified by a send.
	 */
	private static void sendEvent(String event, Map<String, Object> attributes)
	{
		// Session parameters (city, VTM) are added to every event's attributes
		if (MetricaSession.getInstance().isActive())
		{
			attributes.putAll(MetricaSession.getInstance().getParams());
			YandexMetrica.reportEvent(event, attributes);
		}
	}

	/**
	 * Sends only counts and flags that describe the new order; the caller computes them, and
	 * nothing here checks them.
	 */
	public static void reportOrderCreate(boolean isNow,
			int addressCount,
			int requirementCount,
			boolean isCrewGroupSet,
			boolean isCommentSet,
			boolean isReferralCodeSet)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_IS_TIME_NOW, isNow);
		eventMap.put(KEY_ADDRESSES_COUNT, addressCount);
		eventMap.put(KEY_REQUIREMENTS_COUNT, requirementCount);
		eventMap.put(KEY_IS_CREW_GROUP_SET, isCrewGroupSet);
		eventMap.put(KEY_IS_COMMENT_SET, isCommentSet);
		eventMap.put(KEY_IS_REFERRAL_CODE_SET, isReferralCodeSet);
		sendEvent(ORDER_CREATE, eventMap);
	}

	/**
	 * isCrewGroupChanged and the group name travel together, so one event records both whether and
	 * what was chosen.
	 */
	public static void reportCrewGroupSelected(boolean isCrewGroupChanged, String crewGroup)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_CREW_GROUP_CHANGED, isCrewGroupChanged);
		eventMap.put(KEY_CREW_GROUP_NAME, crewGroup);
		sendEvent(CREW_GROUP_SELECTED, eventMap);
	}

	/**
	 * Sent under OrderDetails_Payment_Method_Changed, even though its flag says whether the method
	 * actually changed.
	 */
	public static void reportPaymentMethodChanged(boolean paymentMethodChanged,
			boolean paymentMethodHaveOrder)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_PAYMENT_METHOD_CHANGED, paymentMethodChanged);
		eventMap.put(KEY_IS_PAYMENT_METHOD_HAVE_ORDER, paymentMethodHaveOrder);
		sendEvent(ORDER_DETAILS_PAYMENT_METHOD_CHANGED, eventMap);
	}

	public static void reportAddressSearchMapOpen()
	{
		sendSimpleEvent(ADDRESS_SEARCH_MAP_OPEN);
	}

	public static void reportOrderCanceled(String orderState)
	{
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put(KEY_ORDER_STATE, orderState);
		// Uses the same order_state key as reportOrderStateChanged, so both events can be grouped
		// by state.
		sendEvent(ORDER_PROCESSING_ORDER_CANCELED, eventMap);
	}

	public static void reportStopsChanged()
	{
		sendSimpleEvent(ORDER_DETAILS_STOPS_CHANGED);
	}

	/**
	 * Passes the session's own params map as the attribute map, without copying it. Nothing may be
	 * added to it here, or the change would stay on every later event.
	 */
	private static void sendSimpleEvent(String event)
	{
		if (MetricaSession.getInstance().isActive())
		{
			YandexMetrica.reportEvent(event, MetricaSession.getInstance().getParams());
		}
	}

	public static void reportTimeChanged()
	{
		sendSimpleEvent(ORDER_DETAILS_TIME_CHANGED);
	}

	public static void reportCrewGroupOpened()
	{
		sendSimpleEvent(CREW_GROUP_OPENED);
	}

	public static void reportRequirementsChanged()
	{
		sendSimpleEvent(ORDER_DETAILS_REQUIREMENTS_CHANGED);
	}

	public static void reportCrewSelect()
	{
		// Explicit selection, selection from the list and automatic selection are three separate
		// event names with no attributes to tell them apart.
		sendSimpleEvent(CREW_SELECTION_CREW_SELECT);
	}

	public static void reportCrewSelectInList()
	{
		sendSimpleEvent(CREW_SELECTION_CREW_SELECT_IN_LIST);
	}

	public static void reportCrewAutoselect()
	{
		sendSimpleEvent(CREW_SELECTION_CREW_AUTOSELECT);
	}

	public static void reportOrderAborted()
	{
		sendSimpleEvent(ORDER_PROCESSING_ORDER_ABORTED);
	}

	public static void reportAddDriverToBlackList()
	{
		sendSimpleEvent(ADD_DRIVER_TO_BLACK_LIST);
	}

	public static void reportAddDriverToFavoriteList()
	{
		sendSimpleEvent(ADD_DRIVER_TO_FAVORITE_LIST);
	}

	public static void reportPaymentDistributeShow()
	{
		sendSimpleEvent(PAYMENT_DISTRIBUTE_SHOW);
	}

	public static void reportPaymentMethodShow()
	{
		sendSimpleEvent(PAYMENT_METHOD_SHOW);
	}

	public static void reportMenuHistoryOpen()
	{
		// The menu report methods below each map one-to-one to a constant and differ only in the
		// name sent.
		sendSimpleEvent(MENU_HISTORY_OPEN);
	}

	public static void reportMenuBalanceInfoOpen()
	{
		sendSimpleEvent(MENU_BALANCE_INFO_OPEN);
	}

	public static void reportMenuNewsOpen()
	{
		sendSimpleEvent(MENU_NEWS_OPEN);
	}

	public static void reportMenuCityVtmSelectionOpen()
	{
		sendSimpleEvent(MENU_CITY_VTM_SELECTION_OPEN);
	}

	public static void reportMenuLanguageSelectionOpen()
	{
		sendSimpleEvent(MENU_LANGUAGE_SELECTION_OPEN);
	}

	public static void reportMenuMyReferralCodeOpen()
	{
		sendSimpleEvent(MENU_MY_REFERRAL_CODE_OPEN);
	}

	public static void reportMenuInputReferralCodeOpen()
	{
		sendSimpleEvent(MENU_INPUT_REFERRAL_CODE_OPEN);
	}

	public static void reportMyReferralCodeShow()
	{
		sendSimpleEvent(MY_REFERRAL_CODE_SHOW);
	}

	public static void reportShareReferralCode()
	{
		// Sends the share event; it carries no attribute saying how or where the code was shared.
		sendSimpleEvent(MY_REFERRAL_CODE_SHARE);
	}
}
