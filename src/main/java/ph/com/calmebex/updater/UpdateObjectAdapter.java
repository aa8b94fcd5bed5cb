/*
 * Adapter that binds `UpdateObject` items to list rows of available apps. `getView` inflates a row
 * or reuses a recycled one, with its child views cached in a `ViewHolder` stored as the row's tag.
 * `populateViews` loads the icon and sets texts and visibilities from the item's type, whitelist,
 * updated, downloaded, downloading and progress flags. It also attaches download and cancel click
 * handlers that call back into the hosting `UpdaterListActivity`. Because rows are recycled, each
 * branch explicitly sets the visibility of the views it controls.
 */
package ph.com.calmebex.updater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ph.com.calmebex.updater.model.UpdateObject;

public class UpdateObjectAdapter extends ArrayAdapter {

    /**
     * Static, so the static populateViews listeners can reach it; each constructor call overwrites
     * it with the newest activity.
     */
    static Activity mActivity;
    /**
     * Items are read from this list by position in getView.
     */
    private List mItems;
    private static final String TAG = "UpdateObjectAdapter";

    public UpdateObjectAdapter(Activity activity, int resource, List items) {
        super(activity, resource, items);
        mItems = items;
        mActivity = activity;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    public static class ViewHolder {
        ImageView imageviewAppIcon;
        ImageView imageviewIsUpdatedIcon;
        ImageView imageviewDownloadCancelIcon;
        ImageView imageviewDownloadPendingIcon;

        TextView textviewAppName;
        TextView textviewVersionName;
        TextView textviewFileSize;
        TextView textviewAppStatus;
        TextView textviewMainAppDescription;
        TextView textviewRelatedAppDescription;
        TextView textviewInGooglePlay;
        TextView textviewDownloadSelector;
        TextView textviewInstallSelector;
        TextView textviewDownloadProgress;
        TextView textviewBullet1;
        TextView textviewBullet2;

        ProgressBar progressBarDownload;
    }

    /**
     * Must run once per newly inflated row; the holder is stored as the view's tag, and getView
     * later reads it back for recycled rows.
     */
    public static View initializeViews(ViewHolder viewHolder, View view) {
        viewHolder.imageviewAppIcon = (ImageView) view.findViewById(R.id.updater_app_item_imageview_icon);
        viewHolder.imageviewIsUpdatedIcon = (ImageView) view.findViewById(R.id.updater_app_item_imageview_is_updated);
        viewHolder.imageviewDownloadCancelIcon = (ImageView) view.findViewById(R.id.updater_app_item_imageview_download_cancel);
        viewHolder.imageviewDownloadPendingIcon = (ImageView) view.findViewById(R.id.updater_app_item_imageview_download_pending);

        viewHolder.textviewAppName = (TextView) view.findViewById(R.id.updater_app_item_textview_name);
        viewHolder.textviewVersionName = (TextView) view.findViewById(R.id.updater_app_item_textview_version);
        viewHolder.textviewFileSize = (TextView) view.findViewById(R.id.updater_app_item_textview_filesize);
        viewHolder.textviewAppStatus = (TextView) view.findViewById(R.id.updater_app_item_textview_status);
        viewHolder.textviewMainAppDescription = (TextView) view.findViewById(R.id.updater_app_item_textview_main_app_description);
        viewHolder.textviewRelatedAppDescription = (TextView) view.findViewById(R.id.updater_app_item_textview_related_app_description);
        viewHolder.textviewInGooglePlay = (TextView) view.findViewById(R.id.updater_app_item_textview_in_google_play);
        viewHolder.textviewDownloadSelector = (TextView) view.findViewById(R.id.updater_app_item_textview_download_selector);
        viewHolder.textviewInstallSelector = (TextView) view.findViewById(R.id.updater_app_item_texview_install_selector);
        viewHolder.textviewDownloadProgress = (TextView) view.findViewById(R.id.updater_app_item_textview_download_percentage);
        viewHolder.textviewBullet1 = (TextView) view.findViewById(R.id.updater_app_item_textview_bullet1);
        viewHolder.textviewBullet2 = (TextView) view.findViewById(R.id.updater_app_item_textview_bullet2);

        viewHolder.progressBarDownload = (ProgressBar) view.findViewById(R.id.updater_app_item_download_progressbar);

        view.setTag(viewHolder);
        return view;
    }

    /**
     * Uses only the holder and item passed in, plus the static activity for click handling, so it
     * can bind a row outside this adapter's getView too.
     */
    public static View populateViews(final ViewHolder viewHolder, final UpdateObject object, final View view) {
        // The raw size is parsed as a double and truncated toward zero to a long before
        // conversion, so 12.7 becomes 12.
        double fileSize = Utilities.convertServerFileSize(Double.valueOf(object.fileSize).longValue());

        // Assign strings to views
        Object iconTag = viewHolder.imageviewAppIcon.getTag();
        // The URL is kept as the icon's tag, so a recycled row showing the same URL is not
        // reloaded; a null tag with a null URL also skips loading and keeps the current image.
        if (iconTag == null ? object.photoUrl != null : !iconTag.equals(object.photoUrl)) {
            viewHolder.imageviewAppIcon.setTag(object.photoUrl);
            // The placeholder shows until Picasso finishes loading into the ImageView.
            if (object.photoUrl != null && !object.photoUrl.isEmpty()) {
                Picasso.with(view.getContext()).load(object.photoUrl).placeholder(R.drawable.updater_default_icon).into(viewHolder.imageviewAppIcon);
            } else {
                // Cancelling stops an earlier load for this recycled ImageView from replacing the
                // default icon later.
                Picasso.with(view.getContext()).cancelRequest(viewHolder.imageviewAppIcon);
                viewHolder.imageviewAppIcon.setImageResource(R.drawable.updater_default_icon);
            }
        }
        viewHolder.textviewAppName.setText(object.name);
        viewHolder.textviewVersionName.setText("v" + object.versionCode);

        // Types other than "main" and "related" leave both description views as they were.
        if (object.type.equals("main")) {
            viewHolder.textviewMainAppDescription.setVisibility(view.VISIBLE);
            viewHolder.textviewRelatedAppDescription.setVisibility(view.GONE);
            viewHolder.textviewMainAppDescription.setText(object.description);
        } else if (object.type.equals("related")) {
            viewHolder.textviewMainAppDescription.setVisibility(view.GONE);
            viewHolder.textviewRelatedAppDescription.setVisibility(view.VISIBLE);
            viewHolder.textviewRelatedAppDescription.setText(object.description);
        }

        // Whitelisted apps show size and Download; others show Install and the Google Play label
        // instead. The status branches below may override these visibilities.
        if (object.isWhiteListed) {
            // Action if app is whitelisted
            viewHolder.textviewBullet1.setVisibility(view.VISIBLE);
            viewHolder.textviewFileSize.setVisibility(view.VISIBLE);
            viewHolder.textviewDownloadSelector.setVisibility(view.VISIBLE);
            viewHolder.textviewInstallSelector.setVisibility(view.GONE);
            viewHolder.textviewInGooglePlay.setVisibility(view.GONE);

            // For example, a converted size of 12.0 reads "12.0mb".
            viewHolder.textviewFileSize.setText(fileSize + "mb");
        } else {
            // Action if NOT white listed
            viewHolder.textviewBullet1.setVisibility(view.GONE);
            viewHolder.textviewFileSize.setVisibility(view.GONE);
            viewHolder.textviewDownloadSelector.setVisibility(view.GONE);
            viewHolder.textviewInstallSelector.setVisibility(view.VISIBLE);
            viewHolder.textviewInGooglePlay.setVisibility(view.VISIBLE);
        }

        // An installed current version hides all progress and action controls and shows only the
        // updated mark and status text.
        if (object.currentVersionUpdated) {
            // Action if currently the version of this Object is already installed
            viewHolder.imageviewIsUpdatedIcon.setVisibility(view.VISIBLE);
            viewHolder.progressBarDownload.setVisibility(view.GONE);
            viewHolder.textviewAppStatus.setVisibility(view.VISIBLE);
            viewHolder.textviewBullet2.setVisibility(view.VISIBLE);
            viewHolder.textviewDownloadProgress.setVisibility(view.GONE);
            viewHolder.textviewDownloadSelector.setVisibility(view.GONE);
            viewHolder.textviewInstallSelector.setVisibility(view.GONE);

            viewHolder.textviewAppStatus.setText(R.string.updater_string_updated);
        } else {
            // The row is reset to its idle state first; the downloading block below then overrides
            // parts of it.
            if (!object.downloaded) {
                // Action if not yet downloaded
                viewHolder.imageviewDownloadCancelIcon.setVisibility(view.GONE);
                viewHolder.imageviewDownloadPendingIcon.setVisibility(view.GONE);
                viewHolder.imageviewIsUpdatedIcon.setVisibility(view.GONE);
                viewHolder.progressBarDownload.setVisibility(view.GONE);
                viewHolder.textviewAppStatus.setVisibility(view.GONE);
                viewHolder.textviewBullet2.setVisibility(view.GONE);
                viewHolder.textviewDownloadProgress.setVisibility(view.GONE);
                viewHolder.textviewDownloadSelector.setVisibility(view.VISIBLE);
                viewHolder.textviewInstallSelector.setVisibility(view.GONE);

                if (object.downloading) {
                    String progressToPreview = object.download_progress + "%";

                    // Progress 0 means queued, shown as pending; values 1 to 99 show the cancel
                    // icon. At 100 or above, both icons stay hidden and the status text is not set
                    // here.
                    if (object.download_progress == 0) {
                        viewHolder.imageviewDownloadCancelIcon.setVisibility(view.GONE);
                        viewHolder.imageviewDownloadPendingIcon.setVisibility(view.VISIBLE);
                        viewHolder.textviewAppStatus.setText(R.string.updater_string_pending);
                    } else {
                        if (object.download_progress > 0 && object.download_progress < 100) {
                            viewHolder.imageviewDownloadCancelIcon.setVisibility(view.VISIBLE);
                            viewHolder.imageviewDownloadPendingIcon.setVisibility(view.GONE);
                            viewHolder.textviewAppStatus.setText(R.string.updater_string_downloading);
                        }
                    }

                    // Update view depending with whitelisted and non-whitelisted applications
                    if (!object.isWhiteListed) {
                        // Non-whitelisted apps hide every progress element and the Google Play
                        // label while downloading.
                        viewHolder.imageviewDownloadCancelIcon.setVisibility(view.GONE);
                        viewHolder.imageviewDownloadPendingIcon.setVisibility(view.GONE);
                        viewHolder.progressBarDownload.setVisibility(view.GONE);
                        viewHolder.textviewAppStatus.setVisibility(view.GONE);
                        viewHolder.textviewBullet2.setVisibility(view.GONE);
                        viewHolder.textviewDownloadProgress.setVisibility(view.GONE);
                        viewHolder.textviewInGooglePlay.setVisibility(view.GONE);
                    } else {
                        viewHolder.progressBarDownload.setVisibility(view.VISIBLE);
                        viewHolder.textviewAppStatus.setVisibility(view.VISIBLE);
                        viewHolder.textviewBullet2.setVisibility(view.VISIBLE);
                        viewHolder.textviewDownloadProgress.setVisibility(view.VISIBLE);

                        // The bar and the "%" text both take download_progress directly, so 45
                        // shows as "45%".
                        viewHolder.progressBarDownload.setProgress(object.download_progress);
                        viewHolder.textviewDownloadProgress.setText(progressToPreview);
                    }

                    // While a download is in progress, neither Download nor Install is offered.
                    viewHolder.imageviewIsUpdatedIcon.setVisibility(view.GONE);
                    viewHolder.textviewDownloadSelector.setVisibility(view.GONE);
                    viewHolder.textviewInstallSelector.setVisibility(view.GONE);
                }
            } else {
                // Downloaded but not installed: only the Install action and the "downloaded"
                // status remain.
                if (object.downloaded) {
                    // Action if already downloaded
                    viewHolder.imageviewDownloadCancelIcon.setVisibility(view.GONE);
                    viewHolder.imageviewDownloadPendingIcon.setVisibility(view.GONE);
                    viewHolder.imageviewIsUpdatedIcon.setVisibility(view.GONE);
                    viewHolder.progressBarDownload.setVisibility(view.GONE);
                    viewHolder.textviewAppStatus.setVisibility(view.VISIBLE);
                    viewHolder.textviewBullet2.setVisibility(view.VISIBLE);
                    viewHolder.textviewDownloadProgress.setVisibility(view.GONE);
                    viewHolder.textviewDownloadSelector.setVisibility(view.GONE);
                    viewHolder.textviewInstallSelector.setVisibility(view.VISIBLE);

                    viewHolder.textviewAppStatus.setText(R.string.updater_string_downloaded);
                }
            }
        }


        // Attach click listener to the Download button
        viewHolder.textviewDownloadSelector.setOnClickListener(new View.OnClickListener() {
            // The listeners are replaced on every bind, so a recycled row always acts on the item
            // it currently shows; the host activity must be an UpdaterListActivity, or the cast
            // fails on click.
            @Override
            public void onClick(View v) {
                ((UpdaterListActivity) mActivity).downloadApp(object);
            }
        });

        // Attach click listener to the cancel button
        viewHolder.imageviewDownloadCancelIcon.setOnClickListener(new View.OnClickListener() {
            // The cancel handler returns the row to its idle look at once, without waiting for the
            // data to change and the list to rebind.
            @Override
            public void onClick(View v) {
                viewHolder.imageviewDownloadCancelIcon.setVisibility(view.GONE);
                viewHolder.imageviewDownloadPendingIcon.setVisibility(view.GONE);
                viewHolder.imageviewIsUpdatedIcon.setVisibility(view.GONE);
                viewHolder.progressBarDownload.setVisibility(view.GONE);
                viewHolder.textviewAppStatus.setVisibility(view.GONE);
                viewHolder.textviewBullet2.setVisibility(view.GONE);
                viewHolder.textviewDownloadProgress.setVisibility(view.GONE);
                viewHolder.textviewDownloadSelector.setVisibility(view.VISIBLE);
                viewHolder.textviewInstallSelector.setVisibility(view.GONE);

                ((UpdaterListActivity) mActivity).actionCancelAppDownload(object);
            }
        });

        return view;
    }

    /**
     * Inflates only when there is no view to recycle; otherwise it reuses the holder stored as the
     * recycled view's tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout parameters of the layout root are not
            // applied.
            view = inflater.inflate(R.layout.updater_app_item, null);

            viewHolder = new ViewHolder();

            view = initializeViews(viewHolder, view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Populate Views
        final UpdateObject object = (UpdateObject) mItems.get(position);
        // A null item returns the view unbound, so a recycled row keeps its previous content.
        if (object != null) {
            view = populateViews(viewHolder, object, view);
        }
        return view;
    }

}
