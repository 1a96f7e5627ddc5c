package com.pelvaro.launcher.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelvaro.launcher.R;

/**
 * Toolbar that inflates custom_toolbar into itself to show a logo, a text and a divider.
 */
public class CustomToolbar extends Toolbar {

    private ImageView toolbarImage;
    private TextView toolbarText;
    private View dividerItem;

    /**
     * Only the XML constructor below inflates the layout. An instance built with this one has null
     * child views, so the getter and setters must not be used on it.
     */
    public CustomToolbar(final Context context) {
        super(context);
    }

    @SuppressWarnings("ConstantConditions")
    public CustomToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_toolbar, this, true);
        // Zero insets let the inflated layout start at the toolbar's edges instead of after the
        // default content inset.
        setContentInsetsAbsolute(0, 0);
        toolbarImage = findViewById(R.id.toolbar_logo);
        toolbarText = findViewById(R.id.toolbar_text);
        dividerItem = findViewById(R.id.divider_item);
    }

    /**
     * Get toolbar text
     */
    public CharSequence getToolbarText() {
        return toolbarText.getText();
    }

    /**
     * Method to set the background color of the divider item
     */
    public void setDividerItemColor(int colorCode) {
        dividerItem.setBackgroundColor(colorCode);
    }

    /**
     * Method to set the visibility of the divider item
     */
    public void setDividerItemVisibility(int visibility) {
        dividerItem.setVisibility(visibility);
    }

    /**
     * Set toolbar image bitmap. Return true if set successfully.
     */
    public boolean setToolBarImage(Bitmap image) {
        toolbarImage.setImageBitmap(image);
        // Always true; the result never reports a failure.
        return true;
    }

    /**
     * Set toolbar image drawable. Return true if set successfully.
     */
    public boolean setToolBarImage(Drawable image) {
        toolbarImage.setImageDrawable(image);
        return true;
    }

    /**
     * Set toolbar text. Return true if set successfully.
     */
    public boolean setToolBarText(String text) {
        toolbarText.setText(text);
        return true;
    }

    /**
     * Method to set the visibility of the toolbar Image
     */
    public void setToolbarImageVisibility(int visibility) {
        toolbarImage.setVisibility(visibility);
    }

    /**
     * Method to set the visibility of the toolbar Text
     */
    public void setToolbarTextVisibility(int visibility) {
        toolbarText.setVisibility(visibility);
    }

}
