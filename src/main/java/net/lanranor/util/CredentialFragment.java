/*
 * Shows the stored person's credential proof. The screen is a card with a CODE_39 barcode of the
 * credential id above text rows for name and mail, company and job title, and the id itself.
 * onCreate loads the person, and onCreateView inflates the layout and then builds the card through
 * addBarcodeImageView and addCredentialInfoCard. encodeAsBitmap renders a ZXing bit matrix into an
 * ARGB bitmap, using guessAppropriateEncoding to decide whether to pass a character set hint.
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.model.Person;

public class CredentialFragment extends DetailFragment
{

    /**
     * Opaque ARGB values for set and unset barcode modules.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Size requested from the encoder. The returned matrix may be larger when the contents need
     * more modules than this width allows.
     */
    private static final float BARCODE_IMAGE_SIZE_WIDTH = 300F;
    private static final float BARCODE_IMAGE_SIZE_HEIGHT = 100F;
    private LinearLayout mCardView;
    private ImageView mBarcodeImageView;
    private Person mPerson;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPerson = Person.retrieveMyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_credential_proof_title));

        View rootView = mInflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        mLinearLayoutInformation = rootView.findViewById(R.id.linearLayoutInformation);
        mCardView = addCard();

        mCardView.addView(addBarcodeImageView());
        addCredentialInfoCard();

        return rootView;
    }

    private ImageView addBarcodeImageView()
    {
        mBarcodeImageView = new ImageView(getContext());

        try {
            // A null bitmap, returned when the id is null or cannot be encoded, leaves the image
            // view empty.
            Bitmap bitmap = encodeAsBitmap(mPerson.getCredentialId(), BarcodeFormat.CODE_39, (int) BARCODE_IMAGE_SIZE_WIDTH, (int) BARCODE_IMAGE_SIZE_HEIGHT);
            mBarcodeImageView.setImageBitmap(bitmap);
            mBarcodeImageView.setPadding((int) getContext().getResources().getDimension(R.dimen.home_cardMarginVertical), (int) getContext().getResources().getDimension(R.dimen.margin_size_large), (int) getContext().getResources().getDimension(R.dimen.home_cardMarginVertical), 0);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        mBarcodeImageView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Must come after setLayoutParams, because it changes the height on those params.
        setBarcodeImageSizeProportion();

        return mBarcodeImageView;
    }

    private void addCredentialInfoCard()
    {
        addText(mCardView, mPerson.getName(), mPerson.getMail());
        addText(mCardView, mPerson.getCompanyName(), mPerson.getJobTitle());
        addText(mCardView, ResourceManager.getString(R.string.login_credential_id_title), mPerson.getCredentialId());
    }

    private void setBarcodeImageSizeProportion()
    {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The height is one third of the screen width, while the width stays at match_parent. For
        // example, a 1080 px wide screen gives a 360 px tall barcode.
        float proportion = 1f / 3f;

        int width = (int) (size.x * proportion);

        mBarcodeImageView.getLayoutParams().height = width;
        mBarcodeImageView.requestLayout();
    }

    /**
     * Encodes the contents into a barcode {@link Bitmap}.
     *
     * @param contents The contents to encode in barcode
     * @param format The barcode format to generate
     * @param width The preferred width
     * @param height The preferred height
     * @return The generated {@link Bitmap}, or null if the contents are null or cannot be encoded.
     * @throws WriterException if encoding fails
     */

    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Null contents give a null bitmap instead of an exception.
        if (contents == null) return null;

        Map<EncodeHintType, Object> hints = null;
        // A character set hint is passed only when some character is above 0xFF. Otherwise the
        // encoder's default is used.
        String encoding = guessAppropriateEncoding(contents);

        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;

        try {
            result = writer.encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Contents the chosen format cannot represent make the encoder throw
            // IllegalArgumentException, which is turned into a null bitmap.
            return null;
        }

        int resultWidth = result.getWidth();
        int resultHeight = result.getHeight();

        // Pixels are stored row by row: the module at (x, y) lands at index y * width + x.
        int[] pixels = new int[resultWidth * resultHeight];
        for (int y = 0; y < resultHeight; y++) {
            int offset = y * resultWidth;

            for (int x = 0; x < resultWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {

        for (int i = 0; i < contents.length(); i++) {
            // Characters up to 0xFF fit one byte each. For example, "é" (0xE9) keeps null, while
            // "€" (0x20AC) switches the hint to UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
