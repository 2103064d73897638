/*
 * Click handler that changes the lesson index all screens share in AppConfig, then calls its
 * PlayerView's startLoading to show that lesson.
 */
package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.AppConfig;

final class PreviousLessonListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	PreviousLessonListener(PlayerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Steps the lesson down through 2, 1, 0, wrapping to 2, then reloads.
		if (--AppConfig.lessonIndex < 0)
		{
			AppConfig.lessonIndex = 2;
		}
		owner.startLoading();
	}
}
