/*
 * Full-screen camera scanner that hands decoded text back to the caller in the CAPTURED_TEXT
 * result extra. The "isContainer" extra switches the mode. In lead mode any decoded text is
 * returned, and the scan can be limited to 1D or QR codes. In container mode only text containing
 * "eventapp.example" whose slug query parameter finds a stored subevent is accepted, and the slug
 * is returned. A timer, armed in onResume and on each retry and cancelled in onPause, shows a
 * not-recognized dialog when nothing is accepted in time. Each dialog lets the user leave with an
 * empty result or retry.
 */
package net.lanranor.util;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Subevent;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BarcodeReaderActivity extends AppCompatActivity
{
    private static final String BARCODE_MODE = "ONE_D_MODE";
    private static final String QR_CODE_MODE = "QR_CODE_MODE";
    /**
     * Intent extra names and values read by the scanning view's initializeFromIntent to limit
     * decoding to one family of codes.
     */
    private static final String SCAN_MODE = "SCAN_MODE";

    /**
     * Values of the "lead_scan_code_type" setting. Any other value, including an empty setting
     * (0), leaves the view's default formats.
     */
    private static final int BAR_CODE_TYPE = 1;
    private static final int QR_CODE_TYPE = 2;

    /**
     * Result extra key. An empty string means the user left through a dialog's first button
     * instead of scanning.
     */
    public static final String CAPTURED_TEXT = "captured_text";

    @Bind(R.id.lead_qr_code_background) ImageView mQRCodeBackground;
    @Bind(R.id.lead_qr_code_scanner) ImageView mQRCodeScanner;
    @Bind(R.id.barcode_view) CompoundBarcodeView mBarcodeView;
    @Bind(R.id.lead_register_cancel_button) ImageButton mRegisterCancelButton;
    @Bind(R.id.lead_capture_description) TextView mScannerDescription;

    private int mScannerCredentialTimeout;
    private Handler mScannerCredentialHandler;
    private AlertDialog mContainerCodeNotRecognizedDialog;

    /**
     * Runs for every decode, because decodeContinuous keeps scanning after each result.
     */
    private BarcodeCallback readerCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            String text = result.getText();

            if (getIntent().hasExtra("isContainer")){
                String slug = "";
                // Text that is not a URL with a slug parameter leaves the slug as "", and the
                // lookup is then done with "".
                Uri uri = Uri.parse(text);

                if (uri.getQueryParameter("slug") != null){
                    slug = uri.getQueryParameter("slug");
                }

                Subevent subEvent = Subevent.retrieveData(slug);

                // A subevent id of 0 is treated as no match, so both the domain text and a stored
                // subevent are required before the slug is accepted.
                if (text.contains("eventapp.example") && subEvent.getId() != 0){
                    closeActivity(slug);
                }
                else {
                    showContainerCodeNotRecognizedDialog();
                }
            }
            else {
                // Lead mode accepts the decoded text unchanged.
                closeActivity(text);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    };

    @OnClick(R.id.lead_register_cancel_button)
    public void cancelLeadRegister()
    {
        // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_reader);
        ButterKnife.bind(this);

        String scannerCredentialTimeout = ResourceManager.getString("scanner_credential_timeout", AppgradeApplication.getAppEventSlug());
        // The setting is in seconds. An empty value or "0" falls back to 10 s; for example "15"
        // gives 15000 ms.
        mScannerCredentialTimeout = (!TextUtils.isEmpty(scannerCredentialTimeout) && !scannerCredentialTimeout.equals("0")
                ? Integer.parseInt(scannerCredentialTimeout) * 1000 : 10000);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Container mode skips the format limit, so the view keeps its default formats.
        if (!getIntent().hasExtra("isContainer")) {
            String codeType = ResourceManager.getString("lead_scan_code_type", AppgradeApplication.getAppEventSlug());
            int qrCodeType = TextUtils.isEmpty(codeType) ? 0 : Integer.parseInt(codeType);

            if (qrCodeType == BAR_CODE_TYPE) {
                Intent i = new Intent();
                i.putExtra(SCAN_MODE, BARCODE_MODE);
                mBarcodeView.initializeFromIntent(i);
            } else if (qrCodeType == QR_CODE_TYPE) {
                Intent i = new Intent();
                i.putExtra(SCAN_MODE, QR_CODE_MODE);
                mBarcodeView.initializeFromIntent(i);
            }
        }

        mBarcodeView.decodeContinuous(readerCallback);
        mBarcodeView.setStatusText("");

        // The custom background and scanner images replace the library's viewfinder.
        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            mBarcodeView.getViewFinder().setVisibility(View.INVISIBLE);
            mQRCodeBackground.setVisibility(View.VISIBLE);
            mQRCodeScanner.setVisibility(View.VISIBLE);
        }

        if (getIntent().hasExtra("isContainer")) {
            mScannerDescription.setText(ResourceManager.getString(R.string.container_capture_hint_text));
        }
        else{
            mScannerDescription.setText(ResourceManager.getString(R.string.lead_capture_hint_text));
        }

        // Runs the permission-checked call generated by PermissionsDispatcher. barcodeResume
        // itself is empty, so the visible effect is the camera permission request.
        BarcodeReaderActivityPermissionsDispatcher.barcodeResumeWithCheck(this);
    }

    /**
     * Fires once after the timeout. The timer is cleared first, so no timeout stays pending while
     * the dialog is shown.
     */
    protected Runnable mRunnableScannerCredential = () -> {
        removeTimerHandler();
        if (getIntent().hasExtra("isContainer")){
            showContainerCodeNotRecognizedDialog();
        }
        else{
            showLeadCodeNotRecognizedDialog();
        }
    };

    private void setTimerHandler()
    {
        // The handler is created lazily. An already pending timeout is removed before reposting,
        // so at most one is queued.
        if (mScannerCredentialHandler == null)
            mScannerCredentialHandler = new Handler();
        else
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);

        mScannerCredentialHandler.postDelayed(mRunnableScannerCredential, mScannerCredentialTimeout);
    }

    private void removeTimerHandler() {
        if (mScannerCredentialHandler != null) mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
    }

    private void showContainerCodeNotRecognizedDialog()
    {
        // Continuous decoding and the timeout both land here; one dialog at a time is shown.
        if (mContainerCodeNotRecognizedDialog != null && mContainerCodeNotRecognizedDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(ResourceManager.getString(R.string.container_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.container_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.container_code_not_recognized_open_event_list), (dialog, which) -> {
                    dialog.dismiss();
                    closeActivity("");
                })
                .setNegativeButton(ResourceManager.getString(R.string.button_retry), (dialog, which) -> {
                    dialog.dismiss();

                    // Retry restarts the full timeout. The camera view was not paused by the
                    // dialog, so scanning goes on meanwhile.
                    setTimerHandler();
                })
                .setCancelable(false);

        // Kept so that the guard above can tell a dialog is already visible.
        mContainerCodeNotRecognizedDialog = builder.show();
    }

    /**
     * Only the timeout shows this dialog, and the timer is not re-armed until Retry, so it cannot
     * stack up.
     */
    private void showLeadCodeNotRecognizedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(ResourceManager.getString(R.string.lead_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.lead_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_code_not_recognized_manual), (dialog, which) -> {
                    dialog.dismiss();
                    closeActivity("");
                })
                .setNegativeButton(ResourceManager.getString(R.string.button_retry), (dialog, which) -> {
                    dialog.dismiss();

                    setTimerHandler();
                })
                .setCancelable(false);

        builder.show();
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void barcodeResume()
    {
    }

    @Override
    protected void onResume() {
        super.onResume();

        mBarcodeView.resume();

        // The timeout starts over each time the screen comes back to the foreground.
        setTimerHandler();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        mBarcodeView.pause();

        // Cancelling here keeps the timeout from opening a dialog while the screen is in the
        // background.
        removeTimerHandler();
    }

    public void closeActivity(String result)
    {
        // The result is put on the launching intent, which is then returned as the result data.
        getIntent().putExtra(CAPTURED_TEXT, result);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

}
