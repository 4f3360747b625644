/*
 * Shows a single card-style toast on an activity, with a FontAwesome warning or info glyph in
 * front of the message, drawn on the app's primary color. Both overloads share the static
 * superCardToast field. Each call cancels every visible card toast if the previous one is still
 * showing, then builds and shows a new one. The resource-id overload first looks up the message
 * text.
 */
package com.zalnolor.callcall.util;

import android.app.Activity;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.pelnolio.ui.supertoasts.SuperCardToast;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

public class SuperToastUtil {
    /**
     * Keeps the last toast shown so the next call can check whether it is still on screen. It is
     * replaced on every call and never reset to null.
     */
    static SuperCardToast superCardToast = null;

    /**
     * Levels are compared by value. Any other int adds no glyph, so the text starts with just a
     * space.
     */
    public static int WarningToast = 3000;
    public static int InformationToast = 3001;

    public static void showSuperCardToast(Activity activity, String textContent, int ToastWarningLevel, int duration, OnDismissWrapper onDismissWrapper) {
        //if a SuperCardToast instance already exists and is currently displayed
        if (superCardToast != null && superCardToast.isShowing())
            //Cancel all the currently visible toasts
            SuperCardToast.cancelAllSuperCardToasts();
        superCardToast = new SuperCardToast(activity, SuperToast.Type.STANDARD);

        // The text view needs the icon font for the glyph character to render as an icon.
        Typeface iconicsTypeface = new FontAwesome().getTypeface(activity);
        superCardToast.getTextView().setTypeface(iconicsTypeface);

        String toast_icon = "";

        if (ToastWarningLevel == WarningToast) {
            toast_icon = String.valueOf(FontAwesome.Icon.faw_warning.getCharacter());
        }
        else if (ToastWarningLevel == InformationToast) {
            toast_icon = String.valueOf(FontAwesome.Icon.faw_info_circle.getCharacter());
        }

        toast_icon = toast_icon + " " + textContent;

        superCardToast.setText(toast_icon);
        superCardToast.setAnimations(SuperToast.Animations.FLYIN);
        // Exactly 2750 is raised to 3500; any other value, such as 2000, is used unchanged.
        superCardToast.setDuration((duration == 2750) ? 3500 : duration);
        superCardToast.setBackground(R.color.callcall_primary_color);
        superCardToast.setTextSize(18);
        superCardToast.setTouchToDismiss(true);
        // With a null wrapper no dismiss callback is registered.
        if (onDismissWrapper != null)
            superCardToast.setOnDismissWrapper(onDismissWrapper);
        superCardToast.show();
    }

    public static void showSuperCardToast(Activity activity, int string_content_id, int ToastWarningLevel, int duration, OnDismissWrapper onDismissWrapper) {
        //if a SuperCardToast instance already exists and is currently displayed
        if (superCardToast != null && superCardToast.isShowing())
            //Cancel all the currently visible toasts
            SuperCardToast.cancelAllSuperCardToasts();
        superCardToast = new SuperCardToast(activity, SuperToast.Type.STANDARD);

        // The resource has to resolve to a String, because getText returns a CharSequence that is
        // cast here.
        String textContent = (String) activity.getResources().getText(string_content_id);

        Typeface iconicsTypeface = new FontAwesome().getTypeface(activity);
        superCardToast.getTextView().setTypeface(iconicsTypeface);

        String toast_icon = "";

        if (ToastWarningLevel == WarningToast) {
            toast_icon = String.valueOf(FontAwesome.Icon.faw_warning.getCharacter());
        }
        else if (ToastWarningLevel == InformationToast) {
            toast_icon = String.valueOf(FontAwesome.Icon.faw_info_circle.getCharacter());
        }

        // Same prefixing as the text overload, e.g. a warning level gives the warning glyph, a
        // space, then the message.
        toast_icon = toast_icon + " " + textContent;

        superCardToast.setText(toast_icon);
        superCardToast.setAnimations(SuperToast.Animations.FLYIN);
        // Same 2750-to-3500 substitution as the text overload.
        superCardToast.setDuration((duration == 2750) ? 3500 : duration);
        superCardToast.setBackground(R.color.callcall_primary_color);
        superCardToast.setTextSize(18);
        superCardToast.setTouchToDismiss(true);
        if (onDismissWrapper != null)
            superCardToast.setOnDismissWrapper(onDismissWrapper);
        superCardToast.show();
    }

}
