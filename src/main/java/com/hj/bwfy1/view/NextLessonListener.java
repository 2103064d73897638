/*
 * Click handler that changes the lesson index all screens share in AppConfig, then calls its
 * PlayerView's startLoading to show that lesson.
 */
package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.AppConfig;

final class NextLessonListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	NextLessonListener(PlayerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Steps the lesson up through 0, 1, 2, wrapping to 0, then reloads.
		if (++AppConfig.lessonIndex > 2)
		{
			AppConfig.lessonIndex = 0;
		}
		owner.startLoading();
	}
}
