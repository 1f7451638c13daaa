/*
 * Connects a BarcodeReaderActivity to its layout. bind looks up five views by id, casts each into
 * the activity's matching field, and wires the cancel button's click to cancelLeadRegister. unbind
 * clears the same five fields. Each lookup is a required one, so bind must run after the
 * activity's layout is set, or it fails on the first missing id.
 */
package net.lanranor.util;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/** Written by hand in the form ButterKnife's processor generates (the processor does not run). */
public class BarcodeReaderActivity$$ViewBinder<T extends BarcodeReaderActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.mQRCodeBackground = finder.castView((View) finder.findRequiredView(source, R.id.lead_qr_code_background, "field 'mQRCodeBackground'"), R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
        target.mQRCodeScanner = finder.castView((View) finder.findRequiredView(source, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'"), R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
        target.mBarcodeView = finder.castView((View) finder.findRequiredView(source, R.id.barcode_view, "field 'mBarcodeView'"), R.id.barcode_view, "field 'mBarcodeView'");
        // The cancel button is looked up once into a local so the same view fills
        // mRegisterCancelButton and also receives the click listener. The description string names
        // both uses for the error message.
        view = finder.findRequiredView(source, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton' and method 'cancelLeadRegister'");
        target.mRegisterCancelButton = finder.castView(view, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton'");
        // ButterKnife's DebouncingOnClickListener drops further clicks that arrive in quick
        // succession, so a double tap does not call cancelLeadRegister twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelLeadRegister();
            }
        });
        target.mScannerDescription = finder.castView((View) finder.findRequiredView(source, R.id.lead_capture_description, "field 'mScannerDescription'"), R.id.lead_capture_description, "field 'mScannerDescription'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the views of a torn-down layout be collected while the activity
        // object itself lives on.
        target.mQRCodeBackground = null;
        target.mQRCodeScanner = null;
        target.mBarcodeView = null;
        target.mRegisterCancelButton = null;
        target.mScannerDescription = null;
    }
}
