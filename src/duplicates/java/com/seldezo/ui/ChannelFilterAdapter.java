/*
 * A selection dialog that lists either the language filters or the channel-type filters of a
 * FindChannelActivity, chosen by the ordinal of filterType. onItemBind draws each row with a radio
 * button checked for the activity's current choice. onItemClick writes the chosen index back into
 * the activity, relabels and highlights the matching filter button, and reruns the channel search.
 * Both methods read and write the activity's filter lists and selected indices directly, so those
 * fields are the only state they share.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.picture.cache.Language;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.MediaUtils;
import com.seldezo.ui.profile.ProfileLanguageText;

import net.beltator.R;

class ChannelFilterAdapter extends MenuDialog {

	/**
	 * Ordinal 0 selects the language list and 1 the channel-type list; any other ordinal shows no
	 * rows and a click only reruns the search.
	 */
	final SearchFilterType filterType;
	final FindChannelActivity activity;
	final MessageFormatter settings;

	ChannelFilterAdapter(FindChannelActivity activity, boolean manual, boolean fullScreen, SearchFilterType filterType, MessageFormatter settings) {
		super(manual, fullScreen);
		this.activity = activity;
		this.filterType = filterType;
		this.settings = settings;
	}

	@Override
	public void onItemClick(View v, int id) {
		switch (filterType.ordinal()) {
			case 0: // language
				// A null list or an index past its end leaves the selection unchanged, but the
				// search below still runs.
				if (activity.languageFilters == null || id >= activity.languageFilters.size()) {
					break;
				}
				activity.selectedLanguageFilter = id;
				Language language = activity.languageFilters.get(activity.selectedLanguageFilter);

				// Index 0 is the "all" entry, so it gets the "all" label and setSelected(false);
				// any other index shows the language name and highlights the button.
				activity.languageFilterButton.setText(activity.selectedLanguageFilter == 0 ?
						settings.formatName("add_channel_filter_language_all") :
						ProfileLanguageText.lookupLanguageName(language.getCode()));
				activity.languageFilterButton.setSelected(id != 0);
				break;
			case 1: // channel type
				if (activity.channelTypeFilters != null && id < activity.channelTypeFilters.size()) {
					activity.selectedChannelTypeFilter = id;
					StringPair stringPair = activity.channelTypeFilters.get(activity.selectedChannelTypeFilter);
					activity.typeFilterButton.setText(stringPair.getFirst());
					activity.typeFilterButton.setSelected(id != 0);
				}
				break;
		}
		// The search restarts after every click, with the search text trimmed and null text
		// treated as an empty string.
		activity.setSearching(true);
		CharSequence text = activity.searchEdit.getText();
		activity.startChannelSearch(text == null ? "" : text.toString().trim());
	}

	@Override
	public void onItemBind(View row, int id) {
		// Rows are reused, so the info icon and info text are hidden on every bind; the text is
		// shown again only for the default-language row.
		ImageView info = (ImageView)row.findViewById(R.id.info_icon);
		info.setVisibility(View.GONE);

		TextView name = (TextView)row.findViewById(R.id.name_text);
		TextView text = (TextView)row.findViewById(R.id.info_text);
		View radioParent = row.findViewById(R.id.radio_parent);
		RadioButton radioButton = (RadioButton)radioParent.findViewById(R.id.radio);

		radioParent.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);

		switch (filterType.ordinal()) {
			case 0: // language
				if (activity.languageFilters != null && id < activity.languageFilters.size()) {
					String langCode = activity.languageFilters.get(id).getCode();
					// An empty language code marks the "all" row.
					name.setText(langCode.equals("") ?
							settings.formatName("add_channel_filter_language_all"):
							ProfileLanguageText.lookupLanguageName(langCode));

					// The row whose code equals the activity's selectedLanguage is tagged with the
					// "default" label.
					if (langCode.equals(activity.selectedLanguage)) {
						text.setVisibility(View.VISIBLE);
						text.setText(settings.formatName("add_channel_filter_language_default"));
					}

					// Codes are compared, not indices, so the checked row is any row whose code
					// equals the code at selectedLanguageFilter.
					radioButton.setChecked(activity.languageFilters.get(activity.selectedLanguageFilter).getCode().equals(langCode));
				}
				break;
			case 1: // channel type
				if (activity.channelTypeFilters != null && id < activity.channelTypeFilters.size()) {
					StringPair stringPair = activity.channelTypeFilters.get(id);
					CharSequence title = stringPair.getFirst();
					String subTitle = stringPair.getSecond();
					// A non-empty second string turns the label into two-line text; otherwise only
					// the title is shown.
					name.setText(!MediaUtils.isEmpty(subTitle) ? ViewHelper.formatTwoLineText(name, title, subTitle) : title);
					radioButton.setChecked(activity.selectedChannelTypeFilter == id);
				}
				break;
		}
		row.setEnabled(true);
	}

	@Override
	public int getItemCount() {
		// The count follows the same ordinal mapping as binding, and other ordinals give an empty
		// list.
		switch (filterType.ordinal()) {
			case 0:
				return activity.languageFilters.size();
			case 1:
				return activity.channelTypeFilters.size();
			default:
				return 0;
		}
	}
}
