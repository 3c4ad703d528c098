package com.seldezo.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.LicenseInfo;
import com.seldezo.core.Network;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppMode;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BuildInfo;
import app.collections.StringHelper;
import com.seldezo.platform.UrlBuilder;

import lib.core.strings.LocalizedStrings;
import lib.core.util.StringCompare;

import java.util.List;

import net.beltator.R;

public class AboutActivity extends SeldezoActivity implements Clickify.Span.ClickSpanListener {

    @Override
    protected void enableHomeUp() {
        // The back arrow shows unless the caller passes "hide_back" as true; a missing extra
        // counts as false.
        setHomeUp(!getIntent().getBooleanExtra("hide_back", false));
    }

    /** The texts were reloaded (language change): the labels are set again. */
    @Override
    public void onRefresh() {
        super.onRefresh();
        updateLabels();
    }

    protected void updateLabels() {
        LocalizedStrings strings = AppServices.getStrings();

        setTitle(strings.get("options_about"));

        Network network = AppServices.getNetwork();
        String master_app_name = network.getProductName();
        String network_name = network.getBuildName();
        String version = AppMode.getVersion();
        String licensee = LicenseInfo.getLicensee();
        // Turned into an empty string so the length checks below can hide the licensee line
        // without null handling.
        if (licensee == null) {
            licensee = "";
        }

        // The bold span covers only the product name, not the trailing space. For example "Foo",
        // "5.0" and "Net" give "Foo 5.0 / Net" with the first 3 characters bold. An empty product
        // name leaves the text starting with the version.
        SpannableStringBuilder name = new SpannableStringBuilder();
        if (!StringHelper.isEmpty(master_app_name)) {
            name.append(master_app_name).append(" ");
            name.setSpan(new StyleSpan(Typeface.BOLD), 0, master_app_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        name.append(version);
        if (!StringHelper.isEmpty(network_name)) {
            name.append(" / ").append(network_name);
        }

        String server = network.getUrl();
        // The "%link%" placeholder appears only when a server URL exists. linkifyUrl gets that URL
        // and the about-page URL built from it by UrlBuilder.
        String pattern = StringHelper.isEmpty(server) ? "" : "%link%";
        pattern = pattern + "\n";

        String buildName = "";
        if (!StringHelper.isEmpty(buildName)) {
            pattern = pattern + "\nBuild name: " + buildName;
            pattern = pattern + "\nBuild time: ";
            pattern = pattern + BuildInfo.getBuildTime();
        }

        TextView name_view = (TextView) findViewById(R.id.about_app_name);
        // Hands the view the whole built text with its bold span.
        name_view.setText(name.subSequence(0, name.length()));

        TextView copy_view = (TextView) findViewById(R.id.about_copyright);
        copy_view.setText(getResources().getString(R.string.copyrights));

        TextView link_view = (TextView) findViewById(R.id.about_link);
        String about = UrlBuilder.build(server, "about");
        link_view.setText(ContactViews.linkifyUrl(pattern, "%link%", server, about));

        helpButton.setText(strings.get("options_support_help"));

        adjustPermissionsButton.setText(strings.get("options_adjust_permissions"));

        advancedSettingsButton.setText(strings.get("options_advanced_settings"));

        reportProblemButton.setText(strings.get("report_a_problem"));

        thirdPartyInfoButton.setText(strings.get("options_third_party_info"));

        ClientSession session = ClientProvider.getClient();
        String master_app_url = session.getMasterAppName();
        String about_master_app = strings.get("about_master_app");
        // With no resolved intent the placeholder becomes plain text. Otherwise a link is made
        // with this activity as listener, and onSpanClicked reacts to the same "%master_app%"
        // name.
        CharSequence master_app = (masterAppIntent == null) ? StringCompare.replace(about_master_app, "%master_app%", master_app_url) : ContactViews.createLink(about_master_app, "%master_app%", master_app_url, this);
        masterAppView.setText(master_app);

        TextView licenseeView = (TextView) findViewById(R.id.about_licensee);
        if (licensee.length() > 0) {
            String text = strings.get("about_licensee");
            // Only the first "%licensee%" is replaced. The placeholder has 10 characters, so index
            // + 10 resumes right after it. For example "Licensed to %licensee%." with "Team A"
            // gives "Licensed to Team A.". Without a placeholder the name is appended after a
            // space.
            int index = text.indexOf("%licensee%");
            if (index < 0) {
                text = text + " " + licensee;
            } else {
                text = text.substring(0, index) + licensee + text.substring(index + 10);
            }
            licenseeView.setText(text);
        }

        // Only the visibility is set when there is no licensee; the text is left as is.
        licenseeView.setVisibility(licensee.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // инициализация layout
        ImageView app_logo;
        try {
            setContentView(R.layout.activity_about);

            masterAppView = (TextView) findViewById(R.id.master_app);
            helpButton = (Button) findViewById(R.id.about_help);
            adjustPermissionsButton = (Button) findViewById(R.id.about_adjust_permissions);
            advancedSettingsButton = (Button) findViewById(R.id.about_advanced_network_settings);
            reportProblemButton = (Button) findViewById(R.id.about_report_problem);
            thirdPartyInfoButton = (Button) findViewById(R.id.about_third_party_info);
            app_logo = (ImageView) findViewById(R.id.applogo);

            // Any missing view is thrown into the catch below, which logs and finishes. The return
            // there stops the later setup from dereferencing null views.
            if ((masterAppView == null) || (helpButton == null) || (adjustPermissionsButton == null) || (advancedSettingsButton == null) || (reportProblemButton == null) || (thirdPartyInfoButton == null) || (app_logo == null)) {
                throw new Exception("broken layout");
            }
        } catch (Throwable ex) {
            AppServices.getLogger().error("Can't start the about activity", ex);
            finish();
            return;
        }

        // замещения для рабочего режима
        ClientSession session = ClientProvider.getClient();
        boolean isWork = session.isWorkMode();
        // Runtime permissions exist from API 23 on, so the permissions button can only show there,
        // and only outside work mode.
        boolean dangerousPermissions = Build.VERSION.SDK_INT >= 23;

        masterAppView.setVisibility(isWork ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(isWork ? View.GONE : View.VISIBLE);
        adjustPermissionsButton.setVisibility(isWork || !dangerousPermissions ? View.GONE : View.VISIBLE);
        advancedSettingsButton.setVisibility(isWork ? View.GONE : View.VISIBLE);

        TextView link_view = (TextView) findViewById(R.id.about_link);
        ContactViews.makeClickable(link_view);

        // Cleared first so a screen outside work mode never has a master-app intent.
        masterAppIntent = null;
        if (isWork) {
            ContactViews.makeClickable(masterAppView);

            String package_name;

            ClientSession client = ClientProvider.getClient();
            package_name = client.getMasterAppPackage();

            // Activity-класс выясняется по пакету
            if (package_name != null) {
                // An empty package name leaves the intent null. A null name skips this block and
                // keeps the null set above.
                Intent intent = null;
                if (!StringHelper.isEmpty(package_name)) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(package_name);
                    SeldezoBaseApplication application = SeldezoBaseApplication.getInstance();
                    PackageManager pm = application.getPackageManager();
                    // Lists the activities answering ACTION_MAIN in the package. The first whose
                    // package starts with the stored name gets its class set. If none matches, the
                    // intent is dropped and the label stays plain text.
                    List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                    boolean found = false;
                    for (ResolveInfo info : apps) {
                        if (info.activityInfo.packageName.startsWith(package_name)) {
                            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        intent = null;
                    }
                }
                masterAppIntent = intent;
            }

            Intent intent = masterAppIntent;
            if (intent != null) {
                // NEW_TASK lets the app start outside this task, and REORDER_TO_FRONT brings a
                // running instance forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

        } else {
            // Listeners are attached only to the buttons left visible outside work mode; the
            // permissions button gets one only on API 23 and later.
            helpButton.setOnClickListener(new HelpClickListener(this));

            if (dangerousPermissions) {
                adjustPermissionsButton.setOnClickListener(new PermissionsClickListener(this));
            }

            advancedSettingsButton.setOnClickListener(new AdvancedSettingsClickListener(this));

        }

        // These two buttons show in both modes.
        reportProblemButton.setOnClickListener(new ReportProblemClickListener(this));
        thirdPartyInfoButton.setOnClickListener(new ThirdPartyInfoClickListener(this));

        View button_panel = findViewById(R.id.about_buttons_root);
        EventHub.applyPadding(button_panel, SeldezoActivity.getProfilePictureSize());

        // Logo tint and icon colour follow the theme: black icon on light, white on dark.
        IconColor app_logo_icon_color = isLightTheme() ? IconColor.BLACK : IconColor.WHITE;
        int app_logo_color_id = isLightTheme() ? R.color.logo_color_light : R.color.logo_color_dark;
        app_logo.setImageDrawable(IconFactory.Companion.getColoredIcon("logo", app_logo_icon_color, 0, ContextCompat.getColor(this, app_logo_color_id)));

        // заполнить
        updateLabels();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        // Other items are left unconsumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen("/About", null);
    }

    /**
     * Null outside work mode or when no matching activity was found. Both updateLabels and
     * onSpanClicked read it.
     */
    private Intent masterAppIntent;

    private TextView masterAppView;
    private Button helpButton;
    private Button adjustPermissionsButton;
    private Button advancedSettingsButton;
    private Button reportProblemButton;
    private Button thirdPartyInfoButton;

    @Override
    public void onSpanClicked(String name, View view) {
        // Other spans in the texts are ignored.
        if ((name == null) || (!name.equals("%master_app%"))) {
            return;
        }

        Intent intent = masterAppIntent;
        if (intent == null) {
            return;
        }

        startActivity(intent);
        // The about screen closes once the master app is launched.
        finish();
    }
}
