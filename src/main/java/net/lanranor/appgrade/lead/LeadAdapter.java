/*
 * Feeds a list of leads to an Android list view, one row per lead, showing name, company or owner,
 * photo, a sync marker and a rating of zero to five bars. getView inflates a row only when no
 * recycled view is offered, keeps a ViewHolder in the row's tag, and has the holder rewrite every
 * view from the lead at that position. Colours and image options are built once in the constructor
 * and shared by all holders.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

public class LeadAdapter extends BaseAdapter {

    /**
     * Not final because updateData replaces it; the adapter keeps the list it is given rather than
     * a copy, so counts and lookups read straight from it.
     */
    private List<Lead> mLeads;
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions mImageLoaderOptions;
    private final int mOwnerColor;
    /**
     * Rating colours keyed by rating value, read by setRatingBar with the lead's current rating.
     */
    private HashMap<Integer, Integer> mHashColors;

    LeadAdapter(Context context, List<Lead> leads) {
        mLeads = leads;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Drawable loadingImage = Placeholder.loadingPersonImage();
        Drawable emptyImage = Placeholder.emptyPersonImage();
        mOwnerColor = ResourceManager.getColor(R.color.owner_color);
        mHashColors = Bookmark.hashRatingColors();
        // Leads with no photo address, or whose image fails to load, show the empty-person
        // placeholder, while loading shows the loading placeholder; images are cached in memory
        // and on disk.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyImage)
                .showImageOnFail(emptyImage)
                .showImageOnLoading(loadingImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mLeads.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mLeads.get(position).getId();
    }

    /**
     * A recycled convertView already carries its ViewHolder in its tag, so inflation and view
     * lookup happen once per row view. Because a recycled row still shows the previous lead, the
     * holder must set every view's text, visibility and tint each time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        Lead lead = mLeads.get(position);
        if (convertView == null) {
            View view = mLayoutInflater.inflate(R.layout.cell_entity_lead, container, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // After binding, the owner tag's background is tinted with the owner colour; that
        // background must be a GradientDrawable or the cast fails.
        viewHolder.bindViewHolder(lead);
        ((GradientDrawable) viewHolder.mLeadOwner.getBackground()).setColor(mOwnerColor);
        return convertView;
    }

    /**
     * Replaces the list wholesale and triggers a redraw; getCount and getView then read from the
     * new list.
     */
    public void updateData(ArrayList<Lead> leads) {
        mLeads = leads;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, found once through ButterKnife when the row is inflated, and fills
     * them from one lead.
     */
    class ViewHolder {
        @Bind(R.id.lead_owner_tag) TextView mLeadOwner;
        @Bind(R.id.lead_name) TextView mNameView;
        @Bind(R.id.lead_subtitle) TextView mSubtitleView;
        @Bind(R.id.lead_picture) PersonCircleImageView mPictureView;
        @Bind(R.id.rating_bar_1) ImageView mRatingBar1;
        @Bind(R.id.rating_bar_2) ImageView mRatingBar2;
        @Bind(R.id.rating_bar_3) ImageView mRatingBar3;
        @Bind(R.id.rating_bar_4) ImageView mRatingBar4;
        @Bind(R.id.rating_bar_5) ImageView mRatingBar5;
        @Bind(R.id.sync_indicator) ImageView mSyncIndicator;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Sets the row views in a fixed order; later steps can override earlier ones, as the
         * credential case below does for the name and subtitle.
         */
        private void bindViewHolder(Lead lead) {
            // Looks up the person the lead came from, for the current event, to show as the owner.
            Person person = Person.retrieveSimpleData(lead.getFromPerson(),
                    AppgradeApplication.getCurrentEventSlug());
            ImageLoader.getInstance().displayImage(lead.getPhoto(), mPictureView,
                    mImageLoaderOptions);
            mNameView.setText(lead.getName());
            // The owner tag and company line are hidden with GONE when their text is null or
            // empty, so they take no space.
            int ownerVisibility = TextUtils.isEmpty(person.getName()) ? View.GONE : View.VISIBLE;
            mLeadOwner.setText(person.getName());
            mLeadOwner.setVisibility(ownerVisibility);
            int subtitleVisibility = TextUtils.isEmpty(lead.getCompanyName()) ? View.GONE : View.VISIBLE;
            mSubtitleView.setText(lead.getCompanyName());
            mSubtitleView.setVisibility(subtitleVisibility);
            // A lead with a credential id but person id 0 gets special text: if it has no name,
            // e.g. credential C12, the name reads the participant title, a space and C12; the
            // subtitle is forced visible with the update-failed text, replacing any company name
            // set above.
            if ((!TextUtils.isEmpty(lead.getCredentialId())) && (lead.getPersonId() == 0)) {
                if (TextUtils.isEmpty(lead.getName())) {
                    mNameView.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + lead.getCredentialId());
                }
                mSubtitleView.setVisibility(View.VISIBLE);
                mSubtitleView.setText(ResourceManager.getString(R.string.lead_update_failed_title));
            }
            // The sync indicator shows only for leads not yet synced, tinted with the owner
            // colour.
            int syncVisibility = lead.isSynced() ? View.GONE : View.VISIBLE;
            mSyncIndicator.setVisibility(syncVisibility);
            mSyncIndicator.setColorFilter(mOwnerColor, PorterDuff.Mode.SRC_ATOP);

            setRatingBar(lead);
        }

        /**
         * Shows as many bars as the rating, all tinted with that rating's colour: for rating 3,
         * bars 1 to 3 are visible with the colour keyed 3 and bars 4 and 5 are gone. A value
         * outside 0 to 5 matches no case, so the bars keep what the recycled row showed.
         */
        private void setRatingBar(Lead lead) {
            // Expects a bookmark under the key rating in every lead; its value is cast to int to
            // pick the case.
            Bookmark bookmark = lead.getBookmarks().get("rating");
            int value = (int) bookmark.getValue();
            switch (value) {
                case 0:
                    mRatingBar1.setVisibility(View.GONE);
                    mRatingBar2.setVisibility(View.GONE);
                    mRatingBar3.setVisibility(View.GONE);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 1:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar2.setVisibility(View.GONE);
                    mRatingBar3.setVisibility(View.GONE);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 2:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar3.setVisibility(View.GONE);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 3:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar3.setVisibility(View.VISIBLE);
                    mRatingBar3.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar4.setVisibility(View.GONE);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 4:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar3.setVisibility(View.VISIBLE);
                    mRatingBar3.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar4.setVisibility(View.VISIBLE);
                    mRatingBar4.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar5.setVisibility(View.GONE);
                    break;
                case 5:
                    mRatingBar1.setVisibility(View.VISIBLE);
                    mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar2.setVisibility(View.VISIBLE);
                    mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar3.setVisibility(View.VISIBLE);
                    mRatingBar3.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar4.setVisibility(View.VISIBLE);
                    mRatingBar4.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    mRatingBar5.setVisibility(View.VISIBLE);
                    mRatingBar5.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }
}
