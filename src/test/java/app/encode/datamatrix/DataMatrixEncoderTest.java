/*
 * Checks DataMatrixEncoder under Robolectric. A zero-size request gives the bare symbol, while a
 * larger one scales it by whole modules and centres it, and the scaled result decodes back with
 * ZXing's reader. The second test covers the argument errors and the rectangle shape hint.
 */
package app.encode.datamatrix;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataMatrixEncoderTest {
    private final DataMatrixEncoder encoder = new DataMatrixEncoder();

    @Test
    public void encodesBareAndScaledCentredSymbol() throws Exception {
        BitMatrix bare = encoder.encode("Hello", BarcodeFormat.DATA_MATRIX, 0, 0);
        // With 0x0 requested, the matrix is the symbol itself: "Hello" fits a 12 by 12 square.
        assertEquals("12x12", bare.getWidth() + "x" + bare.getHeight());
        BitMatrix big = encoder.encode("Hello", BarcodeFormat.DATA_MATRIX, 100, 100);
        // factor 100 / 12 = 8, margin (100 - 96) / 2 = 2
        int[] pixels = new int[100 * 100];
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // Inside the 96 by 96 block starting at pixel 2, each pixel copies bare module ((x
                // - 2) / 8, (y - 2) / 8), and the 2-pixel border must stay unset.
                boolean in = x >= 2 && x < 98 && y >= 2 && y < 98;
                assertEquals(in && bare.get((x - 2) / 8, (y - 2) / 8), big.get(x, y));
                // Set bits become black pixels, so the reader sees dark modules on a white
                // background.
                pixels[y * 100 + x] = big.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(100, 100, pixels)));
        // PURE_BARCODE tells the reader that the image holds only the symbol and its margin.
        assertEquals("Hello", new DataMatrixReader()
                .decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    @Test
    public void rejectsBadRequestsAndHonoursShape() {
        assertEquals("Found empty contents", assertThrows(IllegalArgumentException.class,
                () -> encoder.encode("", BarcodeFormat.DATA_MATRIX, 10, 10)).getMessage());
        assertEquals("Can only encode DATA_MATRIX, but got QR_CODE", assertThrows(IllegalArgumentException.class,
                () -> encoder.encode("a", BarcodeFormat.QR_CODE, 10, 10)).getMessage());
        // Negative sizes are rejected, while zero is accepted, as the first test shows.
        assertEquals("Requested dimensions can't be negative: 10x-1", assertThrows(IllegalArgumentException.class,
                () -> encoder.encode("a", BarcodeFormat.DATA_MATRIX, 10, -1)).getMessage());
        BitMatrix rect = encoder.encode("Hello", BarcodeFormat.DATA_MATRIX, 0, 0,
                Map.of(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE));
        // FORCE_RECTANGLE must give a symbol wider than it is tall.
        assertTrue(rect.getWidth() > rect.getHeight());
    }
}
