/*
 * A title bar built by inflating widget_metro_bar into this FrameLayout, with a title, a left
 * button plus a separate left icon, an action button, primary and secondary buttons and a camera
 * icon. Layout attributes are read once in initAttributes and applied through the same public
 * setters that callers use later. Most setters return the bar so calls can be chained, and each
 * one acts directly on a child view found at inflation.
 */
package es.eltara.metroandroid.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.servicios.NotificationBadgePrefs;

public class MetroBar extends FrameLayout {

    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton actionButton;
    private ImageButton primaryButton;
    private ImageButton secondaryButton;
    private ImageView leftIcon;
    private ImageView camIcon;
    /**
     * When true, setActionVisible does nothing; it only gates later calls and never changes the
     * action button's current visibility.
     */
    private boolean actionHidden = false;


    public MetroBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MetroBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MetroBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        String title = "";
        boolean leftVisible = false;
        boolean altLeftIcon = false;
        boolean notDivisor = false;
        int secondaryIcon = 0;
        int primaryIcon = 0;
        if (attrs != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MetroBar, 0, 0);
            try {
                notDivisor = attributeArray.getBoolean(R.styleable.MetroBar_notDivisor, false);
                actionHidden = attributeArray.getBoolean(R.styleable.MetroBar_actionHidden, false);
                altLeftIcon = attributeArray.getBoolean(R.styleable.MetroBar_altLeftIcon, false);
                // With no leftVisible attribute, the left icon shows exactly when
                // NotificationBadgePrefs.hasAnyBadge reports true; when attrs is null this lookup
                // is skipped and the icon stays hidden.
                leftVisible = attributeArray.getBoolean(R.styleable.MetroBar_leftVisible, NotificationBadgePrefs.hasAnyBadge(context));
                secondaryIcon = attributeArray.getResourceId(R.styleable.MetroBar_secondaryIcon, 0);
                primaryIcon = attributeArray.getResourceId(R.styleable.MetroBar_primaryIcon, 0);
                // barTitle is read as a resource id and resolved with getString, so it must name a
                // string resource; without it the title falls back to
                // R.string.title_activity_eltara, while a bar built without attrs gets an empty
                // title.
                title = context.getString(attributeArray.getResourceId(R.styleable.MetroBar_barTitle, R.string.title_activity_eltara));
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                attributeArray.recycle();
            }
        }
        // Inflating with this as the parent attaches the layout's children to the bar and returns
        // the bar itself, so every findViewById below searches only this bar's children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.widget_metro_bar, this);
        leftButton = root.findViewById(R.id.left_button);
        titleView = root.findViewById(R.id.title);
        camIcon = root.findViewById(R.id.iconocam);
        actionButton = root.findViewById(R.id.action_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
        primaryButton = root.findViewById(R.id.primary_button);
        leftIcon = root.findViewById(R.id.left_icon);
        // The close variant swaps the left button's drawable and description and forces the left
        // icon hidden, ignoring leftVisible.
        if (altLeftIcon) {
            setLeftIcon(R.drawable.bt_close);
            setLeftDescription(R.string.cross);
            setLeftVisible(false);
        } else {
            setLeftVisible(leftVisible);
            setLeftDescription(R.string.side_menu);
        }
        setTitle(title);
        // A resource id of 0 means no icon was given, and the button keeps whatever visibility the
        // layout gives it.
        if (secondaryIcon != 0) {
            setSecondaryIcon(secondaryIcon);
            setSecondaryVisible(true);
        }
        if (primaryIcon != 0) {
            setPrimaryIcon(primaryIcon);
            setPrimaryVisible(true);
        }
        // Clears the divider's background rather than hiding the view, so it still takes up its
        // place in the layout.
        if (notDivisor) {
            root.findViewById(R.id.divisor).setBackgroundDrawable(null);
        }
    }

    @SuppressWarnings("deprecation")
    public MetroBar setPrimaryIcon(int drawable) {
        primaryButton.setImageResource(drawable);
        primaryButton.setVisibility(VISIBLE);
        return this;
    }

    public MetroBar setPrimaryDescription(int resource) {
        primaryButton.setContentDescription(getContext().getString(resource));
        return this;
    }


    @SuppressWarnings("deprecation")
    public MetroBar setSecondaryIcon(int drawable) {
        secondaryButton.setImageResource(drawable);
        secondaryButton.setVisibility(VISIBLE);
        return this;
    }

    public MetroBar setSecondaryDescription(int resource) {
        secondaryButton.setContentDescription(getContext().getString(resource));
        return this;
    }

    @SuppressWarnings("deprecation")
    public MetroBar setLeftIcon(int drawable) {
        leftButton.setImageResource(drawable);
        return this;
    }

    public MetroBar setLeftDescription(int resource) {
        leftButton.setContentDescription(getContext().getString(resource));
        return this;
    }

    public MetroBar setActionHidden(boolean actionHidden) {
        this.actionHidden = actionHidden;
        return this;
    }

    public MetroBar setPrimaryClickListener(View.OnClickListener listener) {
        primaryButton.setOnClickListener(listener);
        return this;
    }

    public MetroBar setSecondaryClickListener(View.OnClickListener listener) {
        secondaryButton.setOnClickListener(listener);
        return this;
    }

    public MetroBar setActionClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
        return this;
    }

    public MetroBar setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return this;
    }

    public MetroBar setTitleResource(int resource) {
        titleView.setText(resource);
        return this;
    }

    public MetroBar setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * type is a TypedValue unit passed straight to TextView.setTextSize, for example
     * COMPLEX_UNIT_SP with 18f.
     */
    public MetroBar setTitleSize(int type, float size) {
        titleView.setTextSize(type, size);
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button frees its space in the layout.
     */
    public MetroBar setSecondaryVisible(boolean visible) {
        secondaryButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public MetroBar setPrimaryVisible(boolean visible) {
        primaryButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public MetroBar setActionVisible(boolean visible) {
        if (!actionHidden)
            actionButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Toggles only the left_icon view; the left button itself stays as the layout shows it.
     */
    public MetroBar setLeftVisible(boolean visible) {
        leftIcon.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Replaces the title with the camera icon; no call in this class shows the title again
     * afterwards.
     */
    public void setIconoCamVisible() {
        camIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }
}
