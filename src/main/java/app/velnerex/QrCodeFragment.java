package app.velnerex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.data.AppGlobals;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.google.zxing.BarcodeFormat;
import barcode.encoder.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Objects;

/**
 * QrCodeFragment.
 *
 * This fragment renders the student pass QR code using ZXing bitmap
 * generation logic.
 */
public class QrCodeFragment extends Fragment {

    /** Fragment arguments. */
    Bundle args;
    /** Hall pass taken from the session helper. */
    VelneRexRecord pass;
    /** Hall pass GU encoded into the QR image. */
    String content;
    /** Generated QR bitmap displayed by the image view. */
    Bitmap qrBitmap;
    /** Image surface that renders the generated QR code. */
    ImageView qrImage;

    /**
     * Encodes the content as a QR code or CODE_128 barcode and renders it
     * into an ARGB_4444 bitmap.
     *
     * @param contentsToEncode content to encode to a bitmap
     * @param desiredWidth width of the barcode image
     * @param desiredHeight height of the barcode image
     * @param formatType "QRCode" or "BarCode"
     * @return the bitmap, or null if the format is unknown or encoding fails
     */
    private Bitmap createCodeBitmap(
            String contentsToEncode,
            int desiredWidth,
            int desiredHeight,
            String formatType) {
        BitMatrix result;
        try {
            // formatType is compared by value. Any string other than "QRCode" or "BarCode"
            // produces no bitmap.
            if (Objects.equals(formatType, "QRCode")) {
                result =
                        new MultiFormatWriter()
                                .encode(
                                    contentsToEncode,
                                    BarcodeFormat.QR_CODE,
                                    desiredWidth,
                                    desiredHeight,
                                    null
                                );
            }
            else if (Objects.equals(formatType, "BarCode")) {
                // The barcode branch asks the writer for a larger area than requested: 700 pixels
                // wider and 200 pixels taller.
                desiredWidth = desiredWidth + 700;
                result =
                        new MultiFormatWriter()
                                .encode(
                                    contentsToEncode,
                                    BarcodeFormat.CODE_128,
                                    desiredWidth,
                                    desiredHeight + 200,
                                    null
                                );
            }
            else {
                result = null;
            }
        } catch (IllegalArgumentException iae) {
            // Encoding failures are not rethrown; the caller receives null and the image view
            // shows nothing.
            return null;
        } catch (WriterException e) {
            return null;
        }
        if (result == null) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // The matrix is copied row by row into a flat array at index y * width + x. Set modules
        // become black and all others white.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y)
                        ? Color.BLACK
                        : Color.WHITE;
            }
        }
        // ARGB_4444 stores two bytes per pixel, which is enough for a black-and-white image.
        Bitmap bitmap =
                Bitmap
                        .createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(
            pixels,
            0,
            width,
            0,
            0,
            width,
            height
        );
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.args = this.getArguments();
        this.pass = AppGlobals.getSelectedCourse();
        if (this.pass != null) {
            // content stays null when the session has no selected pass.
            this.content = this.pass.getEpcStuVelnerexGu();
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.qrCode, container, false);
        this.qrImage = root.findViewById(ResourceIds.qrImage);
        // The layout size is multiplied by display density and rounded to the nearest pixel. For
        // example, 200 at density 2.75 gives 550.5, which truncates to 550.
        int width =
                (int) (
                        (this.qrImage.getLayoutParams().width
                                * this.requireContext().getResources().getDisplayMetrics().density
                        ) + 0.5f
                );
        int height =
                (int) (
                        (
                            this.qrImage.getLayoutParams().height
                                * this.requireContext().getResources().getDisplayMetrics().density
                        ) + 0.5f
                );
        this.qrBitmap = this.createCodeBitmap(this.content, width, height, "QRCode");
        this.qrImage.setImageBitmap(this.qrBitmap);
        return root;
    }
}
