package com.norribex.vantage.vantagemdm.contacts;

import android.content.ContentResolver;

import com.android.vcard.VCardConfig;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryCommitter;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryHandler;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a vCard stream into a VCardEntryConstructor, which passes entries to a VCardEntryCommitter
 * built on the content resolver. The overridden callbacks below only log.
 */
public class VCardImporter implements VCardEntryHandler {
    private final ContentResolver contentResolver;

    VCardImporter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Returns true when the stream was parsed to its end, false when the parse failed.
     */
    boolean importFromStream(final InputStream inputStream) {
        try {
            // The same type value is passed to both the constructor and the parser.
            final int vCardType = VCardConfig.VCARD_TYPE_V21_GENERIC;
            final VCardEntryConstructor entryConstructor = new VCardEntryConstructor(vCardType, null);
            final VCardEntryCommitter interpreter = new VCardEntryCommitter(contentResolver);
            // Both the committer and this importer are attached to entryConstructor before parsing starts.
            entryConstructor.addEntryHandler(interpreter);
            entryConstructor.addEntryHandler(this);
            try {
                entryConstructor.clear();
                final BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
                bufferedStream.mark(Integer.MAX_VALUE);
                try {
                    final VCardParser_V21 vCardParser = new VCardParser_V21(vCardType);
                    vCardParser.addInterpreter(entryConstructor);
                    vCardParser.parse(bufferedStream);
                } catch (VCardVersionException versionException) {
                    bufferedStream.reset();
                    entryConstructor.clear();
                    final VCardParser_V30 vCardParserV30 = new VCardParser_V30(vCardType);
                    vCardParserV30.addInterpreter(entryConstructor);
                    vCardParserV30.parse(bufferedStream);
                }
                return true;
            } catch (VCardVersionException e1) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside importFromStream() Appropriate version for this vCard" + " is not found." + e1.toString());
                // Version and parse errors are rethrown as IOException. The outer catch then logs
                // them a second time and returns false, so no exception ever leaves this method.
                throw new IOException(e1);
            } catch (VCardException e1) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside importFromStream() Error parsing vCard." + e1.toString());
                throw new IOException(e1);
            } catch (IOException e) {
                // A plain IOException from the parser is logged once and not rethrown.
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside importFromStream() " + e.toString());
            }
        }catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside importFromStream() Exception is :" + e.toString());
        }
        return false;

    }

    @Override
    public void onEnd() {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside onEnd() ");
    }

    @Override
    public void onEntryCreated(final VCardEntry contactStruct) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside onEntryCreated() ");
    }

    @Override
    public void onStart() {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside onStart() ");
    }

}
