/*
 * Search callback for the find-channel activity that retries a failed search before reporting the
 * failure. On a connect or timeout error, it retries only if the retry flag is still set and the
 * same account is signed in, and it clears the flag first. It then tries the standard search
 * address, and after that the search address from the alternate config, each only if it differs
 * from the address that just failed. Retries, results and the final failure are all posted to the
 * main thread as runnables.
 */
package com.seldezo.ui;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.ConfigLoader;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.SearchRequest;
import com.seldezo.core.ConfigResponse;
import com.seldezo.platform.ChannelSearch;
import com.seldezo.platform.TextUtils;

import lib.core.util.CancelFlag;
import lib.core.util.StringCompare;
import app.collections.ItemList;

/**
 * 搜索重试请求。
 *
 */
class SearchRetryRequest extends SearchRequest {
	/**
	 * true allows one retry, and onError sets it to false before retrying.
	 */
	final CancelFlag cancelFlag;

	final FindChannelActivity activity;

	final AccountValidator account;

	/**
	 * The original address, used to build the standard address; it is separate from the failing
	 * address that onError receives.
	 */
	final String address;

	/**
	 * 创建一个新的重试请求。
	 * @param activity - 活动
	 * @param cancelFlag - 是否允许重试的标志
	 * @param account - 发起搜索的帐户
	 * @param address - 原始地址
	 */
	SearchRetryRequest(FindChannelActivity activity, CancelFlag cancelFlag, AccountValidator account, String address) {
		super();
		this.activity = activity;
		this.cancelFlag = cancelFlag;
		this.account = account;
		this.address = address;
	}

	@Override
	public void onError(SearchRequest sender, String address) {
		// With no pending search in the activity, the error is dropped with no retry and no
		// report.
		if (activity.pendingSearch == null) {
			return;
		}
		// Retry once, only while the same account is signed in
		if ((isConnectError() || isTimeoutError()) && cancelFlag.get() && account.matches(ClientProvider.getClient().getAccount())) {
			cancelFlag.set(false);

			// First fallback: the standard search address
			String standardAddress = ChannelSearch.buildAddress(null, this.address, true, true, true, false, null);
			if (!StringCompare.equal(address, standardAddress)) {
				Log.info("(SEARCH) Retrying with standard address");
				SeldezoBaseApplication.getInstance().postOnMainThread(new RetryStandardRunnable(this, standardAddress), 0);
				return;
			}

			// Second fallback: the address from the alternate config
			Log.info("(SEARCH) Requesting alternate config");
			// A null response, or an alternate address that is empty or equal to the failing one,
			// falls through to the failure report.
			ConfigResponse configResponse = ConfigLoader.loadAlternate(ClientProvider.getClient().getConfigAddress(), null);
			if (configResponse != null) {
				Log.debug("(SEARCH) Received alternate config");
				String alternateAddress = configResponse.getSearchAddress();
				if (!TextUtils.isEmpty(alternateAddress) && !StringCompare.equal(address, alternateAddress)) {
					Log.info("(SEARCH) Retrying with alternate address");
					SeldezoBaseApplication.getInstance().postOnMainThread(new RetryAlternateRunnable(this, alternateAddress, this.address), 0);
					return;
				}
			} else {
				Log.debug("(SEARCH) Failed to get alternate config");
			}
		}

		SeldezoBaseApplication.getInstance().postOnMainThread(new ReportFailureRunnable(this, sender), 0);
	}

	@Override
	public void onResults(SearchRequest sender, String address, ItemList contacts) {
		// The activity's server address is stored in the static lastServerAddress before the
		// results are posted.
		FindChannelActivity.lastServerAddress = activity.serverAddress;
		SeldezoBaseApplication.getInstance().postOnMainThread(new ReportResultsRunnable(this, sender, contacts), 0);
	}
}
