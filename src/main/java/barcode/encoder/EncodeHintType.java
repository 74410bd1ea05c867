package barcode.encoder;

/**
 * Hints that may be passed to an encoder to adjust its output.
 */
public enum EncodeHintType {

  /**
   * Degree of error correction to use.
   */
  ERROR_CORRECTION,

  /**
   * Character encoding to use where applicable.
   */
  CHARACTER_SET,

  /**
   * Matrix shape for Data Matrix.
   */
  DATA_MATRIX_SHAPE,

  /**
   * Minimum and maximum symbol size.
   */
  MIN_SIZE,
  /**
   * Upper bound that pairs with MIN_SIZE; the doc comment above MIN_SIZE covers both hints.
   */
  MAX_SIZE,
  
  /**
   * Margin to use around the barcode.
   */
  MARGIN,

  /**
   * Whether to use compact mode for PDF417.
   */
  PDF417_COMPACT,

  /**
   * Compaction mode to use for PDF417.
   */
  PDF417_COMPACTION,

  /**
   * Row and column limits for PDF417.
   */
  PDF417_DIMENSIONS,

  /**
   * Number of layers for an Aztec code.
   */
  AZTEC_LAYERS,

  /**
   * Version of QR code to encode.
   */
  QR_VERSION

}
