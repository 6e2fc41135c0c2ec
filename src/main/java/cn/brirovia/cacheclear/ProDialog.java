/*
 * Shows a promotion dialog built from the pro_recommend layout: the confirm button opens a market
 * details page and then closes, and the cancel button only closes.
 */
package cn.brirovia.cacheclear;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ProDialog extends AlertDialog {
	private Context context;
	public ProDialog(Context context) {
		super(context);
		this.context=context;
	}

	public void showDialog() {	
		// The dialog that is shown is this new instance, not the one showDialog is called on, and
		// both button listeners close this new one.
		final ProDialog dialog=new ProDialog(context);
		LinearLayout ll=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.pro_recommend,null);
        Button ok=(Button) ll.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri u=Uri.parse("market://details?id=cn.brirovia.cacheclear.pro");
				context.startActivity(new Intent(Intent.ACTION_VIEW, u));				
				dialog.cancel();
				dialog.dismiss();
			}        	
        });
        Button notip=(Button) ll.findViewById(R.id.cancel);
        notip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				dialog.cancel();
				dialog.dismiss();
			}		     
        });
        dialog.setIcon(R.drawable.proicon);
        // The title is the app name followed by the noads string in parentheses.
        dialog.setTitle(context.getString(R.string.app_name)+"("+context.getString(R.string.noads)+")");      
        dialog.setView(ll);
        dialog.show();
     		
	}
}
