/*
 * A compound view that shows a permission as a title, a message and an icon in its own inflated
 * layout. init fills them from XML attributes. The setters change a stored value and its view
 * together, so the getters return what is on screen. Failures during init are logged through
 * ErrorLogger rather than thrown.
 */
package com.norribex.vantage.vantagemdm.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.FontChanger;
import com.norribex.vantagemdm.kiosk.R;

public class PermissionsView extends RelativeLayout {
    private TextView permissionTitleView, permissionMessageView;
    private String permissionTitle, permissionMessage;
    private Integer permissionResId;
    private View rootView;
    private ImageView permissionIcon;




    /**
     * This constructor skips init, so the child views stay null and every setter would throw.
     */
    public PermissionsView(Context context) {
        super(context);

    }

    public PermissionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        try
        {
            rootView = inflate(context, R.layout.item_permission_view, this);
            permissionTitleView = (TextView) rootView.findViewById(R.id.permission_title);
            permissionMessageView = (TextView) rootView.findViewById(R.id.permission_msg);
            permissionIcon = (ImageView) rootView.findViewById(R.id.permission_icon);
            // Both calls need the context to be an Activity; otherwise the cast throws and the
            // attribute values below are never applied.
            FontChanger.setLayoutFonts((Activity) context, R.id.permission_title, "fonts/TitilliumWeb-Regular.ttf");
            FontChanger.setLayoutFonts((Activity) context, R.id.permission_msg, "fonts/TitilliumWeb-Regular.ttf");


            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.permission_attr, 0, 0);
                // The title, the message and the icon, which falls back to radio_off.
                permissionTitle = typedArray.getString(R.styleable.permission_attr_permission_title);
                permissionMessage = typedArray.getString(R.styleable.permission_attr_permission_msg);
                permissionResId = typedArray.getResourceId(R.styleable.permission_attr_permission_icon, R.drawable.radio_off);
                permissionTitleView.setText(permissionTitle);
                permissionMessageView.setText(permissionMessage);
                permissionIcon.setImageResource(permissionResId);


            }
        }catch (Exception e)
        {
            // Logs through the application context rather than the context the view was built
            // with.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionsView] inside init() Exception is :"+e.toString());
        }

    }

    /**
     * Unboxes the stored Integer, so this throws until an icon has come from the attributes or
     * setPermissionResId.
     */
    public int getPermissionResId() {
        return permissionResId;
    }
    public String getPermission_message() {
        return permissionMessage;
    }

    public String getPermission_title() {
        return permissionTitle;
    }

    /**
     * Stores the value and updates the icon in one step, so the getter matches what is on screen.
     */
    public void setPermissionResId(int permissionResId) {
        this.permissionResId = permissionResId;
        permissionIcon.setImageResource(permissionResId);
    }
    public void setPermission_message(String permission_message) {
        this.permissionMessage = permission_message;
        permissionMessageView.setText(permission_message);
    }
    public void setPermission_title(String permission_title) {
        this.permissionTitle = permission_title;
        permissionTitleView.setText(permission_title);
    }
}
