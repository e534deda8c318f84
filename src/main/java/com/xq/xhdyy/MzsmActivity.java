/*
 * A dialog with a statement text, an agree button, a decline button and a checkbox. Tapping the
 * text opens the ConfigUtil.mzsm address with ACTION_VIEW through the stored context. Agreeing
 * with the box ticked clears the first-run flag, and both buttons cancel the dialog held in d, so
 * setD must be called before either button is tapped.
 */
package com.xq.xhdyy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.ThisPhone;

public class MzsmActivity extends Dialog implements View.OnClickListener {
	TextView tv;
	Button ok;
	Button calcle;
	CheckBox ck;
	public Dialog getD() {
		return d;
	}

	public void setD(Dialog d) {
		this.d = d;
	}

	Dialog d;
	Context context;
	public MzsmActivity(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mzsm);
		tv=(TextView)findViewById(R.id.act_mzsm_sm);
        ok=(Button)findViewById(R.id.act_mzsm_ty);
        calcle=(Button)findViewById(R.id.act_mzsm_jj);
        ck=(CheckBox)findViewById(R.id.act_mzsm_ck);
        tv.setOnClickListener(this);
        ok.setOnClickListener(this);
        calcle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.act_mzsm_sm:
			Uri uri=Uri.parse(ConfigUtil.mzsm);
			Intent i=new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(i);
			break;
		case R.id.act_mzsm_ty:
			// Agreement counts only when the checkbox is ticked. The flag is cleared both in
			// ThisPhone and in the "user_info" preferences, written with commit, so later reads of
			// "isfirst" see false.
			if(ck.isChecked()){
				ThisPhone.setFirst(false);
				SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				userInfo.edit().putBoolean("isfirst",false).commit();
				d.cancel();
				d=null;
			}else{
			  MyToast.Toast(context, "请阅读并同意《免责声明》");	
			}
			break;
		case R.id.act_mzsm_jj:
			d.cancel();
			d=null;
			break;
			default:
				break;
		}
	}

}
