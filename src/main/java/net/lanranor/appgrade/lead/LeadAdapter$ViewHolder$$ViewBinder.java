/*
 * Wires the ten views of one lead row into a LeadAdapter.ViewHolder and releases them again. bind
 * looks up each view by its id inside the given source, casts it to the holder field's type and
 * stores it; unbind clears the same ten fields. bind must run on an inflated row before the
 * holder's fields are read.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class LeadAdapter$ViewHolder$$ViewBinder<T extends LeadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a layout lacking one of these ids makes bind fail rather than
     * leave a field null; the quoted field name goes into that failure's message.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mLeadOwner = finder.castView((View) finder.findRequiredView(source, R.id.lead_owner_tag, "field 'mLeadOwner'"), R.id.lead_owner_tag, "field 'mLeadOwner'");
        target.mNameView = finder.castView((View) finder.findRequiredView(source, R.id.lead_name, "field 'mNameView'"), R.id.lead_name, "field 'mNameView'");
        target.mSubtitleView = finder.castView((View) finder.findRequiredView(source, R.id.lead_subtitle, "field 'mSubtitleView'"), R.id.lead_subtitle, "field 'mSubtitleView'");
        target.mPictureView = finder.castView((View) finder.findRequiredView(source, R.id.lead_picture, "field 'mPictureView'"), R.id.lead_picture, "field 'mPictureView'");
        target.mRatingBar1 = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_1, "field 'mRatingBar1'"), R.id.rating_bar_1, "field 'mRatingBar1'");
        target.mRatingBar2 = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_2, "field 'mRatingBar2'"), R.id.rating_bar_2, "field 'mRatingBar2'");
        target.mRatingBar3 = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_3, "field 'mRatingBar3'"), R.id.rating_bar_3, "field 'mRatingBar3'");
        target.mRatingBar4 = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_4, "field 'mRatingBar4'"), R.id.rating_bar_4, "field 'mRatingBar4'");
        target.mRatingBar5 = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_5, "field 'mRatingBar5'"), R.id.rating_bar_5, "field 'mRatingBar5'");
        target.mSyncIndicator = finder.castView((View) finder.findRequiredView(source, R.id.sync_indicator, "field 'mSyncIndicator'"), R.id.sync_indicator, "field 'mSyncIndicator'");
    }

    /**
     * Sets every field that bind assigned back to null, so the holder no longer references the
     * row's views.
     */
    @Override
    public void unbind(T target) {
        target.mLeadOwner = null;
        target.mNameView = null;
        target.mSubtitleView = null;
        target.mPictureView = null;
        target.mRatingBar1 = null;
        target.mRatingBar2 = null;
        target.mRatingBar3 = null;
        target.mRatingBar4 = null;
        target.mRatingBar5 = null;
        target.mSyncIndicator = null;
    }
}
