/*
 * Items start hidden at the centre, and each switchMenuState shows or hides them at once, without
 * animation, placing item i of n at angle π(i+0.5)/n on a 150-pixel arc above the button.
 */
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ArcMenu view library, which no registry here serves: a menu button with items
 * that switchMenuState spreads on an arc around it, or hides again.
 */
public class ArcMenu extends RelativeLayout {
    private static final int RADIUS = 150;
    private final TextView menuButton;
    private final List<View> items = new ArrayList<>();
    private boolean expanded;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuButton = new TextView(context);
        menuButton.setText("+");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(menuButton, params);
        menuButton.setOnClickListener(v -> switchMenuState());
        setMinimumWidth(3 * RADIUS);
        setMinimumHeight(3 * RADIUS);
    }

    public void setMenuButtonVisibility(int visibility) {
        menuButton.setVisibility(visibility);
    }

    public void addItem(View item, OnClickListener listener) {
        item.setVisibility(expanded ? VISIBLE : GONE);
        item.setOnClickListener(listener);
        LayoutParams params = item.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) item.getLayoutParams() : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        items.add(item);
        addView(item, params);
    }

    public void switchMenuState() {
        expanded = !expanded;
        for (int i = 0; i < items.size(); i++) {
            double angle = Math.PI * (i + 0.5) / items.size();
            View item = items.get(i);
            item.setTranslationX((float) (RADIUS * Math.cos(angle)));
            item.setTranslationY((float) (-RADIUS * Math.sin(angle)));
            item.setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}
