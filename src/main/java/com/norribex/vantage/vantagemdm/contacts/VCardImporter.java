package com.norribex.vantage.vantagemdm.contacts;

import android.content.ContentResolver;

import b.a.a.b_2;
import b.a.a.c_2;
import b.a.a.d_2;
import b.a.a.e_2;
import b.a.a.k;

import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a vCard stream into d_2, which passes entries to c_2 built on the content resolver. The
 * overridden callbacks below only log.
 */
public class VCardImporter implements e_2 {
    private final ContentResolver contentResolver;

    VCardImporter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    void importFromStream2(final InputStream inputStream) {
        try {
            // The same type value is passed to both d_2 and k.
            final int vCardType = -1073741824;
            final d_2 entryConstructor = new d_2(vCardType, null);
            final c_2 interpreter = new c_2(contentResolver);
            // Both c_2 and this importer are attached to entryConstructor before parsing starts.
            entryConstructor.a(interpreter);
            entryConstructor.a(this);
            try {
                entryConstructor.e();
                final k vCardParser = new k(vCardType);
                vCardParser.a(entryConstructor);
                vCardParser.a(inputStream);

            } catch (VCardVersionException e1) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside importFromStream() Appropriate version for this vCard" + " is not found." + e1.toString());
                // Version and parse errors are rethrown as IOException. The outer catch then logs
                // them a second time, so no exception ever leaves this method.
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

    }

    @Override
    public void b() {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside onEnd() ");
    }

    @Override
    public void a(final b_2 contactStruct) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside onEntryCreated() ");
    }

    @Override
    public void a() {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardImporter] inside onStart() ");
    }

}
