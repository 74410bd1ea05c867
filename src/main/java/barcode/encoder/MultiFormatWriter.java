package barcode.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * This class is a utility class wrapper for specific barcode writers.
 */
public final class MultiFormatWriter implements Writer {

  /**
   * Encode a barcode with the writer for the given format.
   *
   * @param contents     The contents to encode in the barcode
   * @param format       The barcode format to generate
   * @param width        The preferred width in pixels
   * @param height       The preferred height in pixels
   * @param hints        Additional parameters to supply to the encoder
   * @return {@link BitMatrix} representing encoded barcode image
   * @throws WriterException if the chosen writer fails to encode the contents
   */
  @Override
public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints)
      throws WriterException {

    com.google.zxing.Writer writer;
    // Each call builds a new writer for the format, so no writer instance is shared between calls.
    // A null format throws NullPointerException here, before any writer is chosen.
    switch (format) {
      case EAN_8:
        writer = new EAN8Writer();
        break;
      case UPC_E:
        writer = new UPCEWriter();
        break;
      case EAN_13:
        writer = new EAN13Writer();
        break;
      case UPC_A:
        writer = new UPCAWriter();
        break;
      case QR_CODE:
        writer = new QRCodeWriter();
        break;
      case CODE_39:
        writer = new Code39Writer();
        break;
      case CODE_93:
        writer = new Code93Writer();
        break;
      case CODE_128:
        writer = new Code128Writer();
        break;
      case ITF:
        writer = new ITFWriter();
        break;
      case PDF_417:
        writer = new PDF417Writer();
        break;
      case CODABAR:
        writer = new CodaBarWriter();
        break;
      case DATA_MATRIX:
        writer = new DataMatrixWriter();
        break;
      case AZTEC:
        writer = new AztecWriter();
        break;
      // Any format without a case above fails with IllegalArgumentException before encoding
      // starts.
      default:
        throw new IllegalArgumentException("No encoder available for format " + format);
    }
    // Contents, format, size and hints go to the chosen writer unchanged, and its WriterException
    // reaches the caller as is.
    return writer.encode(contents, format, width, height, hints);
  }

}
