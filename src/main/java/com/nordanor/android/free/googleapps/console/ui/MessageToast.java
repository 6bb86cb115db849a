/*
 * Shows a message as a long, vertically centred toast with a custom layout and a fixed icon, built
 * from the given activity each time this Runnable runs.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.android.free.googleapps.console.R;

final class MessageToast implements Runnable
{
    final Activity activity;
    final String message;
    
    MessageToast(Activity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }
    
    @Override
    public void run()
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // When the activity has no toast_layout_root view, the parent is null and the layout is
        // inflated on its own.
        View layout = inflater.inflate(R.layout.message_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        
        image.setImageResource(R.drawable.perm_deny_dot);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
