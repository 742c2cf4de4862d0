package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

// an edited check time or timeout is a monitor change (change flag 2)
public class TimeFieldWatcher implements TextWatcher
{
	public TimeFieldWatcher(Settings settings)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Settings.changeFlags |= 2;
	}
}
