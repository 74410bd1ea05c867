package barcode.encoder;

import barcode.common.BitMatrix;

import barcode.aztec.AztecWriter;
import barcode.datamatrix.DataMatrixWriter;
import barcode.oned.CodabarWriter;
import barcode.oned.Code128Writer;
import barcode.oned.Code39Writer;
import barcode.oned.Code93Writer;
import barcode.oned.EAN13Writer;
import barcode.oned.EAN8Writer;
import barcode.oned.ITFWriter;
import barcode.oned.UPCAWriter;
import barcode.oned.UPCEWriter;
import barcode.pdf417.PDF417Writer;
import barcode.qrcode.QRCodeWriter;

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
   * @throws EncodeException if the chosen writer fails to encode the contents
   */
  @Override
public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints)
      throws EncodeException {

    Writer writer;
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
        writer = new CodabarWriter();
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
    // Contents, format, size and hints go to the chosen writer unchanged, and its EncodeException
    // reaches the caller as is.
    return writer.encode(contents, format, width, height, hints);
  }

}
