/*
 * Chooses a font entry for a requested style and turns a packaged font resource into a Typeface.
 * selectBestFont passes findBestMatch a FontStyleExtractor that reads weight and italic from each
 * entry. createFromResourcesFile copies the resource into a temporary file through TypefaceFiles
 * and loads the Typeface from that file.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class FontProvider
{
    public ConcurrentHashMap cache = new ConcurrentHashMap();


    public ItemEntry selectBestFont(final ItemEntry[] array, final int style) {
        return (ItemEntry) findBestMatch(array, style, new FontStyleExtractor(this));
    }

    // Picks the entry closest to the requested weight (bold or not), with italic mismatch as tie-breaker.
    public static Object findBestMatch(final Object[] array, final int style, final StyleExtractor extractor) {
        // Bit 0 of style asks for bold (700, otherwise 400) and bit 1 asks for italic; for
        // example, style 3 means weight 700 and italic.
        final int weight = ((style & 0x1) == 0x0 ? 400 : 700);
        final boolean italic = (style & 0x2) != 0;
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (final Object candidate : array) {
            // The weight gap is doubled, so an italic mismatch, which adds at most 1, only breaks
            // ties. For style 3, an upright 700 entry scores 1 and an italic 600 entry scores 200.
            // The strict > keeps the first of equal scores, and an empty array returns null.
            final int score = Math.abs(extractor.getWeight(candidate) - weight) * 2 + (extractor.isItalic(candidate) == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    public Typeface createFromFontInfo(final Context context, final FontFamilyEntry entry, final Resources resources, final int style) {
        throw null;
    }

    public Typeface createFromFontFamily(final Context context, final CancellationSignal cancellationSignal, final ItemEntry[] array, final int style) {
        throw null;
    }

    public Typeface createFromResourcesFile(final Context context, final Resources resources, final int resId, final String path, final int style) {
        final File tempFile = TypefaceFiles.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceFiles.copyToFile(tempFile, resources, resId)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        }
        catch (final RuntimeException ex) {
            return null;
        }
        finally {
            // Runs on every exit after the temporary file was obtained, including success and both
            // null returns.
            tempFile.delete();
        }
    }

}
