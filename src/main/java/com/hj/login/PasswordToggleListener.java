/*
 * Toggles password visibility by switching the field between plain and masked display, flipping
 * passwordHidden and swapping the button icon to match.
 */
package com.hj.login;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.hzj.beiwaifayu.R;

final class PasswordToggleListener
	implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	PasswordToggleListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		// passwordHidden starts true, so the first click reveals the text and shows the "off"
		// icon, and the next click masks it again with the "on" icon.
		if(activity.passwordHidden)
        {
            activity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            activity.passwordHidden = false;
            activity.showPwdButton.setBackgroundResource(R.drawable.log_btn_password_off);
        } else
        {
            activity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            activity.passwordHidden = true;
            activity.showPwdButton.setBackgroundResource(R.drawable.log_btn_password_on);
        }
	}
}
