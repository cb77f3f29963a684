/*
 * Shows one DTC item's detail and handles its buttons. The item may arrive before or after the
 * view exists: receiveDetailData stores it and draws at once if a view is present, and
 * onViewCreated draws whatever was stored, so both orders end in the same screen. Clicks go to
 * MainActivity for playback and going back, and to ShareHelper for sharing.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.ShareHelper;
import unnamed.StringUtils;
import unnamed.TabsAndDetailsManager;

/**
 * The detail level of a DTC list: the item it receives with head, title, picture, date and texts
 * (links clickable); the picture plays a video item, the share button offers its share link.
 */
public class DTCDetailFragment extends Fragment implements TabsAndDetailsManager.DetailDataListener, View.OnClickListener {

    public DTCDataObject item;

    @Override
    public void receiveDetailData(DataObject data) {
        // A null or already typed item is cast as it is; any other record is wrapped in a new
        // DTCDataObject so the DTC getters can read it. Null clears the item, and show then
        // returns early, leaving the old texts on screen.
        item = data == null || data instanceof DTCDataObject ? (DTCDataObject) data : new DTCDataObject(data);
        if (getView() != null) {
            show(getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_dtc_detail, container, false);
        // All four views share this fragment as their listener; onClick tells them apart by id.
        for (int id : new int[] {IdRes.dtc_detail_image, IdRes.dtc_detail_play, IdRes.dtc_detail_share, IdRes.dtc_detail_back}) {
            view.findViewById(id).setOnClickListener(this);
        }
        ((TextView) view.findViewById(IdRes.dtc_detail_description)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(IdRes.dtc_detail_content)).setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        show(view);
    }

    public void show(View view) {
        // Nothing is drawn until an item is set, and the view keeps whatever it showed before.
        if (item == null) {
            return;
        }
        ((TextView) view.findViewById(IdRes.dtc_detail_head)).setText(item.getTitleHead());
        ((TextView) view.findViewById(IdRes.dtc_detail_title)).setText(item.getTitle());
        ((TextView) view.findViewById(IdRes.dtc_detail_date)).setText(item.getDate());
        ((TextView) view.findViewById(IdRes.dtc_detail_description)).setText(item.hasDescription() ? Html.fromHtml(item.getDescription()) : null);
        ((TextView) view.findViewById(IdRes.dtc_detail_content)).setText(item.hasHtml() ? Html.fromHtml(item.getHtml()) : null);
        // The play and share buttons appear only when the item has a video or a share link; GONE
        // also removes the space they would take.
        view.findViewById(IdRes.dtc_detail_play).setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
        view.findViewById(IdRes.dtc_detail_share).setVisibility(item.hasShareLink() ? View.VISIBLE : View.GONE);
        ImageView image = (ImageView) view.findViewById(IdRes.dtc_detail_image);
        int placeholder = Application.getResourceHelper().getPlaceholderId();
        String url = item.getPicUrl(view.getContext());
        // With no picture URL the image view is not touched and keeps what it showed before; the
        // placeholder and error image use the same resource.
        if (StringUtils.isNotEmpty(url)) {
            Application.getInstance().getImageLoader().load(url).placeholder(placeholder).error(placeholder).into(image);
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        // Clicks before an item arrives, or after the fragment has left its activity, do nothing.
        if (activity == null || item == null) {
            return;
        }
        int id = v.getId();
        // The picture and the play button both start playback, but only for a video item; a tap on
        // the picture of a non-video item matches no other branch and does nothing.
        if ((id == IdRes.dtc_detail_image || id == IdRes.dtc_detail_play) && item.hasVideo()) {
            activity.playDtcItem(item);
        } else if (id == IdRes.dtc_detail_share) {
            // The shared text is the item's title, a blank line, then its share link.
            ShareHelper.shareContent(activity, new ShareHelper.ShareContent("", item.getTitle() + "\n\n" + item.getShareLink()));
        } else if (id == IdRes.dtc_detail_back) {
            // Back pops the current tab's stack.
            activity.popTabStack();
        }
    }
}
