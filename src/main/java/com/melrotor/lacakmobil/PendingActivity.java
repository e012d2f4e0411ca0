/*
 * Dispatches as soon as its layout is set up, then finishes itself on every branch. With no
 * logged-in user (id 0), or when the current BaseActivity shows a login layout, it opens
 * LoginActivity. Otherwise, only on phones, it reads the intent extras and opens
 * PaymentInfoActivity for type 4 or MapActivity for the given vid.
 */
package com.melrotor.lacakmobil;

import android.content.Intent;
import android.os.Message;

public class PendingActivity extends BaseActivity {

	@Override
	protected int getLayout() {
		return R.layout.pending_layout;
	}

	@Override
	protected void update(Message msg) {
		
	}

	@Override
	protected void initLayaout() {
		BaseActivity currenct = BaseActivity.currenct;
		if(currenct == null)
		{
			Session session = Session.getInstance();
			UserData userData  = session.getData();
			if(userData.id == 0)
			{
				showLogin();
				this.finish();
			}
			else
			{
				this.finish();
			}
		}
		else
		{
			Session session = Session.getInstance();
			UserData userData  = session.getData();
			if(userData.id == 0)
			{
				showLogin();
				this.finish();
			}
			else if(currenct.getLayout() == R.layout.login_layout 
					||currenct.getLayout() == R.layout.login_layout_froyo
					|| currenct.getLayout() == R.layout.login_layout_motor
					)
			{
				showLogin();
				this.finish();
			}
			else
			{
				if(LoginActivity.isPhone)
				{
					
					Intent myIntent = getIntent();
					// Missing extras default to 0, so an intent without vid just finishes.
					int vid = myIntent.getIntExtra("vid", 0);
					int type  = myIntent.getIntExtra("type", 0);
					// The do/while(false) runs once and lets each case break out after navigating.
					do {
						
						if(vid == 0)
						{
							this.finish();
							break;
						}
						else if(type == 4)
						{
							Intent intent = new Intent(this, PaymentInfoActivity.class);
							startActivityForResult(intent,0);
							this.finish();
							break;
						}
						
						Intent intent = new Intent(this, MapActivity.class);
						intent.putExtra("vid", vid);
						startActivityForResult(intent,0);
						this.finish();
						break;
					} while (false);
				}
				else
				{
					this.finish();
				}
			}
		}
		
	}
	
	/**
	 * Starts LoginActivity and finishes this activity.
	 */
	private void showLogin()
	{
		Intent intent = new Intent(PendingActivity.this, LoginActivity.class);
		 startActivity(intent);
		 
		 this.finish();
	}

}
