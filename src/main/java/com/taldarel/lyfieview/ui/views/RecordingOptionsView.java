package com.taldarel.lyfieview.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldarel.lyfieview.R;

import java.util.List;

/**
 * A one-row menu shown in place of the recorder's header: one item per option, the selected one
 * highlighted. A tap reports the option, then closes the menu through onDismiss.
 */
public class RecordingOptionsView extends LinearLayout {

    @Nullable
    private EventListener eventListener;

    public RecordingOptionsView(Context context) {
        this(context, null);
    }

    public RecordingOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.black));
    }

    public void setEventListener(@Nullable EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOptions(@NonNull List<Option> options) {
        removeAllViews();
        for (final Option option : options) {
            final TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setText(option.title);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.setTextColor(ContextCompat.getColor(getContext(), option.isSelected
                    ? R.color.recorder_mode_button_active : R.color.recorder_mode_button_inactive));
            if (option.icon != null) {
                option.icon.setAlpha(option.isSelected ? 255 : 128);
                item.setCompoundDrawablesWithIntrinsicBounds(null, option.icon, null, null);
            }
            item.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onOptionSelected(option);
                    eventListener.onDismiss();
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public interface EventListener {
        void onOptionSelected(Option option);

        void onDismiss();
    }

    public static class Option {
        final String title;
        @Nullable
        final Drawable icon;
        final boolean isSelected;

        /**
         * An iconRes of 0 means a text-only option.
         */
        public Option(@NonNull Context context, @StringRes int titleRes, @DrawableRes int iconRes, boolean isSelected) {
            this.title = context.getString(titleRes);
            this.icon = iconRes != 0 ? ContextCompat.getDrawable(context, iconRes).mutate() : null;
            this.isSelected = isSelected;
        }
    }
}
