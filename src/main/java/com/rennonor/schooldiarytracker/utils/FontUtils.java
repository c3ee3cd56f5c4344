/*
 * Applies a font asset and a size in scale-independent pixels to a text view. Each asset path's
 * Typeface is loaded once into a shared map that is kept for the life of the process. The material
 * library's EditText has its own overload that does the same two steps.
 */
package com.rennonor.schooldiarytracker.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.rey.material.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the app's fonts, loaded from assets once and reused.
 */
public class FontUtils {

    public static final String MYRIADPRO_REGULAR = "fonts/MyriadPro-Regular.ttf";
    public static final String MYRIADPRO_SEMIBOLD = "fonts/MyriadPro-Semibold.ttf";
    public static final float FONT_SIZE = 14;
    public static final float FONT_SIZE_LARGE = 16;

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public static void setFont(Context context, TextView view, String font, float size) {
        view.setTypeface(getTypeface(context, font));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public static void setFont(Context context, EditText view, String font, float size) {
        view.setTypeface(getTypeface(context, font));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Synchronized so that two threads asking for a new path at once do not both read the asset. A
     * bad path makes createFromAsset throw before anything is cached.
     */
    private static synchronized Typeface getTypeface(Context context, String font) {
        Typeface typeface = TYPEFACES.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            TYPEFACES.put(font, typeface);
        }
        return typeface;
    }
}
