/*
 * Renders text as a Data Matrix symbol in a BitMatrix of the requested size. encode checks its
 * arguments and reads the optional shape and size hints. The ZXing encoder classes then turn the
 * text into codewords, pick a symbol size, add error correction and place the bits in a grid.
 * buildMatrix wraps each data region of that grid in its finder and timing borders, and
 * scaleMatrix enlarges the symbol by a whole-number factor and centres it in the output.
 */
package app.encode.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixEncoder implements Writer {

    /**
     *
     * @param matrix The bits to write
     * @param width The requested output width
     * @param height The requested output height
     * @return The data matrix of bits
     */
    private static BitMatrix scaleMatrix(ByteMatrix matrix, int width, int height) {
        // Scales by the largest whole factor n that fits both ways. For example, a 10x10 symbol
        // asked for at 35x25 gives n = min(3, 2) = 2, drawn as 20x20 with offsets (7, 2).
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();

        // Clamping to the symbol size keeps both ratios at 1 or more, so n is never 0, even for a
        // requested size of 0.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        int n = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

        int offsetX = (outputWidth - matrixWidth * n) / 2;
        int offsetY = (outputHeight - matrixHeight * n) / 2;
        BitMatrix bitMatrix;
        // If either requested dimension is smaller than the symbol, the output is the bare symbol
        // at n = 1 with no margin, not the requested size.
        if (height < matrixHeight || width < matrixWidth) {
            bitMatrix = new BitMatrix(matrixWidth, matrixHeight);
            offsetX = 0;
            offsetY = 0;
        } else {
            bitMatrix = new BitMatrix(width, height);
        }
        bitMatrix.clear();
        int outputY = offsetY;
        for (int inputY = 0; inputY < matrixHeight; inputY++) {
            int outputX = offsetX;
            for (int inputX = 0; inputX < matrixWidth; inputX++) {
                // ByteMatrix.set with a boolean stores 1 for true, so 1 marks a dark module.
                if (matrix.get(inputX, inputY) == 1) {
                    // Each dark module becomes a filled n by n block at the running output
                    // position.
                    bitMatrix.setRegion(outputX, outputY, n, n);
                }
                outputX += n;
            }
            outputY += n;
        }
        return bitMatrix;
    }

    /**
     *
     * @param placement The placement algorithm
     * @param symbolInfo The settings to use
     * @param width The requested output width
     * @param height The requested output height
     * @return The generated bit matrix of the data
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
        // The data size covers only the placed codeword bits. The full symbol size adds a
        // two-module border around every data region, and each matrixWidth by matrixHeight block
        // is one region.
        int dataWidth = symbolInfo.getSymbolDataWidth();
        int dataHeight = symbolInfo.getSymbolDataHeight();

        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int matrixY = 0;
        for (int y = 0; y < dataHeight; y++) {
            // The row above each region is the timing row, dark on even columns.
            if (y % symbolInfo.matrixHeight == 0) {
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(x, matrixY, x % 2 == 0);
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < dataWidth; x++) {
                // Each region row starts with a solid dark module, part of the left finder edge.
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                // The module after the last data column of a region is the right timing column,
                // dark only when y is even.
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // After the last data row of a region comes a fully dark row, the bottom finder edge.
            // For example, one 8x8 region gives a 10x10 symbol: the timing row, 8 bordered data
            // rows, then the solid row.
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(x, matrixY, true);
                }
                matrixY++;
            }
        }
        return scaleMatrix(matrix, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // With null hints the shape is FORCE_NONE and no minimum or maximum size applies.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) {
        // A null contents throws NullPointerException here, before any other check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // A width or height of 0 is accepted and yields the symbol at one pixel per module.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            // Each hint is cast to its expected type, so a hint of the wrong type throws
            // ClassCastException.
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The encoded string holds one char per codeword, so its length is the data codeword
        // count. The true flag makes lookup fail, not return null, when no symbol size fits.
        SymbolInfo symbolInfo
                = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement
                = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // place must run before buildMatrix reads the bits with getBit.
        placement.place();

        //4. step: low-level encoding
        return buildMatrix(
                placement,
                symbolInfo,
                width,
                height);
    }

}
