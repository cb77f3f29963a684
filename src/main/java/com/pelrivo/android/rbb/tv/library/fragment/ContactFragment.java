/*
 * Shows a contact screen with a title, an HTML text, and call and mail buttons. The text starts
 * from string resources and is replaced by the "texts"/"contact" data object. That object is read
 * once when the view is built and again whenever a data-manager refresh reports NEW status.
 * Registration on "texts" lasts from onResume to onPause, and refresh callbacks are posted to the
 * UI thread before they touch the views. The buttons read a phone number or mail address from
 * config objects and hand it to IntentHelper, and the call button is hidden on tablets without
 * telephony.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.TextsDataObject;

import unnamed.ActivityChecker;
import unnamed.ConfigUtils;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.IdRes;
import unnamed.IntentHelper;
import unnamed.LayoutRes;
import unnamed.StringRes;

public class ContactFragment extends Fragment implements View.OnClickListener, DataSource2.DataListener<TextsDataObject> {

    /**
     * Last loaded texts object, set in onCreateView and on NEW refreshes; while it is null the
     * resource strings stay on screen.
     */
    public TextsDataObject textsData = null;

    /** refs to views */
    public TextView textView = null;
    public TextView htmlTextView = null;

    /**
     * Callback za renderovanie texta
     */
    public void updateTexts(DataResult<TextsDataObject> result){

        // With no result and nothing cached, which happens when onViewCreated finds no stored
        // contact text, the bundled resource strings fill both views.
        if(result == null && textsData == null){
            /* Inicializacia */
            textView.setText(getString(StringRes.contact_title));
            htmlTextView.setText(Html.fromHtml(getString(StringRes.contact_text)));

        } else {
            // A result counts only when its status is NEW. For example, the call from
            // onViewCreated with textsData already loaded skips the reload and just renders the
            // cached object, while a non-NEW result with nothing cached changes nothing.
            boolean is_new = result != null && DataResult.Status.NEW.equals(result.getStatus());

            if (textsData != null || is_new) {
                if(is_new) {
                    // A NEW result triggers a fresh read instead of using the result's own
                    // payload; if that read returns null, the views keep their current text.
                    textsData = Application.getDataManager().getObject("texts", "contact", null, TextsDataObject.class);
                }
                if (textsData!=null) {
                    textView.setText(textsData.getTitle());
                    // The description is parsed as HTML so the LinkMovementMethod set in
                    // onCreateView can make its links clickable.
                    htmlTextView.setText(Html.fromHtml(textsData.getDescription()));
                }
            }
        }
    }

    /**
     * Handle click events
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == IdRes.contact_call) {
            /* anruf */
            if (getActivity() != null) {
                // The number comes from ConfigUtils.getValue, given the config_phone object, the
                // key k2 and the contact_phone string resource.
                String number = ConfigUtils.getValue(getActivity(), Application.getDataManager().getObject("config", "config_phone", null,
                        ConfigDataObject.class), "k2", StringRes.contact_phone);

                IntentHelper.call( getActivity(),number);
            }
        } else if (id == IdRes.contact_mail) {
            /* mail */
            String mail = ConfigUtils.getValue(
                    getActivity(),
                    Application.getDataManager().getObject("config", "config_mail", null,
                            ConfigDataObject.class),
                    "k2", StringRes.contact_mail);

            // The mail address is looked up the same way, from the config_mail object and the
            // contact_mail resource.
            if (getActivity() != null) {
                IntentHelper.sendMail(getActivity(), mail, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(LayoutRes.fragment_contact, container, false);

        // Phones get a white background; tablets keep the layout's own.
        if (getActivity() != null && !ActivityChecker.isTablet(getActivity()))
            view.setBackgroundColor(Color.WHITE);

        textView = (TextView) view.findViewById(IdRes.contact_title);
        htmlTextView = (TextView) view.findViewById(IdRes.contact_text);
        htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (getActivity() != null) {
            PackageManager mgr = getActivity().getPackageManager();
            boolean hasPhone = true;
            // The call option stays visible on every non-tablet device and is hidden only when a
            // tablet also lacks the telephony feature.
            if (ActivityChecker.isTablet(inflater.getContext()) && !mgr.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                hasPhone = false;

            // The call row may be absent from the inflated layout, so it is null-checked; the call
            // button itself is used without a check.
            if (view.findViewById(IdRes.contact_call_row) != null) {
                view.findViewById(IdRes.contact_call_row).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
            }
            view.findViewById(IdRes.contact_call).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        }

        view.findViewById(IdRes.contact_call).setOnClickListener(this);
        view.findViewById(IdRes.contact_mail).setOnClickListener(this);

        // Loaded here so that the updateTexts(null) call in onViewCreated can already render
        // stored texts instead of the resource defaults.
        textsData = Application.getDataManager().getObject("texts", "contact", null, TextsDataObject.class);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTexts(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getDataManager().removeListener(this, "texts");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "texts" listener is held only while the fragment is resumed, paired with the removal
        // in onPause, so no refresh reaches the views after a pause.
        Application.getDataManager().addListener(this, "texts", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Application.getTrackingHelper().trackPage("Kontakt", "Kontakt_index");
    }

    @Override
    public void onDataRefresh(String dataSource, final DataResult<TextsDataObject> result) {
        // Rendering is posted to the UI thread with runOnUiThread. Without an attached activity
        // the refresh is dropped, and only NEW results reach updateTexts.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (DataResult.Status.NEW.equals(result.getStatus())) {
                        updateTexts(result);
                    }
                }
            });
        }
    }
}
